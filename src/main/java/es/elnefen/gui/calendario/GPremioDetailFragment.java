/*
 * One page of the detail pager: shows one Grand Prix with two tabs, circuit and timetable, each
 * replacing the child fragment in R.id.list. Its arguments come from the activity's initViewPager
 * and carry the item, section data, test flag and page index. Tapping a tab requests an ad and
 * tags the view as "<id>.<title>.circuito" or ".horarios" before loading that tab. At creation,
 * only the page whose index equals the activity's static mPosicion loads the circuit tab by
 * itself.
 */
package es.elnefen.gui.calendario;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.elnefen.ads.AdManager;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

public class GPremioDetailFragment extends Fragment{
	
	private GPremio mGranPremio;
	private String mNombreSeccion;
	private String mIdSeccion;
	private TextView mTagCircuito;
	private TextView mTagHorarios;
	private int mPosicion;
	private boolean mIsTest = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.gpremio_detail_fragment, container,
				false);		
		
		// Without arguments every field keeps its default, so mGranPremio stays null and the tab
		// handlers would fail when building the tracked name.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIdSeccion = bundle.getString("id_seccion");
			mNombreSeccion = bundle.getString("nombre_seccion");
			mGranPremio = (GPremio) bundle.getSerializable("gp");
			mIsTest = bundle.getBoolean("is_test");
			mPosicion= bundle.getInt("posicion");
		}
		
		mTagCircuito = (TextView) rootView.findViewById(R.id.tag_circuito);
		mTagCircuito.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AdManager.loadDfp(getActivity(), mIdSeccion,"detalle");
				String nombreNota = mIdSeccion + "."
						+ mGranPremio.getTitle() + ".circuito";
				TrackingManager.tagView(getActivity(), nombreNota);

				cargaCircuito();
			}
		});
		
		mTagHorarios = (TextView) rootView.findViewById(R.id.tag_horarios);
		mTagHorarios.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				AdManager.loadDfp(getActivity(), mIdSeccion,"detalle");
				String nombreNota = mIdSeccion + "."
						+ mGranPremio.getTitle() + ".horarios";
				TrackingManager.tagView(getActivity(), nombreNota);

				cargaHorarios();
			}
		});
		
		// Example: opening at position 2 with one offscreen page, pages 1, 2 and 3 are created,
		// but only page 2 loads the circuit view; pages 1 and 3 show nothing below the tabs until
		// a tab is tapped.
		if(GPremioDetailActivity.mPosicion == mPosicion)
		{
			cargaCircuito();
		}
		
		return rootView;
	}
	
	/**
	 * The setSelected pair marks which tab is highlighted; replace drops whatever child fragment
	 * sits in R.id.list, so every tap builds a fresh CircuitoFragment from the same arguments.
	 */
	public void cargaCircuito() 
	{
		mTagCircuito.setSelected(true);
		mTagHorarios.setSelected(false);
		
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		CircuitoFragment fragment = new CircuitoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id_seccion", mIdSeccion);
		bundle.putString("nombre_seccion", mNombreSeccion);
		bundle.putSerializable("gp", mGranPremio);
		bundle.putInt("posicion", mPosicion);
		fragment.setArguments(bundle);		
		transaction.replace(R.id.list, fragment);
		transaction.commit();
	}
	
	public void cargaHorarios() 
	{
		mTagCircuito.setSelected(false);
		mTagHorarios.setSelected(true);
		
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		Fragment fragment;
		// The test flag decides which timetable fragment is shown; unlike cargaCircuito, no page
		// index is passed to it.
		if(mIsTest)
		{
			fragment = new HorariosTestFragment();
		}else{
			fragment = new HorariosFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("id_seccion", mIdSeccion);
		bundle.putString("nombre_seccion", mNombreSeccion);
		bundle.putSerializable("gp", mGranPremio);
		fragment.setArguments(bundle);		
		transaction.replace(R.id.list, fragment);
		transaction.commit();
	}

}
