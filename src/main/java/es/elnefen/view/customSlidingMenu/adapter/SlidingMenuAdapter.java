/*
 * Builds the sliding menu rows, one per section, showing the name in upper case and a divider line
 * only on sections marked in the constructor.
 */
package es.elnefen.view.customSlidingMenu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.elnefen.params.model.sections.Section;
import es.elnefen.statics.Constants;
import es.briravel.thef1.R;

import java.util.List;

/**
 * Clase para generar el menu, mostrando las secciones
 */
public class SlidingMenuAdapter extends ArrayAdapter<Section>
{
	// Private
	private Context mContext;
	private List<Section> mSections;

	/**
	 * The sections are taken from the caller's list, not a copy, so the divider marks set here
	 * stay on those same objects.
	 */
	public SlidingMenuAdapter(Context context, List<Section> objects)
	{
		super(context, R.layout.sliding_menu_item, objects);

		mContext = context;
		mSections = objects;

		// Each LINE_MENU entry is a section index written as text. An empty first entry skips all
		// marking; an index outside the list throws.
		if (!Constants.LINE_MENU[0].equalsIgnoreCase(""))
		{
			for (int i = 0; i < Constants.LINE_MENU.length; i++)
			{
				// Linea o no
				Section section = mSections.get(Integer.valueOf(Constants.LINE_MENU[i]));
				section.setLineMenu(true);
				mSections.set(Integer.valueOf(Constants.LINE_MENU[i]), section);
			}
		}
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// Reuses a recycled row and its cached child views, so findViewById runs only once per
		// inflated row.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sliding_menu_item, null);

			holder = new ViewHolder();

			holder.linea = (View) convertView.findViewById(R.id.line);

			holder.texto = (TextView) convertView.findViewById(R.id.section);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Titulo
		holder.texto.setText(mSections.get(position).getName().toUpperCase());

		// Linea o no
		if (mSections.get(position).isLineMenu())
		{
			holder.linea.setVisibility(View.VISIBLE);
		} else
		{
			// INVISIBLE rather than GONE keeps the line's space, so rows with and without a
			// divider stay the same height.
			holder.linea.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	// ViewHolder con Tag
	static class ViewHolder
	{
		View linea;
		TextView texto;
	}
}
