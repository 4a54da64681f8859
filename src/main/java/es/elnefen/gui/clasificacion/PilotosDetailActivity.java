/*
 * Shows a swipeable detail page for each driver in one section's list. onCreate reads the start
 * position, section name and section id from the intent, takes the driver list from the shared
 * Datos map, shows a progress view and wires the sliding menu. It then starts PilotosDetailTask,
 * which builds one fragment per driver and, back on the main thread, attaches them to the
 * ViewPager at the start position and hides the progress. The public static mPosicion is shared
 * with PilotosDetailFragment, which compares it with its own index to decide whether to fill
 * itself at once.
 */
package es.elnefen.gui.clasificacion;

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
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.model.clasificacion.Piloto;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PilotosDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private String 		mNombreSeccion, mIdSeccion;
	/**
	 * Static, so every launch of this activity overwrites it, and fragments read it directly;
	 * onPageSelected keeps it equal to the visible page.
	 */
	public static int 	mPosicion;
	private ArrayList<Piloto> mListaPilotos = new ArrayList<>();
	private PagerAdapter mPagerAdapter;
	private MenuSliding mSliding;
	private Context mContext;
	private TextView mTitleSection;
	private RelativeLayout mProgress;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pilotos_detail_activity);
		mContext = this;

		try {
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				mPosicion       = extras.getInt("posicion");
				mNombreSeccion  = extras.getString("nombre_seccion");
				mIdSeccion      = extras.getString("id_seccion");

				// The list is stored under the section id plus "_pilotos", e.g. id "abc" reads key
				// "abc_pilotos"; a failed cast is caught below and leaves the empty list, so the
				// pager gets no pages.
				mListaPilotos = (ArrayList<Piloto>) Datos.getListaLectura().get(mIdSeccion + "_pilotos");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		mProgress = (RelativeLayout) findViewById(R.id.progress);
		// Stays visible until PilotosDetailTask attaches the pager.
		mProgress.setVisibility(View.VISIBLE);

		loadBar();

		new PilotosDetailTask().execute();
	}

	private void loadBar() {
		try {
			mSliding = new MenuSliding(this);

			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The last entry of ParamsManager.getSections() is treated as settings: with 6
					// sections, position 5 opens AjustesActivity with CLEAR_TOP, and any other
					// position goes to lanzarIntent.
					if (ParamsManager.getSections().size() - 1 == position) {
						Intent intentSettings = new Intent(mContext, AjustesActivity.class);
						intentSettings.putExtra("id_seccion", "ajustes");
						intentSettings.putExtra("nombre_seccion", "Ajustes");
						intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intentSettings);
						mSliding.openSlidingMenu(view);
					}
					else {
						mSliding.lanzarIntent(position);
					}
					mSliding.openSlidingMenu(view);
				}
			});

			// Barra superior. Click en el menuSliding
			((ImageView) findViewById(R.id.menubutton)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			// onStart and onPageSelected write the current driver's name here; if the lookup
			// failed it stays null and their setText throws, which they catch.
			mTitleSection = ((TextView) findViewById(R.id.titleSeccion));

		} catch (Exception e) {
			e.printStackTrace(); }
	}

	/**
	 * Each fragment receives its own index i, which it later compares with mPosicion. An empty
	 * list gives an empty Vector; an exception stops the loop and returns the fragments built so
	 * far.
	 */
	private List<PilotosDetailFragment> initViewPager() {
		List<PilotosDetailFragment> fragments = new Vector<>();

		try {
			int i = 0;
			for (Piloto piloto : mListaPilotos) {
				Bundle args = new Bundle();
				args.putSerializable("piloto", piloto);
				args.putString("id_seccion", mIdSeccion);
				args.putString("nombre_seccion", mNombreSeccion);
				args.putInt("posicion", i);
				// create fragment
				fragments.add((PilotosDetailFragment) Fragment.instantiate(this, PilotosDetailFragment.class.getName(), args));
				i++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fragments;
	}


	@Override
	protected void onStart() {
		super.onStart();

		try {
			// An mPosicion outside the list throws IndexOutOfBoundsException, caught here, so
			// neither the tag nor the title is set.
			String tagPiloto = mIdSeccion + ".pilotos." + mListaPilotos.get(mPosicion).getNombre();
			TrackingManager.tagView(getParent(), tagPiloto);
			mTitleSection.setText(mListaPilotos.get(mPosicion).getNombre());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Runs initViewPager off the main thread and attaches the result in onPostExecute, which
	 * AsyncTask runs on the main thread.
	 */
	private class PilotosDetailTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			return initViewPager();
		}

		@Override
		protected void onPostExecute(Object result) {

			try {
				List fragments = (List) result;
				mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);
				ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
				// Keeps one page on each side alive, so neighbours are created before they are
				// shown.
				pager.setOffscreenPageLimit(1);
				pager.setAdapter(mPagerAdapter);
				// Only the fragment whose index equals mPosicion loads its data when its view is
				// created.
				pager.setCurrentItem(mPosicion);
				pager.setOnPageChangeListener(PilotosDetailActivity.this);

				mProgress.setVisibility(View.GONE);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);

		}
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing

	}


	@Override
	public void onPageSelected(int position) {
		// Updated first, so fragments whose views are created after this swipe compare against the
		// new page.
		mPosicion = position;
		try {
			String tagPiloto = mIdSeccion + ".pilotos." + mListaPilotos.get(mPosicion).getNombre();
			TrackingManager.tagView(getParent(), tagPiloto);
			mTitleSection.setText(mListaPilotos.get(mPosicion).getNombre());
			mPagerAdapter.notifyDataSetChanged();
		} catch (Exception e) { e.printStackTrace(); }

	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}



}
