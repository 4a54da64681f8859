/*
 * Binds race timing rows (Tiempo) to clasificacion_gp_item views and reuses the list's recycled
 * convertView when one is supplied. Each row shows its 1-based list position, the laps, driver,
 * team and time, and loads the tyre image through the shared ImageLoader. Tapping that image opens
 * a new NeumaticosDialog.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.model.gplive.Tiempo;
import es.elnefen.neumaticos.NeumaticosDialog;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class TiemposAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Tiempo> mItems;
    private DisplayImageOptions mOptions;

	public TiemposAdapter(Context context, ArrayList<Tiempo> items) {
		mContext = context;
		mItems = items;
        // Only the scale type is set, so no loading or failure placeholder and no cache flags are
        // given for the tyre images.
        mOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A row is inflated only when no recycled view is given. Every field below is rewritten on
		// each bind, so a reused row keeps nothing from its previous item.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.clasificacion_gp_item,
					null);
		}

        TextView posicion = (TextView) convertView.findViewById(R.id.posicion);
        TextView vueltas = (TextView) convertView.findViewById(R.id.vueltas);
        TextView piloto = (TextView) convertView.findViewById(R.id.piloto);

        ImageView neumaticos = (ImageView) convertView.findViewById(R.id.neumaticos);
        // A new listener replaces the previous one on each bind; it ignores the row's data and
        // always opens the same dialog.
        neumaticos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NeumaticosDialog(mContext).show();
            }
        });

        TextView escuderia = (TextView) convertView.findViewById(R.id.escuderia);
        TextView tiempo = (TextView) convertView.findViewById(R.id.tiempo);

        Tiempo item = mItems.get(position);
        // The position shown comes from list order, not from Tiempo: index 0 is shown as "1".
        posicion.setText(String.valueOf(position + 1));
        vueltas.setText(item.getVueltas());
        piloto.setText(item.getPiloto());
        ImageLoader.getInstance().displayImage(item.getNeumatico(), neumaticos, mOptions);
        escuderia.setText(item.getEquipo());
        tiempo.setText(item.getTiempo());

		return convertView;
	}
}
