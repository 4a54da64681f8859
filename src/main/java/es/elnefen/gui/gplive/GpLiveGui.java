/*
 * Shows a three-tab screen for the current Grand Prix: circuit, schedules and live coverage, each
 * tab swapping its own child fragment into R.id.list. onCreateView reads the section arguments and
 * acts only for the current-section id. If Datos already holds the current GP it wires the tabs at
 * once. Otherwise GPActualTask first downloads the GP list, hands a non-empty result to
 * FechasManager and then calls loadView. loadView must run before any carga method, because those
 * read the tab views it looks up.
 */
package es.elnefen.gui.gplive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.calendario.CircuitoFragment;
import es.elnefen.gui.calendario.HorariosFragment;
import es.elnefen.gui.calendario.HorariosTestFragment;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.utils.FechasManager;
import es.elnefen.xml.parsers.GPremiosParser;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class GpLiveGui extends Fragment
{
	/**
	 * mUrlTiempos and mUrlComentarios are never used here; they are only passed on to
	 * GpLiveFragment as "url_seccion" and "url_seccion2".
	 */
	private String mNombreSeccion, mIdSeccion, mUrlTiempos, mUrlComentarios;
	private View mView;
	private TextView mTagCircuito, mTagHorarios;
	private LinearLayout mTagGpLive;
	/**
	 * Kept from onCreateView for the background parser and for loading the dialog font asset; it
	 * is null if the fragment is not attached.
	 */
	private Context mContext;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		mView = inflater.inflate( R.layout.gplive_gui, container, false );
		mContext = getContext();
		
		Bundle extras = getArguments();
		
		if ( extras != null )
		{
			mIdSeccion = extras.getString( "id_seccion" );
			mNombreSeccion = extras.getString( "nombre_seccion" );
			mUrlTiempos = extras.getString( "url_seccion" );
			mUrlComentarios = extras.getString( "url_seccion2" );
		}
		
		// Nothing is built unless the section id matches ElnefenGui.SECTION_ACTUAL; otherwise the
		// inflated layout is returned with no tabs wired.
		if ( ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase( mIdSeccion ) )
		{
			if ( Datos.getGPActual() != null )
			{
				loadView();
			}
			else
			{
				new GPActualTask().execute();
			}
		}
		
		return mView;
	}
	
	/**
	 * Runs on the main thread, either straight from onCreateView or from
	 * GPActualTask.onPostExecute. It fills the three tab fields that every carga method
	 * dereferences, so calling a carga method earlier would throw a NullPointerException.
	 */
	public void loadView()
	{
		mTagCircuito = mView.findViewById( R.id.tag_circuito );
		
		mTagCircuito.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tracking path is "<section id>.<GP title>.circuito"; with no current GP
				// (its download failed) the tab opens untagged.
				if ( Datos.getGPActual() != null )
					TrackingManager.tagView( getActivity(), mIdSeccion + "." + Datos.getGPActual().getTitle() + ".circuito" );
				
				cargaCircuito();
			}
		} );
		
		mTagHorarios = mView.findViewById( R.id.tag_horarios );
		
		mTagHorarios.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( Datos.getGPActual() != null )
					TrackingManager.tagView( getActivity(), mIdSeccion + "." + Datos.getGPActual().getTitle() + ".horarios" );
				// Only the schedules and live tabs request a "detalle" ad on each tap; the circuit
				// tab does not.
				AdManager.loadDfp( getActivity(), mIdSeccion, "detalle" );
				cargaHorarios();
			}
		} );
		
		mTagGpLive = mView.findViewById( R.id.tag_gplive );
		
		mTagGpLive.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if ( Datos.getGPActual() != null )
					TrackingManager.tagView( getActivity(), mIdSeccion + "." + Datos.getGPActual().getTitle() + ".gplive" );
				AdManager.loadDfp( getActivity(), mIdSeccion, "detalle" );
				cargaGpLive();
			}
		} );
		
		// Chooses the starting tab: while FechasManager reports a live session, the live tab opens
		// and the isLive marker is shown, otherwise the circuit tab opens.
		if ( !FechasManager.isLive() )
		{
			cargaCircuito();
		}
		else
		{
			cargaGpLive();
			mView.findViewById( R.id.isLive ).setVisibility( View.VISIBLE );
		}
	}
	
	public void cargaCircuito()
	{
		// Only this tab skips the swap when it is already selected; the schedules and live tabs
		// rebuild their fragment on every tap. After the live alert, cargaGpLive has already
		// cleared this selection, so Aceptar always reloads the circuit.
		if ( !mTagCircuito.isSelected() )
		{
			mTagCircuito.setSelected( true );
			mTagHorarios.setSelected( false );
			mTagGpLive.setSelected( false );
			
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment frag = new CircuitoFragment();
			Bundle bundle = new Bundle();
			bundle.putString( "id_seccion", mIdSeccion );
			bundle.putString( "nombre_seccion", mNombreSeccion );
			// The GP is passed by serialization and can be null when neither Datos nor the
			// download supplied one.
			bundle.putSerializable( "gp", Datos.getGPActual() );
			frag.setArguments( bundle );
			ft.replace( R.id.list, frag );
			ft.commit();
		}
	}
	
	public void cargaHorarios()
	{
		mTagCircuito.setSelected( false );
		mTagHorarios.setSelected( true );
		mTagGpLive.setSelected( false );
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		
		Fragment frag;
		
		// TEST_MODE only changes which schedule fragment class is created; both receive the same
		// three arguments.
		if(Constants.TEST_MODE)
		{
			frag = new HorariosTestFragment();
		}
		else
		{
			frag = new HorariosFragment();
		}
		
		Bundle bundle = new Bundle();
		bundle.putString( "id_seccion", mIdSeccion );
		bundle.putString( "nombre_seccion", mNombreSeccion );
		bundle.putSerializable( "gp", Datos.getGPActual() );
		frag.setArguments( bundle );
		ft.replace( R.id.list, frag );
		ft.commit();
	}
	
	public void cargaGpLive()
	{
		mTagCircuito.setSelected( false );
		mTagHorarios.setSelected( false );
		// The live tab is marked selected before the date check, so while the alert is up the tab
		// row shows live until Aceptar returns to the circuit.
		mTagGpLive.setSelected( true );
		
		// Outside the GP dates no live fragment is created; the current child fragment stays in
		// place and only the alert is shown.
		if(FechasManager.isEnFecha())
		{
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			Fragment frag = new GpLiveFragment();
			Bundle bundle = new Bundle();
			bundle.putString( "id_seccion", mIdSeccion );
			bundle.putString( "nombre_seccion", mNombreSeccion );
			bundle.putString( "url_seccion", mUrlTiempos );
			bundle.putString( "url_seccion2", mUrlComentarios );
			frag.setArguments( bundle );
			ft.replace( R.id.list, frag );
			ft.commit();
		}
		else
		{
			showAlertLive();
		}
	}
	
	private void showAlertLive()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setMessage( "Actualmente no se está disputando ningún GP, comprueba el calendario para más información" )
			.setPositiveButton( "Aceptar", new DialogInterface.OnClickListener()
			{
				@Override public void onClick( DialogInterface dialog, int which )
				{
					cargaCircuito();
				}
			} );
		
		AlertDialog alert = builder.create();
		alert.show();
		
		// The message and button views are looked up after show(), because an AlertDialog creates
		// its content views only once it is shown.
		TextView txtText = (TextView)alert.findViewById( android.R.id.message );
		
		Button btnPos = alert.findViewById( android.R.id.button1 );
		Button btnNeg = alert.findViewById( android.R.id.button2 );
		
		Typeface font = Typeface.createFromAsset( mContext.getAssets(), "fonts/SourceSansPro-Bold.ttf" );
		
		txtText.setTypeface( font );
		btnPos.setTypeface( font );
		btnNeg.setTypeface( font );
	}
	
	//************************
	//**********TASKS*********
	//************************
	
	private class GPActualTask extends AsyncTask<Void,Void,ArrayList<GPremio>>
	{
		/**
		 * Starts empty, so a failed parse returns an empty list instead of null and onPostExecute
		 * can call size() on it.
		 */
		ArrayList<GPremio> calendarioGPremios = new ArrayList<>();
		
		@Override
		protected ArrayList<GPremio> doInBackground(Void... params)
		{
			// Test mode reads from Constants.TEST_URL with key "testactual", and the normal path
			// reads from URL_GP_ACTUAL with key "gpactual"; any parser exception is logged and
			// leaves the list empty.
			if(Constants.TEST_MODE)
			{
				try
				{
					GPremiosParser parser = new GPremiosParser( mContext, Constants.TEST_URL, "testactual", 3 );
					parser.parse();
					calendarioGPremios = parser.getListaGPremios();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try
				{
					GPremiosParser parser = new GPremiosParser( mContext, Constants.URL_GP_ACTUAL, "gpactual", 2 );
					parser.parse();
					calendarioGPremios = parser.getListaGPremios();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			
			
			return calendarioGPremios;
		}
		
		@Override
		protected void onPostExecute(ArrayList<GPremio> result)
		{
			try
			{
				// An empty list is not passed to FechasManager, and exceptions thrown by
				// setDataBannerGP are logged so that loadView below still runs.
				if(result.size()>0)
				{
					FechasManager.setDataBannerGP(result);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// loadView() still runs when nothing was fetched, so the tab listeners find
			// getGPActual() null and skip only the tracking.
			loadView();
		}
	}
}
