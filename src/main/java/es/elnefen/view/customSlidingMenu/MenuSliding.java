package es.elnefen.view.customSlidingMenu;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.widget.ListView;

import es.elnefen.gui.ElnefenGui;
import es.elnefen.params.ParamsManager;
import es.elnefen.params.model.sections.Section;
import es.elnefen.view.customSlidingMenu.adapter.SlidingMenuAdapter;
import es.elnefen.view.customSlidingMenu.library.SlidingMenu;
import es.briravel.thef1.R;

import java.util.ArrayList;

/**
 * Clase para generar el panel deslizante
 */
public class MenuSliding extends SlidingMenu
{
	// Private
	private Activity mActivity;
	/**
	 * A separate menu instance is attached to the activity; the methods below act on it rather
	 * than on this view itself.
	 */
	private SlidingMenu mMenu;
	private ListView lvSections;

	/**
	 * Builds the menu and fills it with the sections from ParamsManager, so sections must be
	 * loaded before construction.
	 */
	public MenuSliding(Activity context)
	{
		super(context);

		this.mActivity = context;

		// Generamos el menu
		setupSlidingMenu();

		// Imprimimos las secciones
		printSlidingMenu(ParamsManager.getSections());
	}

	/**
	 * Metodo para generar el panel deslizante
	 */
	public void setupSlidingMenu()
	{
		// Cogemos el ancho de la pantalla, para poder calcular los limites correctamente
		Display display = mActivity.getWindowManager().getDefaultDisplay();

		// The menu opens from the left and leaves half the screen width of content visible. Touch
		// above is disabled, so it only opens through openSlidingMenu.
		mMenu = new SlidingMenu(mActivity);

		// Lo configuramos
		mMenu.setMode(SlidingMenu.LEFT);

		// 50% del ancho de la pantalla
		mMenu.setBehindOffset(display.getWidth() / 2);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// Colocamos la vista
		mMenu.setMenu(R.layout.sliding_menu);
	}

	/**
	 * Metodo para imprimir el panel deslizante con las
	 * secciones que previamente hemos recibido
	 * 
	 * @param alSecciones lista de secciones a mostrar
	 */
	public void printSlidingMenu(ArrayList<Section> alSecciones)
	{
		// Generamos el adapter
		SlidingMenuAdapter mAdapter = new SlidingMenuAdapter(mActivity, alSecciones);

		// Lo mandamos al listview
		lvSections = (ListView) mMenu.findViewById(R.id.sections);

		// The ListView is looked up in the inflated menu layout, so setMenu must have run before
		// this.
		lvSections.setAdapter(mAdapter);
	}

	/**
	 * Metodo para lanzar el intent
	 * 
	 * @param posClic int con la fila del menu, su indice en la lista completa de secciones
	 */
	public void lanzarIntent(int posClic)
	{
		// CLEAR_TOP brings an existing ElnefenGui instance to the front and drops the activities
		// above it. The extras tell it which page to show (hidden sections have none, so the row
		// is turned into its page) and that the request came from the menu.
		Intent intent = new Intent(mActivity, ElnefenGui.class);

		intent.putExtra("posicion", ElnefenGui.pagina(posClic));

		// Marcamos que viene desde el menu
		intent.putExtra("es_menu", true);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Iniciamos la actividad
		mActivity.startActivity(intent);
	}

	/**
	 * Metodo para abrir el panel deslizante
	 * 
	 * @param view View con el valor de la vista
	 */
	public void openSlidingMenu(View view)
	{
		// Opens the menu if closed and closes it if open; the view argument is ignored.
		mMenu.toggle();
	}

	public ListView getLvSections()
	{
		return lvSections;
	}

	public void setLvSections(ListView lvSections)
	{
		this.lvSections = lvSections;
	}
}
