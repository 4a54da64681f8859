/*
 * Timetable for one Grand Prix's sessions: race, grid, three qualifying and three free practice
 * sessions, each with a date, a time and an optional results link. initRows enables a row's click
 * and shows an underlined "Ver Tiempos" only when that session has a non-empty classification, and
 * otherwise hides the result label. cargaHorarios then fills the dates and times. Tapping an
 * enabled row builds arguments for SesionFragment with the session's label, classification and
 * comments, and swaps it into this fragment's child container R.id.list.
 */
package es.elnefen.gui.calendario;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.elnefen.model.calendario.GPremio;
import es.briravel.thef1.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HorariosFragment extends Fragment implements View.OnClickListener
{
	private View mView;
	private String mNombreSeccion;
	private String mIdSeccion;
	private GPremio mGranPremio;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{						
		// Kept as a field because initRows, cargaHorarios and the later row lookups all search
		// this view.
		mView = inflater.inflate(R.layout.horarios_fragment, container, false);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIdSeccion = bundle.getString("id_seccion");
			mNombreSeccion = bundle.getString("nombre_seccion");
			mGranPremio = (GPremio) bundle.getSerializable("gp");
		}
		
		// Both calls read mGranPremio from the arguments; if no arguments arrived it stays null,
		// and every guarded block just prints its exception, leaving the layout's default text.
		initRows();
		
		cargaHorarios();
		return mView;
	}

	/**
	 * Each session has its own try, so an exception from one session, such as a null session
	 * object, skips only that row and the remaining rows are still set up.
	 */
	public void initRows() 
	{
		try
		{
			if (mGranPremio.getCarrera().getClasificacion()!= null
					&& mGranPremio.getCarrera().getClasificacion().size() > 0)
			{
				// Only rows with results get a listener, so onClick is reached only for sessions
				// that have a classification to show.
				mView.findViewById(R.id.row_carrera).setOnClickListener(this);
				TextView carrera = (TextView) mView
						.findViewById(R.id.carrera_resultado);
				// Html.fromHtml turns the u tag into underlined text, so the label reads like a
				// link.
				carrera.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.carrera_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		try
		{
			if (mGranPremio.getParrilla().getClasificacion()!= null
					&& mGranPremio.getParrilla().getClasificacion().size() > 0) 
			{
				mView.findViewById(R.id.row_parrilla).setOnClickListener(this);
				TextView parrilla = (TextView) mView
						.findViewById(R.id.parrilla_resultado);
				parrilla.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.parrilla_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		try
		{
			if (mGranPremio.getQuality3().getClasificacion()!= null
					&& mGranPremio.getQuality3().getClasificacion().size() > 0)
			{
				mView.findViewById(R.id.row_q3).setOnClickListener(this);
				TextView q3 = (TextView) mView.findViewById(R.id.q3_resultado);
				q3.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.q3_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		
		try
		{
			if (mGranPremio.getQuality2().getClasificacion()!= null
					&& mGranPremio.getQuality2().getClasificacion().size() > 0) 
			{
				mView.findViewById(R.id.row_q2).setOnClickListener(this);
				TextView q2 = (TextView) mView.findViewById(R.id.q2_resultado);
				q2.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.q2_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		
		try
		{
			if (mGranPremio.getQuality1().getClasificacion()!= null
					&& mGranPremio.getQuality1().getClasificacion().size() > 0) 
			{
				mView.findViewById(R.id.row_q1).setOnClickListener(this);
				TextView q1 = (TextView) mView.findViewById(R.id.q1_resultado);
				q1.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.q1_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		
		try
		{
			if (mGranPremio.getLibres3().getClasificacion() != null
					&& mGranPremio.getLibres3().getClasificacion().size() > 0) 
			{
				mView.findViewById(R.id.row_l3).setOnClickListener(this);
				TextView l3 = (TextView) mView.findViewById(R.id.l3_resultado);
				l3.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.l3_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		try
		{
			if (mGranPremio.getLibres2().getClasificacion() != null
					&& mGranPremio.getLibres2().getClasificacion().size() > 0) 
			{
				mView.findViewById(R.id.row_l2).setOnClickListener(this);
				TextView l2 = (TextView) mView.findViewById(R.id.l2_resultado);
				l2.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.l2_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		
		
		try
		{
			if (mGranPremio.getLibres1().getClasificacion() != null
					&& mGranPremio.getLibres1().getClasificacion().size() > 0)
			{
				mView.findViewById(R.id.row_l1).setOnClickListener(this);
				TextView l1 = (TextView) mView.findViewById(R.id.l1_resultado);
				l1.setText(Html.fromHtml("<u>Ver Tiempos</u>"));
	
			} else
				mView.findViewById(R.id.l1_resultado).setVisibility(View.INVISIBLE);
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		

	}

	
	/**
	 * One try covers all sixteen fields, dates first and then times; if any session is null the
	 * exception stops filling at that point, so a null getLibres1() leaves all eight time fields
	 * unset while the first seven dates are already shown.
	 */
	public void cargaHorarios() {
		
		try
		{
			TextView carrera_fecha = (TextView) mView.findViewById(R.id.carrera_fecha);
			carrera_fecha.setText(getFormatoFecha(mGranPremio.getCarrera().getFechaInicio()));
			TextView parrilla_fecha = (TextView) mView.findViewById(R.id.parrilla_fecha);
			parrilla_fecha.setText(getFormatoFecha(mGranPremio.getParrilla().getFechaInicio()));
			TextView q3_fecha = (TextView) mView.findViewById(R.id.q3_fecha);
			q3_fecha.setText(getFormatoFecha(mGranPremio.getQuality3().getFechaInicio()));
			TextView q2_fecha = (TextView) mView.findViewById(R.id.q2_fecha);
			q2_fecha.setText(getFormatoFecha(mGranPremio.getQuality2().getFechaInicio()));
			TextView q1_fecha = (TextView) mView.findViewById(R.id.q1_fecha);
			q1_fecha.setText(getFormatoFecha(mGranPremio.getQuality1().getFechaInicio()));
			TextView l3_fecha = (TextView) mView.findViewById(R.id.l3_fecha);
			l3_fecha.setText(getFormatoFecha(mGranPremio.getLibres3().getFechaInicio()));
			TextView l2_fecha = (TextView) mView.findViewById(R.id.l2_fecha);
			l2_fecha.setText(getFormatoFecha(mGranPremio.getLibres2().getFechaInicio()));
			TextView l1_fecha = (TextView) mView.findViewById(R.id.l1_fecha);
			l1_fecha.setText(getFormatoFecha(mGranPremio.getLibres1().getFechaInicio()));
			
			TextView carrera_hora = (TextView) mView.findViewById(R.id.carrera_hora);
			carrera_hora.setText(getFormatoHora(mGranPremio.getCarrera().getFechaInicio()));
			TextView parrilla_hora = (TextView) mView.findViewById(R.id.parrilla_hora);
			parrilla_hora.setText(getFormatoHora(mGranPremio.getParrilla().getFechaInicio()));
			TextView q3_hora = (TextView) mView.findViewById(R.id.q3_hora);
			q3_hora.setText(getFormatoHora(mGranPremio.getQuality3().getFechaInicio()));
			TextView q2_hora = (TextView) mView.findViewById(R.id.q2_hora);
			q2_hora.setText(getFormatoHora(mGranPremio.getQuality2().getFechaInicio()));
			TextView q1_hora = (TextView) mView.findViewById(R.id.q1_hora);
			q1_hora.setText(getFormatoHora(mGranPremio.getQuality1().getFechaInicio()));
			TextView l3_hora = (TextView) mView.findViewById(R.id.l3_hora);
			l3_hora.setText(getFormatoHora(mGranPremio.getLibres3().getFechaInicio()));
			TextView l2_hora = (TextView) mView.findViewById(R.id.l2_hora);
			l2_hora.setText(getFormatoHora(mGranPremio.getLibres2().getFechaInicio()));
			TextView l1_hora = (TextView) mView.findViewById(R.id.l1_hora);
			l1_hora.setText(getFormatoHora(mGranPremio.getLibres1().getFechaInicio()));
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		

	}
	
	/**
	 * Day as two digits plus the full Spanish month name in the device's default time zone, so a
	 * date of 7 March prints "07 marzo"; a null date returns the empty string.
	 */
	public String getFormatoFecha(Date date) {
		String strDate = "";
		try {

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd MMMM", new Locale("es", "ES"));

			if (date != null) {
				strDate = "" + simpleDateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strDate;
	}
	
	/**
	 * HH is the 24-hour clock with zero padding, so 2:05 in the afternoon prints "14:05"; a null
	 * date returns the empty string.
	 */
	public String getFormatoHora(Date date) {
		String strHora = "";
		try {

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"HH:mm", new Locale("es", "ES"));

			if (date != null) {
				strHora = "" + simpleDateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strHora;
	}
	
	/**
	 * The switch adds the session label, its classification and its comments; for example, tapping
	 * row_q2 sends "QUALITY 2" with getQuality2()'s data. The default case leaves only the section
	 * data, though only rows registered in initRows can reach this method.
	 */
	@Override
	public void onClick(View v){
		
		Bundle bundle = new Bundle();
		bundle.putString("id_seccion", mIdSeccion);
		bundle.putString("nombre_seccion", mNombreSeccion);
		
		switch (v.getId()) {
		case R.id.row_carrera:
			bundle.putString("nombre_sesion", "CARRERA");
			bundle.putSerializable("clasificacion",mGranPremio.getCarrera().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getCarrera().getComentarios());
			break;
		case R.id.row_parrilla:
			bundle.putString("nombre_sesion", "PARRILLA");
			bundle.putSerializable("clasificacion",mGranPremio.getParrilla().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getParrilla().getComentarios());
			break;
		case R.id.row_q3:
			bundle.putString("nombre_sesion", "QUALITY 3");
			bundle.putSerializable("clasificacion",mGranPremio.getQuality3().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getQuality3().getComentarios());
			break;
		case R.id.row_q2:
			bundle.putString("nombre_sesion", "QUALITY 2");
			bundle.putSerializable("clasificacion",mGranPremio.getQuality2().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getQuality2().getComentarios());
			break;
		case R.id.row_q1:
			bundle.putString("nombre_sesion", "QUALITY 1");
			bundle.putSerializable("clasificacion",mGranPremio.getQuality1().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getQuality1().getComentarios());
			break;
		case R.id.row_l3:
			bundle.putString("nombre_sesion", "LIBRES 3");
			bundle.putSerializable("clasificacion",mGranPremio.getLibres3().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getLibres3().getComentarios());
			break;
		case R.id.row_l2:
			bundle.putString("nombre_sesion", "LIBRES 2");
			bundle.putSerializable("clasificacion",mGranPremio.getLibres2().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getLibres2().getComentarios());
			break;
		case R.id.row_l1:
			bundle.putString("nombre_sesion", "LIBRES 1");
			bundle.putSerializable("clasificacion",mGranPremio.getLibres1().getClasificacion());
			bundle.putString("comentarios",mGranPremio.getLibres1().getComentarios());
			break;
			
		default:
			break;
		}
		
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		Fragment fragment = new SesionFragment();
		// Added after the switch so every case passes the Grand Prix title along with its session.
		bundle.putString("nombre_gp", mGranPremio.getTitle());
		fragment.setArguments(bundle);		
		// The child fragment manager places SesionFragment in this fragment's own R.id.list,
		// replacing whatever was shown there before.
		transaction.replace(R.id.list, fragment);
		transaction.commit();
	}
	
}
