/*
 * Shows the constructor teams of one section as swipeable pages and keeps the header title and
 * view tracking in step with the page on screen. onCreate reads the section id, section name and
 * start position from the intent extras, then takes the team list from Datos under the key
 * "<section id>_escuderias". It builds the sliding menu and then starts EscuderiasDetailTask. That
 * task builds one EscuderiasDetailFragment per team and, back on the UI thread, attaches them to
 * the ViewPager. The static mPosicion is shared with the fragments, which paint their data only
 * when their own index equals it.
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
import es.elnefen.model.clasificacion.Escuderia;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EscuderiasDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private PagerAdapter mPagerAdapter;
	private String mNombreSeccion;
	private String mIdSeccion;
	private ArrayList<Escuderia> mListaEscuderias = new ArrayList<Escuderia>();
	private TextView mTitleSection;
	private Context mContext;
	private MenuSliding mSliding;
	/**
	 * Public and static so each EscuderiasDetailFragment can compare its own index with it, and it
	 * keeps its value across activity instances. It is set from the intent in onCreate and on
	 * every page change.
	 */
	public static int mPosicion = 0;
	private RelativeLayout mProgress;

	// ------------------------------------------------------------------------------------------
	// #Métodos sobreescritos
	// ------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.escuderias_detail_activity);
		mContext = this;

		// If the extras are missing or the cast fails, mListaEscuderias stays empty. onStart then
		// throws on get(mPosicion), and the catch leaves the title unset and the pager with no
		// pages.
		try {
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				mPosicion = extra.getInt("posicion");
				mNombreSeccion = extra.getString("nombre_seccion");
				mIdSeccion = extra.getString("id_seccion");

				// For a section id "mundial" the lookup key is "mundial_escuderias".
				mListaEscuderias = (ArrayList<Escuderia>) ((Datos.getListaLectura()).get(mIdSeccion + "_" + "escuderias"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The progress view stays visible until EscuderiasDetailTask.onPostExecute has attached
		// the adapter.
		mProgress = ((RelativeLayout) findViewById(R.id.progress));
		mProgress.setVisibility(View.VISIBLE);
		loadBar();

		(new EscuderiasDetailTask()).execute();

	}
	
	private void loadBar(){
		try{
			mSliding = new MenuSliding(this);
			
			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int posicion, long id) {

					// The last row of the section list opens settings. For example, with 6
					// sections, position 5 starts AjustesActivity and every other position goes to
					// lanzarIntent.
					if ((ParamsManager.getSections()).size() - 1 == posicion) {
						Intent intent = new Intent(mContext, AjustesActivity.class);
						intent.putExtra("id_seccion", "ajustes");
						intent.putExtra("nombre_seccion", "Ajustes");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
						mSliding.openSlidingMenu(v);
					} else {
						mSliding.lanzarIntent(posicion);
					}
					mSliding.openSlidingMenu(v);

				}
			});

			ImageView menu = (ImageView) findViewById(R.id.menubutton);
			menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});
			mTitleSection = ((TextView) findViewById(R.id.titleSeccion));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The "posicion" argument equals the list index and so the pager page index, which is what the
	 * fragment compares with mPosicion. If an exception stops the loop, the fragments built before
	 * it are still returned.
	 */
	private List<EscuderiasDetailFragment> initViewPager() {
		List<EscuderiasDetailFragment> fragments = new Vector<EscuderiasDetailFragment>();
		EscuderiasDetailFragment fragment;

		try {
			// Instanciamos el array de fragments
			int indice = 0;
			for (Escuderia escuderia : mListaEscuderias) {

				Bundle b = new Bundle();
				b.putSerializable("escuderia", escuderia);
				b.putString("id_seccion", mIdSeccion);
				b.putString("nombre_seccion", mNombreSeccion);
				b.putInt("posicion", indice);

				fragment = (EscuderiasDetailFragment) Fragment.instantiate(this, EscuderiasDetailFragment.class.getName(),	b);

				fragments.add(fragment);
				indice++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fragments;
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Tracking
			String section = mIdSeccion + "." + "escuderias" + "."	+ (mListaEscuderias.get(mPosicion)).getNombre();
			TrackingManager.tagView(getParent(), section);

			// Titulo
			mTitleSection.setText((mListaEscuderias.get(mPosicion)).getNombre());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageSelected(int position) {

		// The static index is updated before tracking, the title and the adapter refresh, so all
		// of them and the fragments read the new page.
		mPosicion = position;

		try {
			// Tracking
			String section = mIdSeccion + "." + "escuderias" + "."	+ (mListaEscuderias.get(EscuderiasDetailActivity.mPosicion)).getNombre();
			TrackingManager.tagView(getParent(), section);

			// Titulo
			mTitleSection.setText((mListaEscuderias.get(EscuderiasDetailActivity.mPosicion)).getNombre());

			// The adapter is told that the data changed, after mPosicion already holds the
			// selected page.
			mPagerAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

    /**
     * doInBackground builds the fragment list off the UI thread, and onPostExecute does all the
     * view work on the UI thread.
     */
    private class EscuderiasDetailTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			try {
				List<EscuderiasDetailFragment> fragments = (List<EscuderiasDetailFragment>) result;
				(EscuderiasDetailActivity.this).mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);

				ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
				// Keeps one page on each side of the current page alive in the pager.
				pager.setOffscreenPageLimit(1);
				pager.setAdapter((EscuderiasDetailActivity.this).mPagerAdapter);
				// The listener is registered only after the starting page is set, so this jump
				// does not fire onPageSelected. onStart has already tagged and titled the starting
				// page.
				pager.setCurrentItem(mPosicion);
				pager.setOnPageChangeListener(EscuderiasDetailActivity.this);

				mProgress.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return initViewPager();
		}
	}

}
