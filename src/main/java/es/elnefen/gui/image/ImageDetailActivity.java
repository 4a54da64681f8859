/*
 * Full-screen image gallery for one news item. onCreate reads the image list and its context from
 * the intent extras and builds the sliding menu and top bar. ImagesTask then creates one
 * ImageDetailFragment per image and puts them in a ViewPager at the starting position. Each page
 * change updates the "Foto n de m" counter, broadcasts a "hideOrShow<index>" intent meant for that
 * page's fragment, tags the view and requests an ad. Sharing saves the current full-size photo to
 * an external-storage file, asking for write permission first; the permission callback then starts
 * the same download.
 */
package es.elnefen.gui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.image.Image;
import es.elnefen.params.ParamsManager;
import es.elnefen.share.ShareDialog;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ImageDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	
	private Context mContext;
	private int mPosicion;
	private String mUrlNoticia, mTituloNoticia, mNombreSeccion, mIdSeccion;
	private ArrayList<Image> mListaImagenes = new ArrayList<>();
	private MenuSliding mSliding;
	private List<ImageDetailFragment> mFragments;
	public TextView mContador;
	/**
	 * When true, the ad name becomes "native" and the tracking path gets a ".nativehearst" suffix,
	 * both in onPageSelected and onStart.
	 */
	private boolean mIsNative = false;
	private ImageDetailFragment mFragmentActual;
	public boolean mTextoVisible = true;
	/**
	 * Written by DownloadImageShare.doInBackground and read in its onPostExecute; null tells the
	 * share dialog there is no saved file.
	 */
	private File mFile = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.image_detail_activity );
		mContext = this;
		Bundle extras = getIntent().getExtras();
		if ( extras != null )
		{
			mPosicion = extras.getInt( "posicion" );
			mUrlNoticia = extras.getString( "url_noticia" );
			mTituloNoticia = extras.getString( "titulo_noticia" );
			mNombreSeccion = extras.getString( "nombre_seccion" );
			mIdSeccion = extras.getString( "id_seccion" );
			mListaImagenes = (ArrayList<Image>)extras.getSerializable( "lista_imagenes" );
			mIsNative = extras.getBoolean( "is_native" );
		}
		
		loadBar();
		ImagesTask task = new ImagesTask();
		task.execute();
	}
	
	private void loadBar()
	{
		try
		{
			mSliding = new MenuSliding( this );
			
			mSliding.getLvSections().setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView<?> parent, final View v, int position, long id )
				{
					// The last entry of ParamsManager's section list opens the settings screen,
					// and every other position is passed to MenuSliding.lanzarIntent.
					if ( ParamsManager.getSections().size() - 1 == position )
					{
						Intent intent = new Intent( mContext, AjustesActivity.class );
						intent.putExtra( "id_seccion", "ajustes" );
						intent.putExtra( "nombre_seccion", "Ajustes" );
						intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						mContext.startActivity( intent );
						mSliding.openSlidingMenu( v );
					}
					else
					{
						mSliding.lanzarIntent( position );
					}
					
					mSliding.openSlidingMenu( v );
				}
			} );
			
			ImageView menuButton = findViewById( R.id.menubutton );
			
			menuButton.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					mSliding.openSlidingMenu( v );
				}
			} );
			
			ImageView shareButton = findViewById( R.id.sharebutton );
			shareButton.setOnClickListener( this );
			
			mContador = findViewById( R.id.numberphoto );
			
			TextView titleSeccion = findViewById( R.id.titleSeccion );
			
			titleSeccion.setText( mNombreSeccion );
			
			// A gallery opened from a notification hides the menu and share buttons; any exception
			// while building the bar is only logged.
			if ( mIdSeccion.equalsIgnoreCase( "notificacion" ) )
			{
				menuButton.setVisibility( View.INVISIBLE );
				shareButton.setVisibility( View.INVISIBLE );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	private List<ImageDetailFragment> initViewPager()
	{
		Fragment fragment;
		// Runs on ImagesTask's background thread and only creates fragment objects. Each
		// fragment's "broadcast" argument holds the action name that onPageSelected sends for its
		// index, so the third image gets "hideOrShow2".
		mFragments = new Vector<>();
		int i = 0;
		for ( Image imagen : mListaImagenes )
		{
			Bundle args = new Bundle();
			args.putString( "broadcast", "hideOrShow" + i );
			args.putSerializable( "imagen", imagen );
			args.putString( "id_seccion", mIdSeccion );
			args.putString( "titulo_noticia", mTituloNoticia );
			fragment = Fragment.instantiate( this, ImageDetailFragment.class.getName(), args );
			mFragments.add( (ImageDetailFragment)fragment );
			i++;
		}
		
		return mFragments;
	}
	
	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
	{
	
	}
	
	@Override
	public void onPageSelected( int position )
	{
		try
		{
			mPosicion = position;
			// Positions are zero-based, so position 0 of 5 images shows "Foto 1 de 5".
			mContador.setText( "Foto " + ( mPosicion + 1 ) + " de " + mFragments.size() );
			
			Intent intent = new Intent( "hideOrShow" + mPosicion );
			intent.putExtra( "message", "This is my message!" );
			LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );
			
			String nombreAux = "galeria";
			
			if ( mIsNative )
			{
				nombreAux = "native";
			}
			else
			{
				if ( mIdSeccion.equalsIgnoreCase( "notificacion" ) )
				{
					nombreAux = "notificacion";
				}
			}
			
			String url = mListaImagenes.get( mPosicion ).getFotoFull();
			// The image name is everything after the last slash, so a path ending "/fotos/gp.jpg"
			// gives "gp.jpg" and the tracked path becomes "<section>.<title>.gp.jpg".
			String imgname = url.substring( url.lastIndexOf( "/" ) + 1 );
			
			String ruta = mTituloNoticia + "." + imgname;
			
			if ( mIsNative )
			{
				ruta = ruta + ".nativehearst";
			}
			
			TrackingManager.tagView( getParent(), mIdSeccion + "." + ruta );
			
			AdManager.loadDfp( this, mIdSeccion, nombreAux );
			AdManager.sumaContImages();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPageScrollStateChanged( int state )
	{
	
	}
	
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		//cargamos la imagen del fragment que teniamos abierto
		mFragmentActual = mFragments.get( mPosicion );
		DownloadImageShare task = new DownloadImageShare();
		task.execute( mFragmentActual.getImagen().getFotoFull() );
	}
	
	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.sharebutton )
		{
			
			try
			{
				//cargamos la imagen del fragment que teniamos abierto
				mFragmentActual = mFragments.get( mPosicion );
				
				// pedirPermiso returns true when it has just asked for permission, and in that
				// case the download is left to onRequestPermissionsResult.
				if ( !pedirPermiso(this) )
				{
					DownloadImageShare task = new DownloadImageShare();
					task.execute( mFragmentActual.getImagen().getFotoFull());
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves the current image as "imagen.jpeg" in external storage, then opens the share dialog
	 * with that file, or with none when the image could not be saved.
	 */
	private class DownloadImageShare extends AsyncTask<String, Void, Void>
	{
		
		@Override
		protected Void doInBackground( String... params )
		{
			try
			{
				String sdcard = Environment.getExternalStorageDirectory().toString();
				// The file name is fixed, so each share overwrites the previous "imagen.jpeg".
				mFile = new File(sdcard, "imagen.jpeg");
				OutputStream fileOutputStream = new FileOutputStream(mFile);
				
				Bitmap bm = null;
				InputStream is = null;
				BufferedInputStream bis = null;
				
				try
				{
					URL url = new URL( params[0] );
					is = url.openStream();
					bis = new BufferedInputStream(is, 4096);
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The whole image is buffered in memory before decoding and is then re-encoded
					// as JPEG at quality 100, rather than the original bytes being written.
					BufferedOutputStream output = new BufferedOutputStream( baos, 4096 );
					copy(bis, output);
					output.flush();
					byte[] array = baos.toByteArray();
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					
					// A failed download or decode leaves bm null; the file is still created and
					// closed but stays empty, and the dialog gets no file.
					bm = BitmapFactory.decodeByteArray(array, 0, array.length, options);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				finally
				{
					if ( bis != null )
						bis.close();
				}
				
				if(bm != null)
				{
					bm.compress( Bitmap.CompressFormat.JPEG, 100, fileOutputStream );
				}
				else
				{
					mFile = null;
				}
				
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				// Any failure, including being unable to open the output file, clears mFile so
				// that the dialog is not given a partial file.
				mFile = null;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute( Void result )
		{
			super.onPostExecute( result );
			
			Image imagen = mFragmentActual.getImagen();
			
			// mContext is this activity, so the cast to Activity holds.
			new ShareDialog( mContext, (Activity)mContext, mIdSeccion, mUrlNoticia, imagen.getTitulo(), imagen.getTexto(), mFile, imagen.getFotoFull(), true, false ).show();
		}
	}
	
	private class ImagesTask extends AsyncTask<Object, Object, Object>
	{
		
		@Override
		protected Object doInBackground( Object... params )
		{
			return initViewPager();
		}
		
		@Override
		protected void onPostExecute( Object result )
		{
			List<ImageDetailFragment> fragments = (List<ImageDetailFragment>)result;
			PagerAdapter mPagerAdapter = new PagerAdapter( getSupportFragmentManager(), fragments );
			ViewPager mPager = findViewById( R.id.pager );
			// Keeps one page on each side of the visible one alive.
			mPager.setOffscreenPageLimit( 1 );
			mPager.setAdapter( mPagerAdapter );
			// The listener is attached after the first setCurrentItem, so onPageSelected does not
			// run for the starting page; its tracking and ad come from onStart instead.
			mPager.setCurrentItem( mPosicion );
			mPager.setOnPageChangeListener( ImageDetailActivity.this );
			mPager.setCurrentItem( mPosicion );
			// The counter is set here for the starting page, because onPageSelected has not run
			// for it.
			mContador.setText( "Foto " + ( mPosicion + 1 ) + " de " + mFragments.size() );
			super.onPostExecute( result );
		}
	}
	
	/**
	 * Copies in 4096-byte blocks until read returns -1 and closes neither stream; the caller
	 * closes the input in its finally block.
	 */
	private static void copy( InputStream in, OutputStream out ) throws IOException
	{
		byte[] b = new byte[4096];
		for ( int n; ( n = in.read( b ) ) != -1; )
		{
			out.write( b, 0, n );
		}
	}
	
	/**
	 * Returns true when the WRITE_EXTERNAL_STORAGE request has just been made with request code 1,
	 * and false when the permission is already granted. The loop only logs the requested
	 * permission names.
	 */
	public static boolean pedirPermiso( Activity activity )
	{
		
		String[] permisos = {"android.permission.WRITE_EXTERNAL_STORAGE"};
		
		for ( String s : permisos )
		{
			Log.i( "Permission", s );
		}
		
		int permissionCheck = ContextCompat.checkSelfPermission( activity, "android.permission.WRITE_EXTERNAL_STORAGE" );
		
		if ( permissionCheck != PackageManager.PERMISSION_GRANTED )
		{
			ActivityCompat.requestPermissions( activity, permisos, 1 );
			return true;
		}
		
		return false;
	}
	
	/**
	 * Repeats onPageSelected's tracking and ad request for the current position, so they run again
	 * each time the activity becomes visible, including the first time before the pager exists.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		try
		{
			String nombreAux = "galeria";
		
			if ( mIsNative )
			{
				nombreAux = "native";
			}
			else
			{
				if ( mIdSeccion.equalsIgnoreCase( "notificacion" ) )
				{
					nombreAux = "notificacion";
				}
			}
		
			String url = mListaImagenes.get( mPosicion ).getFotoFull();
			String imgname = url.substring( url.lastIndexOf( "/" ) + 1 );
		
			String ruta = mTituloNoticia + "." + imgname;
		
			if ( mIsNative )
			{
				ruta = ruta + ".nativehearst";
			}
		
			TrackingManager.tagView( getParent(), mIdSeccion + "." + ruta );
		
			AdManager.loadDfp( this, mIdSeccion, nombreAux );
			AdManager.sumaContImages();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The static image counter in Constants is reset to zero each time the gallery stops.
		Constants.PUBLI_IMAGES_CONT = 0;
	}
	
}
