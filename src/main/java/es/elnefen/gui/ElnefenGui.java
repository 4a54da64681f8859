/*
 * Runs the app's main screen: a swipeable pager with one fragment for each shown section of the
 * configured section list, a sliding side menu and a title bar. onCreate reads the starting page
 * from the launching intent, wires the menu and starts SeccionesTask, whose onPostExecute builds
 * the pager on the UI thread. onRestart may build it first; the shared initViewPagerGcm flag keeps
 * it to one build per instance. seccion() and pagina() convert between pager pages and indices in
 * ParamsManager's full list, which also holds hidden sections. onStart and onPageSelected store
 * the current section id in SECTION_ACTUAL, tag a view for tracking and set the title.
 */
package es.elnefen.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.elnefen.adapters.pager.PagerAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.gui.calendario.CalendarioGui;
import es.elnefen.gui.clasificacion.ClasificacionGui;
import es.elnefen.gui.contacto.ContactoGui;
import es.elnefen.gui.gplive.GpLiveGui;
import es.elnefen.gui.rss.RssGui;
import es.elnefen.gui.video.VideoGui;
import es.elnefen.params.ParamsManager;
import es.elnefen.params.model.sections.Section;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customSlidingMenu.MenuSliding;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The activity owns mViewPager and is also its page change listener, so page selection flows back
 * into onPageSelected.
 */
public class ElnefenGui extends FragmentActivity implements ViewPager.OnPageChangeListener
{
	
	private Context mContext;
	private PagerAdapter mPagerAdapter;
	public  ViewPager mViewPager;
	/**
	 * Full section list, null until SeccionesTask or initViewPager fills it from ParamsManager,
	 * whichever runs first.
	 */
	private ArrayList<Section> mSections;
	
	/**
	 * A pager page, not a section index: it starts from the intent's "posicion" extra (0 when
	 * there are no extras or no such key) and is updated on each page selection.
	 */
	private int mPosicion;
	/**
	 * Public and static, so it is shared by every instance of this activity; it stays empty until
	 * onStart or onPageSelected writes it.
	 */
	public static String SECTION_ACTUAL="";
	/**
	 * Set once the pager exists, so initViewPager runs at most once per instance, from onRestart
	 * or from SeccionesTask.
	 */
	private boolean initViewPagerGcm;
	
	/**
	 * Static handle to the private "PreferencesJson" store, reassigned on every onCreate.
	 */
	public static SharedPreferences prefs;

