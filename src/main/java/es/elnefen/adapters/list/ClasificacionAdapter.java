/*
 * Shows a classification table in a ListView, filling five TextViews per row from one
 * Clasificacion entry. Rows are recycled: a view is inflated only when none is passed in. Every
 * field is rebound on each call, so a reused row never keeps another entry's values.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.elnefen.model.calendario.Clasificacion;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class ClasificacionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Clasificacion> mItems;


    public ClasificacionAdapter(Context context, ArrayList<Clasificacion> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate only when there is no recycled row to refill.
        if (convertView==null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.clasificacion_gp_item, null);
        }

        TextView clasifPosition = (TextView) convertView.findViewById(R.id.posicion);
        TextView clasifVueltas = (TextView) convertView.findViewById(R.id.vueltas);
        TextView clasifPiloto = (TextView) convertView.findViewById(R.id.piloto);
        TextView clasifEquipo = (TextView) convertView.findViewById(R.id.escuderia);
        TextView clasifTiempo = (TextView) convertView.findViewById(R.id.tiempo);

        final Clasificacion item = mItems.get(position);
        // The rank comes from the list index, not from the entry: index 0 shows "1" and index 4
        // shows "5", so the shown ranks follow the list order.
        clasifPosition.setText(String.valueOf(position + 1));
        clasifVueltas.setText(item.getVueltas());
        clasifPiloto.setText(item.getPiloto());
        clasifEquipo.setText(item.getEquipo());
        clasifTiempo.setText(item.getTiempo());

        return convertView;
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
        // Every row reports id 0, whatever its position.
        return 0;
    }

}
