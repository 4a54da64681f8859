package es.elnefen.adapters.list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.elnefen.model.calendario.Horario;
import es.briravel.thef1.R;

import java.util.ArrayList;

	/**
	 * Schedule list. Row 0 is always drawn from the header layout and all other rows from the item
	 * layout.
	 */
	public class HorarioAdapter extends BaseAdapter  {
	     
		private Context mContext; 
		private ArrayList<Horario> mItems; 
		
		public HorarioAdapter(Context context,	ArrayList<Horario> items) {
			this.mContext = context;
			this.mItems = items;
		}
		
		private static class ViewHolder {
			LinearLayout ll;
			TextView nombre;
			TextView fecha;
			TextView hora;
			TextView verTiempos;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view comes back only at a row of its own view type, so the header view is
		// reused only at position 0 and item views at the other rows.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			if (position == 0)
				convertView = vi.inflate(R.layout.horario_header, null);
			else
				convertView = vi.inflate(R.layout.horario_item, null);
			
			holder.ll = (LinearLayout) convertView.findViewById(R.id.fila_horario);
			holder.nombre = (TextView) convertView.findViewById(R.id.nombre);
			holder.fecha = (TextView) convertView.findViewById(R.id.fecha);
			holder.hora = (TextView) convertView.findViewById(R.id.hora);
			holder.verTiempos = (TextView) convertView.findViewById(R.id.verTiempos);
			convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
		try {
				Horario item = mItems.get(position); //Valores obtenidos del adaptador
				// Empty fields are cleared, except on row 0, where the header keeps its layout
				// text. A null field throws and is caught below, which leaves the rest of the row
				// unchanged.
				if(!item.getNombre().equalsIgnoreCase(""))
					holder.nombre.setText(item.getNombre());
				else if(position != 0 )
					holder.nombre.setText("");
		
				if(!item.getFecha().equalsIgnoreCase(""))
					holder.fecha.setText(item.getFecha());
				else if(position != 0 )
					holder.fecha.setText("");
				
				if(!item.getHora().equalsIgnoreCase(""))
					holder.hora.setText(item.getHora());
				else if(position != 0 )
					holder.hora.setText("");
				
				// Any non-empty value shows the fixed underlined "Ver Tiempos" label, never the
				// value itself. Row 0 is not cleared when the value is empty, so the header keeps
				// its layout text.
				if(!item.getVerTiempos().equalsIgnoreCase(""))
					holder.verTiempos.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
				else if(position != 0 )
					holder.verTiempos.setText("");
				
			}catch (Exception e) {e.printStackTrace();}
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
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}
	}
