/*
 * Turns an XML export of race events into a list of GPremio objects. Each event carries its own
 * text facts, several named sessions, a list of further sessions, and per-driver classification
 * rows inside every session. The constructor only stores the context, source and key. parse()
 * builds an android.sax element tree, picks one top-level container by mode, wires start, end and
 * text listeners, then runs Xml.parse over the text from the inherited getStringToParser. The
 * listeners share mutable fields and rely on SAX order: a start listener creates an object, child
 * text listeners fill it, and the end listener attaches it to its parent.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.calendario.Clasificacion;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.model.calendario.Sesion;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Parser bound to one source, key and mode. Call parse() first, then read the result with
 * getListaGPremios(). Each run that reaches the root element starts a new list, so the instance
 * only ever holds the events from its latest run.
 */
public class GPremiosParser extends AbstractParser {

	/**
	 * Event currently being filled. It is replaced at each evento start and appended to the result
	 * list at that evento's end, so every event-level text listener and every session end listener
	 * writes into whichever event is open.
	 */
	private GPremio mGranPremio;
	/**
	 * Session currently being filled. One field serves carrera, parrilla, the Quality and Libres
	 * blocks and each sesion entry. This works because those elements are siblings under evento or
	 * sesiones, never nested in one another, so each one closes before the next one's start
	 * listener overwrites the field.
	 */
	private Sesion mSesion;
	/**
	 * Classification row for the piloto element now open. It is created at that element's start
	 * and appended to mListaClasificacion at its end, so text listeners for posicion, dorsal and
	 * the rest always write into the row being read.
	 */
	private Clasificacion mClasificacion;
	/**
	 * Collects the sesion entries of the current sesiones block. A new list is made at each
	 * sesiones start and handed to the open event at its end, so entries from two events never
	 * share a list.
	 */
	private ArrayList<Sesion> mListaSesiones;
	/**
	 * Rows of the classification being read. A fresh list is created at every clasificacion start,
	 * whatever session it sits in, so rows from one session cannot leak into another. At the
	 * clasificacion end the list is handed to mSesion.
	 */
	private ArrayList<Clasificacion> mListaClasificacion;
	/**
	 * Handed to getStringToParser with the URL and key when parse() runs; it has no other use in
	 * this class.
	 */
	private Context mContext = null;
	/**
	 * Result of parse(). It stays null until the root element's start fires, so a failed fetch, or
	 * a document whose root has a different name, leaves getListaGPremios() returning null.
	 */
	private ArrayList<GPremio> mListaGPremios;
	/**
	 * Source location, forwarded unchanged to getStringToParser.
	 */
	private String mUrl;
	/**
	 * Forwarded unchanged to getStringToParser along with the URL.
	 */
	private String mClave;
	/**
	 * One of the PARSER_MODE values; it decides which container under the root is read.
	 */
	private int mMode;
	
	/**
	 * Only stores its arguments; nothing is fetched or parsed until parse() is called.
	 */
	public GPremiosParser(Context pContext, String pUrl, String pClave, int pMode){
		this.mContext = pContext;
		this.mUrl = pUrl;
		this.mClave = pClave;
		this.mMode = pMode;
	}
	
