/*
 * Builds the session timetable for one event and opens a session's detail on tap. onCreateView
 * reads the section id, section name and a GPremio from the arguments. initRows then turns the
 * event's sessions into Horario rows behind a blank header row, formatting each start as a Spanish
 * day-month date and a 24-hour time. onItemClick maps a tapped row back to its Sesion and swaps in
 * a SesionFragment, carrying that session's classification and comments, through the child
 * fragment manager.
 */
package es.elnefen.gui.calendario;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.elnefen.adapters.list.HorarioAdapter;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.model.calendario.Horario;
import es.elnefen.model.calendario.Sesion;
import es.briravel.thef1.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HorariosTestFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private Context context;
	private GPremio mTest;
	private String mIdSeccion;
	private String mNombreSeccion;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.horarios_test_fragment, container, false);
						
		context = this.getContext();
     	Bundle args = getArguments();
     	
     	if (args != null) {
     		mIdSeccion = args.getString("id_seccion");
     		mNombreSeccion = args.getString("nombre_seccion");
     		mTest = (GPremio) args.getSerializable("gp");
     	}
     	
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		
		
		// Runs after mListView and context are set, since it uses both; without a "gp" argument
		// mTest is null, the loop throws and the catch leaves the list with no adapter.
		initRows();
							
		return view;
	}
	
	public void initRows() {
		
		try {
						
			ArrayList<Horario> listaHorarios = new ArrayList<Horario>();
			
			// The header row takes position 0, so session i sits at position i + 1; onItemClick
			// undoes this offset.
			Horario header = new Horario("     ", "", "", "");
			listaHorarios.add(header);
			
			for(int i=0; i<mTest.getSesiones().size(); i++) {			
				
				Horario horario = new Horario();
				Sesion sesion = mTest.getSesiones().get(i);
				// Rows are numbered from 1: the first session (i = 0) is labelled "Día 1".
				horario.setNombre("D\u00eda " + (i+1));
				horario.setFecha(getFormatoFecha(sesion.getFechaInicio()));
				horario.setHora(getFormatoHora(sesion.getFechaInicio()));
				
				// The link text appears only when the session has at least one classification
				// entry; a null or empty list gets a blank label.
				if (sesion.getClasificacion() != null && sesion.getClasificacion().size() > 0)
					horario.setVerTiempos("Ver Tiempos");
				else
					horario.setVerTiempos("");
			
				listaHorarios.add(horario);
			}
						
			HorarioAdapter adapter = new HorarioAdapter(context, listaHorarios);
			mListView.setAdapter(adapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getFormatoFecha(Date fechaInicio) {
		// Builds a new formatter on every call; for a start on the 7th of March this returns "07
		// marzo".
		return new SimpleDateFormat("dd MMMM", new Locale("es", "ES")).format(fechaInicio);
	}
	public String getFormatoHora(Date fechaInicio) {
		return new SimpleDateFormat("HH:mm", new Locale("es", "ES")).format(fechaInicio);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Taps on the header row at position 0 are ignored.
		if (position > 0) {
						
			// Position 3, for example, opens session index 2, titled "DÍA 3" to match the row's
			// "Día 3".
			Sesion sesion = mTest.getSesiones().get(position - 1);
									
			// Lanzo la siguiente vista
    		Bundle bundle = new Bundle();
    		bundle.putString("id_seccion", mIdSeccion);
    		bundle.putString("nombre_seccion", mNombreSeccion);
    		bundle.putString("nombre_sesion", "D\u00cdA " + position);
    		bundle.putSerializable("clasificacion", sesion.getClasificacion());
    		bundle.putString("comentarios", sesion.getComentarios());
   	                 
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            SesionFragment myFragment = new SesionFragment();
            bundle.putString("nombre_gp", mTest.getTitle());
            myFragment.setArguments(bundle);
        
            fragmentTransaction.replace(R.id.list, myFragment);
            fragmentTransaction.commit();
		}
	}

}