	private MenuSliding mSliding;
	private TextView mTitleSection;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//remove title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.setContentView(R.layout.elnefen_gui);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPosicion = bundle.getInt("posicion");
		}
		prefs = getSharedPreferences("PreferencesJson", MODE_PRIVATE);
		// loadBar runs here, before onStart, because onStart writes to mTitleSection, which
		// loadBar sets.
		loadBar();
		// The pager is built only after this task finishes, in its onPostExecute.
		new SeccionesTask().execute();
	}


	@SuppressWarnings("deprecation")
	private void loadBar() {
		try {
			mSliding = new MenuSliding(this);
			mSliding.getLvSections().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last entry of the full section list opens the settings screen instead of
					// a page. The menu rows line up one to one with ParamsManager.getSections().
					if (ParamsManager.getSections().size() - 1 == position) {
						Intent ajustesIntent;
						ajustesIntent = new Intent(mContext, AjustesActivity.class);
						ajustesIntent.putExtra("id_seccion", "ajustes");
						ajustesIntent.putExtra("nombre_seccion", "Ajustes");
						ajustesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(ajustesIntent);
						mSliding.openSlidingMenu(view);
					} else {
						// Hidden sections get no page, so the row is turned into its page. Until
						// SeccionesTask has built the pager, a row moves nothing.
						if (mViewPager != null) {
							// With sections shown, hidden, shown, tapping row 2 gives pagina(2) =
							// 1, the second page.
							mViewPager.setCurrentItem(pagina(position));
						}
					}
					mSliding.openSlidingMenu(view);
				}
			});

			ImageView ibOpenMenu = (ImageView) findViewById(R.id.menubutton);
			ibOpenMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSliding.openSlidingMenu(v);
				}
			});

			mTitleSection = (TextView) findViewById(R.id.titleSeccion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	protected void onRestart() {
		// Builds the pager on restart only when SeccionesTask has not built it yet, and the task
		// then leaves it alone. Without this flag, a second adapter would replace the first one.
		if(!initViewPagerGcm){
			initViewPager();
			initViewPagerGcm=true;
		}
		super.onRestart();
	}
	
	
	
	/**
	 * Builds one fragment per shown section, in list order, each with the section's id, name and
	 * two urls as arguments. It then attaches a new adapter and jumps to mPosicion.
	 */
	private void initViewPager() {
		List<Fragment> fragments = new Vector<Fragment>();
		if(mSections== null){
			mSections = ParamsManager.getSections();		
		}
		
		for(Section section : mSections){
			Bundle args = new Bundle();
			// Sections that are hidden, or whose type matches no case, add no fragment. seccion() and
			// pagina() skip the hidden ones; a shown section with no page (ajustes) must come last.
			if(section.isShow()){
				args.putString("id_seccion", section.getId());
				args.putString("nombre_seccion", section.getName());
				args.putString("url_seccion", section.getUrl());
				args.putString("url_seccion2", section.getUrl2());
				
					switch (section.getType()) {
					// Both rss types use the same fragment class with the same kind of arguments.
					case "rss":
						fragments.add(Fragment.instantiate(this, RssGui.class.getName(), args));
						break;
					case "rssdestacado":
						fragments.add(Fragment.instantiate(this, RssGui.class.getName(), args));
						break;
					case "live":
						fragments.add(Fragment.instantiate(this, GpLiveGui.class.getName(), args));
						break;
					case "calendario":
						fragments.add(Fragment.instantiate(this, CalendarioGui.class.getName(), args));
						break;
					case "clasificacion":
						fragments.add(Fragment.instantiate(this, ClasificacionGui.class.getName(), args));
						break;
					case "videos":
						fragments.add(Fragment.instantiate(this, VideoGui.class.getName(), args));
						break;
					case "contacto":
						fragments.add(Fragment.instantiate(this, ContactoGui.class.getName(), args));
						break;
				}

			}
			
		}
	
		this.mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);
		this.mViewPager = (ViewPager)super.findViewById(R.id.viewpager);
		// Keeps one page on each side of the current one alive.
		this.mViewPager.setOffscreenPageLimit(1);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		// The page is set before the listener is attached, so onPageSelected does not fire for the
		// first page; onStart covers it instead.
		this.mViewPager.setCurrentItem(mPosicion);
		this.mViewPager.setOnPageChangeListener(this);
		
	}

	/** Index in the full section list of pager page {@code pagina}; hidden sections get no page. */
	public static int seccion(int pagina) {
		ArrayList<Section> sections = ParamsManager.getSections();
		for (int i = 0; i < sections.size(); i++) {
			// pagina is counted down once per shown section; with shown, hidden, shown, page 1
			// stops at i = 2.
			if (sections.get(i).isShow() && pagina-- == 0) return i;
		}
		// A page past the last shown section returns the list size, one past the last index.
		return sections.size();
	}

	/** Pager page of the section at {@code seccion} in the full list: the shown sections before it. */
	public static int pagina(int seccion) {
		int pagina = 0;
		// Counts shown sections strictly before seccion; for shown, hidden, shown, index 2 gives
		// 1, so pagina(seccion(p)) == p for each valid page.
		for (int i = 0; i < seccion; i++) {
			if (ParamsManager.getSection(i).isShow()) pagina++;
		}
		return pagina;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Shut up and do nothing!
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Shut up and do nothing!
	}
	
	@Override
	public void onPageSelected(int position) {
		try{
		// One outer try wraps the handler, so a failed lookup ends the remaining steps without
		// ending the activity.
		mPosicion = position;
		// The pager position is turned into its index in the full section list.
		SECTION_ACTUAL= ParamsManager.getSection(seccion(position)).getId();
		// Same id as SECTION_ACTUAL, since mPosicion was just set to position.
		String id_section=ParamsManager.getSection(seccion(mPosicion)).getId();
		
		try{
			// For gplive the tag also carries the title of Datos.getGPActual(), giving
			// "<id>.<title>.homepage"; every other section gives "<id>.homepage".
			String tag_view=SECTION_ACTUAL.equalsIgnoreCase("gplive")?id_section+"."+Datos.getGPActual().getTitle()+".homepage":id_section+".homepage";
			TrackingManager.tagView(this.getParent(), tag_view);
			if(SECTION_ACTUAL.equalsIgnoreCase("contacto")){
				// An ad is requested here only for the contacto section.
				AdManager.loadDfp(this,SECTION_ACTUAL,"detalle");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		try{
			if (SECTION_ACTUAL.equalsIgnoreCase("gplive"))
				mTitleSection.setText(ParamsManager.getSection(id_section).getName()+" - "+Datos.getGPActual().getTitle());
			else
				mTitleSection.setText(ParamsManager.getSection(id_section).getName());

		} catch (Exception e) {
			e.printStackTrace();
		}
	   	
		// The adapter is told to refresh on every page selection.
		this.mPagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Asks before leaving: "Sí" calls finishAffinity, which finishes this activity and those
		// below it in the task; "No" only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishAffinity();
			}
		});
		builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.setMessage("Vas a salir de "+getResources().getString(R.string.app_name)+" ¿Estás seguro? ");
		AlertDialog mAlert = builder.create();
		mAlert.show();
		// The dialog's views are looked up after show(), when its content has been created.
		TextView messageText = (TextView)mAlert.findViewById(android.R.id.message);
		Button buttonPositive = (Button) mAlert.findViewById(android.R.id.button1);
		Button buttonNegative = (Button) mAlert.findViewById(android.R.id.button2);
		Typeface mainFont = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/SourceSansPro-Bold.ttf");
		messageText.setTypeface(mainFont);
		buttonPositive.setTypeface(mainFont);
		buttonNegative.setTypeface(mainFont);
	}
	


	/**
	 * Reads the section list off the UI thread, then builds the pager back on it.
	 */
	private class SeccionesTask extends AsyncTask<Void, Void, Void>{

		
		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {
			
			if(mSections== null){
				mSections = ParamsManager.getSections();		
			}
			return null;
		}
			
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result){
			try {
				// onRestart may have built the pager already; it is not built a second time.
				if(!initViewPagerGcm){
					initViewPager();
				}
				// Reached only if initViewPager returned normally; after an exception the flag
				// stays false and the next onRestart tries again.
				initViewPagerGcm=true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
		

	/**
	 *   ANALYTICS ITEMS
	 */

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		// Runs on each return to the foreground and tags the page in mPosicion; unlike
		// onPageSelected, its tag never includes the gplive title.
		super.onStart();
		try{
			
			// On the first start mPosicion is the intent's page, turned through seccion() into an
			// index in the full list.
			SECTION_ACTUAL= ParamsManager.getSection(seccion(mPosicion)).getId();
			String id_section=ParamsManager.getSection(seccion(mPosicion)).getId();
		try{
			String tag_view=id_section+".homepage";
			TrackingManager.tagView(this.getParent(), tag_view);
			if(SECTION_ACTUAL.equalsIgnoreCase("contacto")){
				AdManager.loadDfp(this,SECTION_ACTUAL,"detalle");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		try{
			if (SECTION_ACTUAL.equalsIgnoreCase("gplive"))
			mTitleSection.setText(ParamsManager.getSection(id_section).getName()+" - "+Datos.getGPActual().getTitle());
			else
			mTitleSection.setText(ParamsManager.getSection(id_section).getName());

		} catch (Exception e) {
			e.printStackTrace();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	
}