	/**
	 * Registers the whole listener tree before any input is read, because android.sax only
	 * dispatches events to elements already reachable from the root's content handler. Any
	 * exception from fetching or parsing is printed and swallowed, so callers see failure only in
	 * the list left behind: null if the root never started, or only the events whose evento end
	 * was reached before the error.
	 */
	@Override
	public void parse() {
		// Root element; input whose document element has a different name matches nothing, and no
		// listener below ever fires.
		RootElement lRoot = new RootElement(XML.EXPORTACION);
		
		// The list is created here at root start, not in the constructor, so each run begins empty
		// and drops the events of any earlier run on this instance.
		lRoot.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaGPremios = new ArrayList<GPremio>();
			}
		});
		
		// Default container, kept when mMode matches none of the four cases below, so an unknown
		// mode value reads the calendario block.
		Element lCalendario = lRoot.getChild(XML.CALENDARIO);
		
		// Only the container chosen here gets child registrations. Containers that are left
		// unregistered under the root are skipped with all their contents. For example, mode 2
		// (LIVE_GP) reads only the lastgp block, even if the same document also carries a
		// calendario block.
		switch (mMode) {
		case PARSER_MODE.GP:
			lCalendario = lRoot.getChild(XML.CALENDARIO);
			break;
		case PARSER_MODE.TEST:
			lCalendario = lRoot.getChild(XML.TEST);
			break;
		case PARSER_MODE.LIVE_GP:
			lCalendario = lRoot.getChild(XML.LIVE);
			break;
		case PARSER_MODE.LIVE_TEST:
			lCalendario = lRoot.getChild(XML.LIVE_TEST);
			break;
		}
		
		// Every evento directly inside the chosen container becomes one GPremio, and events appear
		// in the result in document order.
		Element lEvento = lCalendario.getChild(XML.EVENTO);
		// A new GPremio at each evento start means fields set on one event never carry into the
		// next, even when the next event lacks some elements.
		lEvento.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mGranPremio = new GPremio();
			}
		});
		// The event joins the list only when its closing tag is reached. An evento cut short by a
		// parse error is never added, although earlier complete events stay in the list.
		lEvento.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaGPremios.add(mGranPremio);
			}
		});
		
		// This and the following text listeners copy the element's full body text, unchanged, into
		// the matching event field. An element missing from the input leaves that field at
		// whatever a new GPremio starts with.
		Element lTitulo = lEvento.getChild(XML.TITLE);
		lTitulo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setTitle(pBody);
			}
		});
		
		// Copied as raw text with no check on its form.
		Element lLink = lEvento.getChild(XML.LINK);
		lLink.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setLink(pBody);
			}
		});
		
		// The four image fields below are separate elements, each read only as a direct child of
		// evento.
		Element lImagenOriginal = lEvento.getChild(XML.IMAGEN_ORIGINAL);
		lImagenOriginal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setImagenOriginal(pBody);
			}
		});
		
		Element lImagen = lEvento.getChild(XML.IMAGEN);
		lImagen.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setImagen(pBody);
			}
		});
		
		Element lImagenIphone = lEvento.getChild(XML.IMAGEN_IPHONE);
		lImagenIphone.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setImagenIphone(pBody);
			}
		});

		Element lImagenIphoneX2 = lEvento.getChild(XML.IMAGEN_IPHONE_X2);
		lImagenIphoneX2.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setImagenIphoneX2(pBody);
			}
		});
		
		// Event start and end times. They are registered on evento only, so the fechainicio and
		// fechafin inside sessions reach these listeners only through their own separate
		// registrations further down, never this one.
		Element lFechaInicio = lEvento.getChild(XML.FECHA_INICIO);
		lFechaInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setFechaInicio(pBody);
			}
		});
		
		Element lFechaFin = lEvento.getChild(XML.FECHA_FIN);
		lFechaFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setFechaFin(pBody);
			}
		});
		
		// Flag fields are raw text, the same as the image fields.
		Element lBanderaOriginal = lEvento.getChild(XML.BANDERA_ORIGINAL);
		lBanderaOriginal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setBanderaOriginal(pBody);
			}
		});
		
		Element lBandera = lEvento.getChild(XML.BANDERA);
		lBandera.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setBandera(pBody);
			}
		});
		
		Element lCiudad = lEvento.getChild(XML.CIUDAD);
		lCiudad.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setCiudad(pBody);
			}
		});
		
		Element lPais = lEvento.getChild(XML.PAIS);
		lPais.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setPais(pBody);
			}
		});
		
		// Values that look numeric, such as km, curvas and vueltas, are passed on as raw strings;
		// no number conversion is done here, so bad input cannot fail at this point.
		Element lKm = lEvento.getChild(XML.KM);
		lKm.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setKm(pBody);
			}
		});
		
		Element lCurvas = lEvento.getChild(XML.CURVAS);
		lCurvas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setCurvas(pBody);
			}
		});
		
		// This vueltas registration is the event-level one. The vueltas inside each classification
		// row is a separate element path with its own listener.
		Element lVueltas = lEvento.getChild(XML.VUELTAS);
		lVueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setVueltas(pBody);
			}
		});
		
		Element lGpOrganizados = lEvento.getChild(XML.GP_ORGANIZADOS);
		lGpOrganizados.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setGpOrganizados(pBody);
			}
		});
		
		// Four record groups follow (pole, vuelta, ultima and ultima pole), each read from its own
		// piloto, tiempo, año and equipo elements under evento. Every value is copied as raw text.
		Element lRecordPolePiloto = lEvento.getChild(XML.RECORD_POLE_PILOTO);
		lRecordPolePiloto.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordPolePiloto(pBody);
			}
		});
		
		Element lRecordPoleTiempo = lEvento.getChild(XML.RECORD_POLE_TIEMPO);
		lRecordPoleTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordPoleTiempo(pBody);
			}
		});
		
		Element lRecordPoleAño = lEvento.getChild(XML.RECORD_POLE_ANO);
		lRecordPoleAño.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordPoleAno(pBody);
			}
		});
		
		Element lRecordPoleEquipo = lEvento.getChild(XML.RECORD_POLE_EQUIPO);
		lRecordPoleEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordPoleEquipo(pBody);
			}
		});
		
		// Vuelta record group; same pattern as the pole group above.
		Element lRecordVueltaPiloto = lEvento.getChild(XML.RECORD_VUELTA_PILOTO);
		lRecordVueltaPiloto.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordVueltaPiloto(pBody);
			}
		});
		
		Element lRecordVueltaTiempo = lEvento.getChild(XML.RECORD_VUELTA_TIEMPO);
		lRecordVueltaTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordVueltaTiempo(pBody);
			}
		});
		
		Element lRecordVueltaAño = lEvento.getChild(XML.RECORD_VUELTA_ANO);
		lRecordVueltaAño.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordVueltaAno(pBody);
			}
		});
		
		Element lRecordVueltaEquipo = lEvento.getChild(XML.RECORD_VUELTA_EQUIPO);
		lRecordVueltaEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordVueltaEquipo(pBody);
			}
		});
		
		// Ultima record group; its element names share a prefix with the ultima pole group below,
		// but each name is matched exactly, so the two never mix.
		Element lRecordUltimaPiloto = lEvento.getChild(XML.RECORD_ULTIMA_PILOTO);
		lRecordUltimaPiloto.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaPiloto(pBody);
			}
		});
		
		Element lRecordUltimaTiempo = lEvento.getChild(XML.RECORD_ULTIMA_TIEMPO);
		lRecordUltimaTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaTiempo(pBody);
			}
		});
		
		Element lRecordUltimaAño = lEvento.getChild(XML.RECORD_ULTIMA_ANO);
		lRecordUltimaAño.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaAno(pBody);
			}
		});
		
		Element lRecordUltimaEquipo = lEvento.getChild(XML.RECORD_ULTIMA_EQUIPO);
		lRecordUltimaEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaEquipo(pBody);
			}
		});
		
		// Ultima pole record group, the last of the event-level text fields.
		Element lRecordUltimaPolePiloto = lEvento.getChild(XML.RECORD_ULTIMA_POLE_PILOTO);
		lRecordUltimaPolePiloto.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaPolePiloto(pBody);
			}
		});
		
		Element lRecordUltimaPoleTiempo = lEvento.getChild(XML.RECORD_ULTIMA_POLE_TIEMPO);
		lRecordUltimaPoleTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaPoleTiempo(pBody);
			}
		});
		
		Element lRecordUltimaPoleAño = lEvento.getChild(XML.RECORD_ULTIMA_POLE_ANO);
		lRecordUltimaPoleAño.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaPoleAno(pBody);
			}
		});
		
		Element lRecordUltimaPoleEquipo = lEvento.getChild(XML.RECORD_ULTIMA_POLE_EQUIPO);
		lRecordUltimaPoleEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mGranPremio.setRecordUltimaPoleEquipo(pBody);
			}
		});
		
		// The carrera block is read as one Sesion: its start puts a new Sesion in mSesion, the
		// nested listeners fill it, and its end passes it to setCarrera. If an evento has no
		// carrera, the setter is never called for that event. If it has two, setCarrera runs twice
		// and is called last with the later session.
		Element lCarrera = lEvento.getChild(XML.CARRERA);
		lCarrera.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lCarrera.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setCarrera(mSesion);
			}
		});
		
		// Start and end times are matched only as direct children of carrera. android.sax tells
		// elements apart by their full path, so the event-level fechainicio listener does not fire
		// here.
		Element lCarreraFInicio = lCarrera.getChild(XML.FECHA_INICIO);
		lCarreraFInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lCarreraFFin = lCarrera.getChild(XML.FECHA_FIN);
		lCarreraFFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// A new list at each clasificacion start. At its end the list, which is empty when no
		// piloto rows appeared, becomes this session's classification.
		Element lCarreraClasificacion = lCarrera.getChild(XML.CLASIFICACION);
		lCarreraClasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		lCarreraClasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Within carrera, comentarios and incidentes sit inside clasificacion, yet their text is
		// stored on the session itself, not on the list or on any row.
		Element lCarreraComentarios = lCarreraClasificacion.getChild(XML.COMENTARIOS);
		lCarreraComentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// carrera is the only named session that reads incidentes; the other named blocks register
		// just comentarios under their clasificacion.
		Element lCarreraIncidentes = lCarreraClasificacion.getChild(XML.INCIDENTES);
		lCarreraIncidentes.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setIncidentes(pBody);
			}
		});
		
		// Each piloto directly under clasificacion is one row: its start makes a new Clasificacion
		// and its end appends it. Rows therefore keep document order, and repeated entries are all
		// kept.
		Element lCarreraPiloto = lCarreraClasificacion.getChild(XML.PILOTO);
		lCarreraPiloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		// Appending at the end, not the start, ensures the row already holds all its child fields
		// when it enters the list.
		lCarreraPiloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		// The row fields below are direct children of the row-level piloto and are copied as raw
		// text.
		Element lCarreraPosicion = lCarreraPiloto.getChild(XML.POSICION);
		lCarreraPosicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// A second piloto nested inside the row element carries the driver text. The outer piloto
		// has no text listener, so only this inner element's body reaches setPiloto. For example,
		// clasificacion/piloto/piloto holding a name sets that name, while text placed straight in
		// the outer piloto is dropped.
		Element lCarreraNombre = lCarreraPiloto.getChild(XML.PILOTO);
		lCarreraNombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		// dorsal, tiempo, equipo and the other row fields each set one string on the open row.
		Element lCarreraDorsal = lCarreraPiloto.getChild(XML.DORSAL);
		lCarreraDorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lCarreraTiempo = lCarreraPiloto.getChild(XML.TIEMPO);
		lCarreraTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lCarreraEquipo = lCarreraPiloto.getChild(XML.EQUIPO);
		lCarreraEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lCarreraChasis = lCarreraPiloto.getChild(XML.CHASIS);
		lCarreraChasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lCarreraMotor = lCarreraPiloto.getChild(XML.MOTOR);
		lCarreraMotor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		// puntos, vueltas and grid stay raw text; no totals or ordering are worked out here.
		Element lCarreraPuntos = lCarreraPiloto.getChild(XML.PUNTOS);
		lCarreraPuntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lCarreraVueltas = lCarreraPiloto.getChild(XML.VUELTAS);
		lCarreraVueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		// Last row field for carrera. The row's position in the list comes from document order,
		// not from this value or from posicion.
		Element lCarreraGrid = lCarreraPiloto.getChild(XML.GRID);
		lCarreraGrid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// parrilla follows the carrera layout with its own registration at every level, because
		// android.sax listeners are tied to one element path. Its end passes mSesion to
		// setParrilla.
		Element lParrilla = lEvento.getChild(XML.PARRILLA);
		lParrilla.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lParrilla.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setParrilla(mSesion);
			}
		});
		
		// Matched only as direct children of parrilla.
		Element lParrillaFInicio = lParrilla.getChild(XML.FECHA_INICIO);
		lParrillaFInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lParrillaFFin = lParrilla.getChild(XML.FECHA_FIN);
		lParrillaFFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// Fresh list per parrilla clasificacion, handed to mSesion when the element closes.
		Element lParrillaClasificacion = lParrilla.getChild(XML.CLASIFICACION);
		lParrillaClasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		lParrillaClasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Only comentarios is registered under this clasificacion; an incidentes element here has
		// no listener and is ignored.
		Element lParrillaComentarios = lParrillaClasificacion.getChild(XML.COMENTARIOS);
		lParrillaComentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// Row element for the parrilla classification; same create-at-start, append-at-end rule as
		// in carrera.
		Element lParrillaPiloto = lParrillaClasificacion.getChild(XML.PILOTO);
		lParrillaPiloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lParrillaPiloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		// Row text fields below mirror the carrera ones, each copied as-is into the open row.
		Element lParrillaPosicion = lParrillaPiloto.getChild(XML.POSICION);
		lParrillaPosicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto carrying the driver text, as in carrera.
		Element lParrillaNombre = lParrillaPiloto.getChild(XML.PILOTO);
		lParrillaNombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lParrillaDorsal = lParrillaPiloto.getChild(XML.DORSAL);
		lParrillaDorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lParrillaTiempo = lParrillaPiloto.getChild(XML.TIEMPO);
		lParrillaTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lParrillaEquipo = lParrillaPiloto.getChild(XML.EQUIPO);
		lParrillaEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lParrillaChasis = lParrillaPiloto.getChild(XML.CHASIS);
		lParrillaChasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lParrillaMotor = lParrillaPiloto.getChild(XML.MOTOR);
		lParrillaMotor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lParrillaPuntos = lParrillaPiloto.getChild(XML.PUNTOS);
		lParrillaPuntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lParrillaVueltas = lParrillaPiloto.getChild(XML.VUELTAS);
		lParrillaVueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		// grid is copied like any other text field.
		Element lParrillaGrid = lParrillaPiloto.getChild(XML.GRID);
		lParrillaGrid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// The Quality3, Quality2 and Quality1 blocks repeat the parrilla layout. Each ends in its
		// own setter, so the three sessions stay apart even though they pass through the same
		// mSesion field. Their element names begin with a capital letter and must match exactly.
		Element lQuality3 = lEvento.getChild(XML.QUALITY3);
		lQuality3.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lQuality3.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setQuality3(mSesion);
			}
		});
		
		// Session times for Quality3, read only as direct children of that element.
		Element lQuality3FInicio = lQuality3.getChild(XML.FECHA_INICIO);
		lQuality3FInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lQuality3FFin = lQuality3.getChild(XML.FECHA_FIN);
		lQuality3FFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// New row list at the start of this clasificacion, handed to mSesion at its end.
		Element lQuality3Clasificacion = lQuality3.getChild(XML.CLASIFICACION);
		lQuality3Clasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lQuality3Clasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Stored on the session, not on a row, as in the other named blocks.
		Element lQuality3Comentarios = lQuality3Clasificacion.getChild(XML.COMENTARIOS);
		lQuality3Comentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// One Clasificacion per row element, appended when it closes.
		Element lQuality3Piloto = lQuality3Clasificacion.getChild(XML.PILOTO);
		lQuality3Piloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lQuality3Piloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lQuality3Posicion = lQuality3Piloto.getChild(XML.POSICION);
		lQuality3Posicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto holding the driver text for a Quality3 row.
		Element lQuality3Nombre = lQuality3Piloto.getChild(XML.PILOTO);
		lQuality3Nombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lQuality3Dorsal = lQuality3Piloto.getChild(XML.DORSAL);
		lQuality3Dorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lQuality3Tiempo = lQuality3Piloto.getChild(XML.TIEMPO);
		lQuality3Tiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lQuality3Equipo = lQuality3Piloto.getChild(XML.EQUIPO);
		lQuality3Equipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lQuality3Chasis = lQuality3Piloto.getChild(XML.CHASIS);
		lQuality3Chasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lQuality3Motor = lQuality3Piloto.getChild(XML.MOTOR);
		lQuality3Motor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lQuality3Puntos = lQuality3Piloto.getChild(XML.PUNTOS);
		lQuality3Puntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lQuality3Vueltas = lQuality3Piloto.getChild(XML.VUELTAS);
		lQuality3Vueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		Element lQuality3Grid = lQuality3Piloto.getChild(XML.GRID);
		lQuality3Grid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// Same layout as Quality3; the end listener passes the session to setQuality2.
		Element lQuality2 = lEvento.getChild(XML.QUALITY2);
		lQuality2.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lQuality2.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setQuality2(mSesion);
			}
		});
		
		// Times for Quality2 only; they do not touch the Quality3 or Quality1 sessions, which are
		// separate objects.
		Element lQuality2FInicio = lQuality2.getChild(XML.FECHA_INICIO);
		lQuality2FInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lQuality2FFin = lQuality2.getChild(XML.FECHA_FIN);
		lQuality2FFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// A fresh list per clasificacion keeps Quality2 rows apart from any rows read earlier in
		// the same event.
		Element lQuality2Clasificacion = lQuality2.getChild(XML.CLASIFICACION);
		lQuality2Clasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lQuality2Clasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Session-level comment text for Quality2.
		Element lQuality2Comentarios = lQuality2Clasificacion.getChild(XML.COMENTARIOS);
		lQuality2Comentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// Row element; start creates the row and end appends it in document order.
		Element lQuality2Piloto = lQuality2Clasificacion.getChild(XML.PILOTO);
		lQuality2Piloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lQuality2Piloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lQuality2Posicion = lQuality2Piloto.getChild(XML.POSICION);
		lQuality2Posicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto for the driver text.
		Element lQuality2Nombre = lQuality2Piloto.getChild(XML.PILOTO);
		lQuality2Nombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lQuality2Dorsal = lQuality2Piloto.getChild(XML.DORSAL);
		lQuality2Dorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lQuality2Tiempo = lQuality2Piloto.getChild(XML.TIEMPO);
		lQuality2Tiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lQuality2Equipo = lQuality2Piloto.getChild(XML.EQUIPO);
		lQuality2Equipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lQuality2Chasis = lQuality2Piloto.getChild(XML.CHASIS);
		lQuality2Chasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lQuality2Motor = lQuality2Piloto.getChild(XML.MOTOR);
		lQuality2Motor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lQuality2Puntos = lQuality2Piloto.getChild(XML.PUNTOS);
		lQuality2Puntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lQuality2Vueltas = lQuality2Piloto.getChild(XML.VUELTAS);
		lQuality2Vueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		Element lQuality2Grid = lQuality2Piloto.getChild(XML.GRID);
		lQuality2Grid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// Same layout again, ending in setQuality1.
		Element lQuality1 = lEvento.getChild(XML.QUALITY1);
		lQuality1.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lQuality1.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setQuality1(mSesion);
			}
		});
		
		// Quality1 session times.
		Element lQuality1FInicio = lQuality1.getChild(XML.FECHA_INICIO);
		lQuality1FInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lQuality1FFin = lQuality1.getChild(XML.FECHA_FIN);
		lQuality1FFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// New list per clasificacion for Quality1.
		Element lQuality1Clasificacion = lQuality1.getChild(XML.CLASIFICACION);
		lQuality1Clasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lQuality1Clasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Comment text stored on the Quality1 session.
		Element lQuality1Comentarios = lQuality1Clasificacion.getChild(XML.COMENTARIOS);
		lQuality1Comentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// Quality1 row element; create at start, append at end.
		Element lQuality1Piloto = lQuality1Clasificacion.getChild(XML.PILOTO);
		lQuality1Piloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lQuality1Piloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lQuality1Posicion = lQuality1Piloto.getChild(XML.POSICION);
		lQuality1Posicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto for the driver text.
		Element lQuality1Nombre = lQuality1Piloto.getChild(XML.PILOTO);
		lQuality1Nombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lQuality1Dorsal = lQuality1Piloto.getChild(XML.DORSAL);
		lQuality1Dorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lQuality1Tiempo = lQuality1Piloto.getChild(XML.TIEMPO);
		lQuality1Tiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lQuality1Equipo = lQuality1Piloto.getChild(XML.EQUIPO);
		lQuality1Equipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lQuality1Chasis = lQuality1Piloto.getChild(XML.CHASIS);
		lQuality1Chasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lQuality1Motor = lQuality1Piloto.getChild(XML.MOTOR);
		lQuality1Motor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lQuality1Puntos = lQuality1Piloto.getChild(XML.PUNTOS);
		lQuality1Puntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lQuality1Vueltas = lQuality1Piloto.getChild(XML.VUELTAS);
		lQuality1Vueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		Element lQuality1Grid = lQuality1Piloto.getChild(XML.GRID);
		lQuality1Grid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// The Libres3, Libres2 and Libres1 blocks use the same layout as the Quality blocks and
		// end in setLibres3, setLibres2 and setLibres1.
		Element lLibres3 = lEvento.getChild(XML.LIBRES3);
		lLibres3.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lLibres3.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setLibres3(mSesion);
			}
		});
		
		// Libres3 session times.
		Element lLibres3FInicio = lLibres3.getChild(XML.FECHA_INICIO);
		lLibres3FInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lLibres3FFin = lLibres3.getChild(XML.FECHA_FIN);
		lLibres3FFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// A new list per clasificacion; it becomes the Libres3 classification at its end.
		Element lLibres3Clasificacion = lLibres3.getChild(XML.CLASIFICACION);
		lLibres3Clasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lLibres3Clasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Comment text stored on the Libres3 session.
		Element lLibres3Comentarios = lLibres3Clasificacion.getChild(XML.COMENTARIOS);
		lLibres3Comentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// Libres3 row element; create at start, append at end.
		Element lLibres3Piloto = lLibres3Clasificacion.getChild(XML.PILOTO);
		lLibres3Piloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lLibres3Piloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lLibres3Posicion = lLibres3Piloto.getChild(XML.POSICION);
		lLibres3Posicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto for the driver text.
		Element lLibres3Nombre = lLibres3Piloto.getChild(XML.PILOTO);
		lLibres3Nombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lLibres3Dorsal = lLibres3Piloto.getChild(XML.DORSAL);
		lLibres3Dorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lLibres3Tiempo = lLibres3Piloto.getChild(XML.TIEMPO);
		lLibres3Tiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lLibres3Equipo = lLibres3Piloto.getChild(XML.EQUIPO);
		lLibres3Equipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lLibres3Chasis = lLibres3Piloto.getChild(XML.CHASIS);
		lLibres3Chasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lLibres3Motor = lLibres3Piloto.getChild(XML.MOTOR);
		lLibres3Motor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lLibres3Puntos = lLibres3Piloto.getChild(XML.PUNTOS);
		lLibres3Puntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lLibres3Vueltas = lLibres3Piloto.getChild(XML.VUELTAS);
		lLibres3Vueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		Element lLibres3Grid = lLibres3Piloto.getChild(XML.GRID);
		lLibres3Grid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// Libres2 block, same pattern; its end calls setLibres2.
		Element lLibres2 = lEvento.getChild(XML.LIBRES2);
		lLibres2.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lLibres2.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setLibres2(mSesion);
			}
		});
		
		// Libres2 session times.
		Element lLibres2FInicio = lLibres2.getChild(XML.FECHA_INICIO);
		lLibres2FInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lLibres2FFin = lLibres2.getChild(XML.FECHA_FIN);
		lLibres2FFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// New list for the Libres2 classification.
		Element lLibres2Clasificacion = lLibres2.getChild(XML.CLASIFICACION);
		lLibres2Clasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lLibres2Clasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Comment text stored on the Libres2 session.
		Element lLibres2Comentarios = lLibres2Clasificacion.getChild(XML.COMENTARIOS);
		lLibres2Comentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// Libres2 row element; create at start, append at end.
		Element lLibres2Piloto = lLibres2Clasificacion.getChild(XML.PILOTO);
		lLibres2Piloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lLibres2Piloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lLibres2Posicion = lLibres2Piloto.getChild(XML.POSICION);
		lLibres2Posicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto for the driver text.
		Element lLibres2Nombre = lLibres2Piloto.getChild(XML.PILOTO);
		lLibres2Nombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lLibres2Dorsal = lLibres2Piloto.getChild(XML.DORSAL);
		lLibres2Dorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lLibres2Tiempo = lLibres2Piloto.getChild(XML.TIEMPO);
		lLibres2Tiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lLibres2Equipo = lLibres2Piloto.getChild(XML.EQUIPO);
		lLibres2Equipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lLibres2Chasis = lLibres2Piloto.getChild(XML.CHASIS);
		lLibres2Chasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lLibres2Motor = lLibres2Piloto.getChild(XML.MOTOR);
		lLibres2Motor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lLibres2Puntos = lLibres2Piloto.getChild(XML.PUNTOS);
		lLibres2Puntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lLibres2Vueltas = lLibres2Piloto.getChild(XML.VUELTAS);
		lLibres2Vueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		Element lLibres2Grid = lLibres2Piloto.getChild(XML.GRID);
		lLibres2Grid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// Libres1 block, the last of the named sessions; its end calls setLibres1.
		Element lLibres1 = lEvento.getChild(XML.LIBRES1);
		lLibres1.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		lLibres1.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setLibres1(mSesion);
			}
		});
		
		// Libres1 session times.
		Element lLibres1FInicio = lLibres1.getChild(XML.FECHA_INICIO);
		lLibres1FInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lLibres1FFin = lLibres1.getChild(XML.FECHA_FIN);
		lLibres1FFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// New list for the Libres1 classification.
		Element lLibres1Clasificacion = lLibres1.getChild(XML.CLASIFICACION);
		lLibres1Clasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lLibres1Clasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Comment text stored on the Libres1 session.
		Element lLibres1Comentarios = lLibres1Clasificacion.getChild(XML.COMENTARIOS);
		lLibres1Comentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		// Libres1 row element; create at start, append at end.
		Element lLibres1Piloto = lLibres1Clasificacion.getChild(XML.PILOTO);
		lLibres1Piloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lLibres1Piloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lLibres1Posicion = lLibres1Piloto.getChild(XML.POSICION);
		lLibres1Posicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto for the driver text.
		Element lLibres1Nombre = lLibres1Piloto.getChild(XML.PILOTO);
		lLibres1Nombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lLibres1Dorsal = lLibres1Piloto.getChild(XML.DORSAL);
		lLibres1Dorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lLibres1Tiempo = lLibres1Piloto.getChild(XML.TIEMPO);
		lLibres1Tiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lLibres1Equipo = lLibres1Piloto.getChild(XML.EQUIPO);
		lLibres1Equipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lLibres1Chasis = lLibres1Piloto.getChild(XML.CHASIS);
		lLibres1Chasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lLibres1Motor = lLibres1Piloto.getChild(XML.MOTOR);
		lLibres1Motor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lLibres1Puntos = lLibres1Piloto.getChild(XML.PUNTOS);
		lLibres1Puntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lLibres1Vueltas = lLibres1Piloto.getChild(XML.VUELTAS);
		lLibres1Vueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		Element lLibres1Grid = lLibres1Piloto.getChild(XML.GRID);
		lLibres1Grid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// sesiones holds any number of sesion entries, unlike the one-per-name sessions above. Its
		// list is created at start and attached to the event at end. If an evento has no sesiones
		// element, setSesiones is never called for it, and an empty sesiones gives an empty list.
		Element lSesiones = lEvento.getChild(XML.SESIONES);
		lSesiones.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaSesiones = new ArrayList<Sesion>();
			}
		});
		// Attaching at the end ensures the list already holds every sesion read inside the block.
		lSesiones.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mGranPremio.setSesiones(mListaSesiones);
			}
		});
		
		// Each sesion start puts a new Sesion in the shared mSesion field. No other session
		// element can be open inside sesiones, so nothing else is using that field at this point.
		Element lSesion = lSesiones.getChild(XML.SESION);
		lSesion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mSesion = new Sesion();
			}
		});
		// Entries are appended in document order as each one closes.
		lSesion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaSesiones.add(mSesion);
			}
		});
		
		// Only these list entries read a titulo; the named sessions above are told apart by their
		// setter instead.
		Element lSesionTitulo = lSesion.getChild(XML.TITULO);
		lSesionTitulo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setTitulo(pBody);
			}
		});
		
		Element lSesionFInicio = lSesion.getChild(XML.FECHA_INICIO);
		lSesionFInicio.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaInicio(pBody);
			}
		});
		
		Element lSesionFFin = lSesion.getChild(XML.FECHA_FIN);
		lSesionFFin.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setFechaFin(pBody);
			}
		});
		
		// Here comentarios and incidentes are direct children of sesion, not of its clasificacion
		// as in carrera. If placed inside clasificacion, they would not match this registration.
		Element lSesionComentarios = lSesion.getChild(XML.COMENTARIOS);
		lSesionComentarios.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setComentarios(pBody);
			}
		});
		
		Element lSesionIncidentes = lSesion.getChild(XML.INCIDENTES);
		lSesionIncidentes.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mSesion.setIncidentes(pBody);
			}
		});
		
		// A fresh row list per sesion classification, attached to that sesion when the element
		// closes.
		Element lSesionClasificacion = lSesion.getChild(XML.CLASIFICACION);
		lSesionClasificacion.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mListaClasificacion = new ArrayList<Clasificacion>();
			}
		});
		
		lSesionClasificacion.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mSesion.setClasificacion(mListaClasificacion);
			}
		});
		
		// Row element for a sesion classification; create at start, append at end.
		Element lSesionPiloto = lSesionClasificacion.getChild(XML.PILOTO);
		lSesionPiloto.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes pAttributes) {
				mClasificacion = new Clasificacion();
			}
		});
		lSesionPiloto.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				mListaClasificacion.add(mClasificacion);
			}
		});
		
		Element lSesionPosicion = lSesionPiloto.getChild(XML.POSICION);
		lSesionPosicion.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPosicion(pBody);
			}
		});
		
		// Inner piloto carrying the driver text, as in the named sessions.
		Element lSesionNombre = lSesionPiloto.getChild(XML.PILOTO);
		lSesionNombre.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPiloto(pBody);
			}
		});
		
		Element lSesionDorsal = lSesionPiloto.getChild(XML.DORSAL);
		lSesionDorsal.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setDorsal(pBody);
			}
		});
		
		Element lSesionTiempo = lSesionPiloto.getChild(XML.TIEMPO);
		lSesionTiempo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setTiempo(pBody);
			}
		});
		
		Element lSesionEquipo = lSesionPiloto.getChild(XML.EQUIPO);
		lSesionEquipo.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setEquipo(pBody);
			}
		});
		
		Element lSesionChasis = lSesionPiloto.getChild(XML.CHASIS);
		lSesionChasis.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setChasis(pBody);
			}
		});
		
		Element lSesionMotor = lSesionPiloto.getChild(XML.MOTOR);
		lSesionMotor.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setMotor(pBody);
			}
		});
		
		Element lSesionPuntos = lSesionPiloto.getChild(XML.PUNTOS);
		lSesionPuntos.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setPuntos(pBody);
			}
		});
		
		Element lSesionVueltas = lSesionPiloto.getChild(XML.VUELTAS);
		lSesionVueltas.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setVueltas(pBody);
			}
		});
		
		// Last registration; the tree is complete once this listener is set.
		Element lSesionGrid = lSesionPiloto.getChild(XML.GRID);
		lSesionGrid.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String pBody) {
				mClasificacion.setGrid(pBody);
			}
		});
		
		// Xml.parse runs the listeners on the calling thread, so the list is final when parse()
		// returns or the catch block finishes.
		try{
			// getStringToParser is inherited from AbstractParser and gets the stored context, URL
			// and key. Anything it throws is caught below, together with SAX and parse errors.
			Xml.parse(getStringToParser(this.mContext, this.mUrl, this.mClave), lRoot.getContentHandler());
		}catch(Exception pExcepcion){
			pExcepcion.printStackTrace();
		}
	}
	
	/**
	 * Returns the field itself: null before parse() or after a run whose root never started,
	 * otherwise the events from the latest run.
	 */
	public ArrayList<GPremio> getListaGPremios() {
		return this.mListaGPremios;
	}

	
	/*
	 * Sub interfaces
	 */
	
	private interface XML{
		/**
		 * Element local names, matched exactly and case-sensitively. Several names, such as
		 * fechainicio, clasificacion and piloto, are reused at many depths, and each path gets its
		 * own registration in parse().
		 */
		String EXPORTACION = "Exportacion";
		/**
		 * Container under the root read in GP mode, and the fallback for unknown modes.
		 */
		String CALENDARIO = "calendario";
		/**
		 * Container read in TEST mode.
		 */
		String TEST = "cal_test";
		/**
		 * Container read in LIVE_GP mode.
		 */
		String LIVE = "lastgp";
		/**
		 * Container read in LIVE_TEST mode.
		 */
		String LIVE_TEST = "lasttest";
		String EVENTO = "evento";
		String TITLE = "title";
		String LINK = "link";
		String IMAGEN_ORIGINAL = "imagen_original";
		String IMAGEN = "imagen";
		String IMAGEN_IPHONE = "imagen_iphone";
		String IMAGEN_IPHONE_X2 = "imagen_iphone_x2";
		/**
		 * Reused under evento, under every named session and under each sesion entry.
		 */
		String FECHA_INICIO = "fechainicio";
		String FECHA_FIN = "fechafin";
		String BANDERA_ORIGINAL = "bandera_original";
		String BANDERA = "bandera";
		String CIUDAD = "ciudad";
		String PAIS = "pais";
		String KM = "km";
		String CURVAS = "curvas";
		/**
		 * Used both as an event field and as a row field in every classification.
		 */
		String VUELTAS = "vueltas";
		String GP_ORGANIZADOS = "gp_organizados";
		String RECORD_POLE_PILOTO = "record_pole_piloto";
		String RECORD_POLE_TIEMPO = "record_pole_tiempo";
		String RECORD_POLE_ANO = "record_pole_anyo";
		String RECORD_POLE_EQUIPO = "record_pole_equipo";
		String RECORD_VUELTA_PILOTO = "record_vuelta_piloto";
		String RECORD_VUELTA_TIEMPO = "record_vuelta_tiempo";
		String RECORD_VUELTA_ANO = "record_vuelta_anyo";
		String RECORD_VUELTA_EQUIPO = "record_vuelta_equipo";
		String RECORD_ULTIMA_PILOTO = "record_ultima_piloto";
		String RECORD_ULTIMA_TIEMPO = "record_ultima_tiempo";
		String RECORD_ULTIMA_ANO = "record_ultima_anyo";
		String RECORD_ULTIMA_EQUIPO = "record_ultima_equipo";
		String RECORD_ULTIMA_POLE_PILOTO = "record_ultima_pole_piloto";
		String RECORD_ULTIMA_POLE_TIEMPO = "record_ultima_pole_tiempo";
		String RECORD_ULTIMA_POLE_ANO = "record_ultima_pole_anyo";
		String RECORD_ULTIMA_POLE_EQUIPO = "record_ultima_pole_equipo";
		String CARRERA = "carrera";
		/**
		 * The same name opens the row list in every session kind.
		 */
		String CLASIFICACION = "clasificacion";
		String COMENTARIOS = "comentarios";
		String INCIDENTES = "incidentes";
		/**
		 * Used for two nested levels: the row element and, inside it, the element holding the
		 * driver text.
		 */
		String PILOTO = "piloto";
		String POSICION = "posicion";
		String DORSAL = "dorsal";
		String TIEMPO = "tiempo";
		String EQUIPO = "equipo";
		String CHASIS = "chasis";
		String MOTOR = "motor";
		String PUNTOS = "puntos";
		String GRID = "grid";
		String PARRILLA = "parrilla";
		/**
		 * The Quality and Libres names start with a capital letter, unlike the other names here.
		 */
		String QUALITY3 = "Quality3";
		String QUALITY2 = "Quality2";
		String QUALITY1 = "Quality1";
		String LIBRES3 = "Libres3";
		String LIBRES2 = "Libres2";
		String LIBRES1 = "Libres1";
		/**
		 * Container for the list of sesion entries under an evento.
		 */
		String SESIONES = "sesiones";
		String SESION = "sesion";
		String TITULO = "titulo";
	}
	
	/**
	 * Values for mMode, public so callers can pass them to the constructor. GP reads calendario,
	 * TEST reads cal_test, LIVE_GP reads lastgp, and LIVE_TEST reads lasttest; any other value
	 * falls back to calendario.
	 */
	public interface PARSER_MODE{
		int GP = 0;
		int TEST = 1;
		int LIVE_GP = 2;
		int LIVE_TEST = 3;
	}
}
