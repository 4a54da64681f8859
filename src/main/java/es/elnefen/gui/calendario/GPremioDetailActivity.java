/*
 * Shows a swipeable pager of Grand Prix detail pages for one section, opening on the entry the
 * caller chose. onCreate reads the section id, name, position and test flag from the intent
 * extras, then takes the list from the shared Datos reading map under the id plus "_test" or
 * "_gpremios". It then builds the top bar and side menu and starts a background task that creates
 * one GPremioDetailFragment per entry. When the task finishes, it installs the adapter, jumps to
 * the stored position, registers this activity as page listener and hides the spinner. The static
 * mPosicion is shared with the fragments, which auto-load their circuit view only when their own
 * index matches it.
 */
package es.elnefen.gui.calendario;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GPremioDetailActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener 
{
	/**
	 * Static so GPremioDetailFragment can compare its own index with the page on screen; it is
	 * written in onCreate and again on every page change, and one value is shared by every
	 * instance of this activity.
	 */
	public static int mPosicion;
	private RelativeLayout mProgress;
	private MenuSliding mSliding;
	private TextView mTitleSection;
	private Context mContext;
	private boolean mIsTest = false;
	private String mNombreSeccion;
	private String mIdSeccion;
	/**
	 * Starts empty so that, when no extras arrive, the loop in initViewPager builds no pages
	 * instead of failing on a null list.
	 */
	private ArrayList<GPremio> mListaGPremios = new ArrayList<GPremio>();
	private PagerAdapter mPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpremio_detail_activity);
		mContext = this;
		
		try
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) 
			{
				// Agrupo los datos
				mPosicion = bundle.getInt("posicion");
				mNombreSeccion = bundle.getString("nombre_seccion");
				mIdSeccion = bundle.getString("id_seccion");
				mIsTest = bundle.getBoolean("is_test");
				if(mIsTest){
					// Test and regular lists live in the same shared map under separate keys made
					// of the section id plus a suffix.
					mListaGPremios = (ArrayList<GPremio>) Datos.getListaLectura().get(mIdSeccion+"_test");
				}else{
					mListaGPremios = (ArrayList<GPremio>) Datos.getListaLectura().get(mIdSeccion+"_gpremios");
					
				}
			}
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		
		
		mProgress = (RelativeLayout)findViewById(R.id.progress);
		// The spinner stays visible until onPostExecute of the task hides it once the pager is
		// ready.
		mProgress.setVisibility(View.VISIBLE);
		loadBar();
		
		// initViewPager runs in doInBackground, off the main thread, and the pager is wired to its
		// result in onPostExecute back on the main thread.
		GPremiosDetailTask task=new GPremiosDetailTask();
		task.execute();	

	}
	
	
	private void loadBar()
	{
		try
		{
			// Cargo la barra superior y el menu lateral.
			mSliding = new MenuSliding(this);

			// Pulsación sobre un elemento del menú para irnos a su actividad
			mSliding.getLvSections().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// The last index of the sections list opens the settings screen; every
							// other index is handed to the sliding menu to launch its own
							// activity.
							if(ParamsManager.getSections().size()-1 == position  )
							{
								Intent i = new Intent(mContext, AjustesActivity.class);
								i.putExtra("id_seccion", "ajustes");
								i.putExtra("nombre_seccion", "Ajustes");
								// With CLEAR_TOP, if the settings activity is already in the back
								// stack, the activities above it are finished rather than stacking
								// a second copy.
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								mContext.startActivity(i);
								mSliding.openSlidingMenu(view);
							}else{
								mSliding.lanzarIntent(position);
							}

							mSliding.openSlidingMenu(view);

						}
					});

			// Botón superior izquierdo para abrir el menú lateral.
			ImageView menu = (ImageView) findViewById(R.id.menubutton);
			menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			// Cargo el título de la seccion.
			mTitleSection = (TextView) findViewById(R.id.titleSeccion);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Page index i matches the list position, so the fragment at pager page i holds
	 * mListaGPremios.get(i); if an exception stops the loop, the fragments built so far are still
	 * returned.
	 */
	private List<GPremioDetailFragment> initViewPager() 
	{
		List<GPremioDetailFragment> fragmentsList = new Vector<GPremioDetailFragment>();			
		
		try
		{
			int i=0;
			for (GPremio gp : mListaGPremios) 
			{							
				Bundle args = new Bundle();
				args.putSerializable("gp", gp);
				args.putString("id_seccion", mIdSeccion);
				args.putString("nombre_seccion", mNombreSeccion);
				args.putBoolean("is_test", mIsTest);
				// The fragment compares this index with the static mPosicion to decide whether to
				// load its content at creation.
				args.putInt("posicion",i);
				fragmentsList.add(((GPremioDetailFragment) Fragment.instantiate(this,
						GPremioDetailFragment.class.getName(), args)));
				i++;
			}			
		}catch(Exception e){
			
			e.printStackTrace();
		}	
		
		return fragmentsList;
	}
	
	/**
	 * Runs before the task has built the pager, so it uses the position from the extras; with
	 * section id "f1" and an entry titled "Monaco" the tracked name is "f1.Monaco", and that title
	 * goes into the top bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		try
		{
			//tracking
			String nombreNota = mIdSeccion + "." + mListaGPremios.get(mPosicion).getTitle();
			TrackingManager.tagView(this.getParent(), nombreNota);
			
			AdManager.loadDfp(this, mIdSeccion, "detalle");
			
			mTitleSection.setText(mListaGPremios.get(mPosicion).getTitle());
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Updated first so fragments the pager creates after this swipe compare against the new
		// page; then the same tracking, ad and title steps as onStart run for the selected entry.
		mPosicion=position;
		
		try
		{
			//tracking
			String nombreNota = mIdSeccion + "." + mListaGPremios.get(mPosicion).getTitle();
			TrackingManager.tagView(this.getParent(), nombreNota);
			
			AdManager.loadDfp(this, mIdSeccion, "detalle");
			
			mTitleSection.setText(mListaGPremios.get(mPosicion).getTitle());
			
			mPagerAdapter.notifyDataSetChanged();		
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		

	}
	
	private class GPremiosDetailTask extends AsyncTask<Object, Object, Object> 
	{
		@Override
		protected Object doInBackground(Object... params) 
		{
			return  initViewPager();
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			List<GPremioDetailFragment> fragmentsList;
			
			try{
				
				fragmentsList = (List<GPremioDetailFragment>) result;
				mPagerAdapter = new PagerAdapter(
						getSupportFragmentManager(), fragmentsList);				
				ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
				// Keeps one page on each side of the current one alive, so neighbours are already
				// built when swiped to.
				pager.setOffscreenPageLimit(1);				
				pager.setAdapter(mPagerAdapter);
				// Set before the listener is registered, so this initial jump does not reach
				// onPageSelected and repeat the tracking and ad request onStart already did.
				pager.setCurrentItem(mPosicion);
				pager.setOnPageChangeListener(GPremioDetailActivity.this);
				
				mProgress.setVisibility(View.GONE);
			}catch(Exception e){
				
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

	}

}
