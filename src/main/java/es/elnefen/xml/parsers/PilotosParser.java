/*
 * Reads an RSS-shaped XML document into a flat list of Piloto objects, one for each
 * rss/channel/item element. parse() registers android.sax listeners and then runs Xml.parse on the
 * text that the base class's getStringToParser returns for the stored context, url and clave. The
 * channel start listener creates the list, the item start listener creates a Piloto in the shared
 * field mPiloto, each child text listener copies its element's body into one setter, and the item
 * end listener appends the finished Piloto. The result is read afterwards through getListaPilotos.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.clasificacion.Piloto;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class PilotosParser extends AbstractParser {

	/**
	 * Element names looked up by exact path below rss/channel/item; feed elements not listed here
	 * produce no calls.
	 */
	private interface XML {
		String RSS = "rss";

		String CHANNEL = "channel";

		String ITEM = "item";

		String INDICE = "indice";
		String ID = "id";
		String TITLE = "title";
		String LINK = "link";
		String BANDERA = "bandera";
		String DESCRIPTION = "description";
		String NOMBRE = "nombre";
		String NACIMIENTO = "nacimiento";
		String PAIS_NACIMIENTO = "pais_nacimiento";
		String CIUDAD = "ciudad";
		String IMAGEN_APAISADA = "imagen_apaisada";
		String IMAGEN_ORIGINAL = "imagen_original";
		String IMAGEN_TILE = "imagen_tile";
		String IMAGEN = "imagen";
		String IMAGEN_CASCO_ORIGINAL = "imagen_casco_original";
		String IMAGEN_CASCO = "imagen_casco";
		String PESO = "peso";
		String ALTURA = "altura";
		String DORSAL = "dorsal";
		/**
		 * The value spells year as anyo; lookups use this string, not the constant name.
		 */
		String ANO_DEBUT = "anyo_debut";
		String GP_DEBUT = "gp_debut";
		String EQUIPO_DEBUT = "equipo_debut";
		String EQUIPO_DEBUT_ENLACE = "equipo_debut_enlace";
		String IDENTIFICADOR_EQUIPO = "identificador_equipo";
		String EQUIPO = "equipo";
		String EQUIPO_ENLACE = "equipo_enlace";
		String TITULOS = "titulos";
		String GP_DISPUTADOS = "gp_disputados";
		String VICTORIAS = "victorias";
		String VUELTAS_RAPIDAS = "vueltas_rapidas";
		String PUNTOS = "puntos";
		String PUNTOS_TEMPORADA = "puntos_temporada";
		String POLES = "poles";

	}

	/**
	 * Shared between the anonymous listeners: mListaPilotos collects the finished items and
	 * mPiloto is the item currently open.
	 */
	private ArrayList<Piloto> mListaPilotos;
	private Piloto mPiloto;
	/**
	 * Kept only so they can be passed to getStringToParser when parse runs.
	 */
	private Context mContext;
	private String mUrl;
	private String mClave;

	/**
	 * Stores the arguments only; call parse() before reading the list.
	 */
	public PilotosParser(Context context, String url, String clave) {
		this.mContext = context;
		this.mUrl = url;
		this.mClave = clave;
	}

	@Override
	public void parse() {
		RootElement root = new RootElement(XML.RSS);
		Element channel = root.getChild(XML.CHANNEL);

		// Each channel opening starts a new list, so calling parse again discards the drivers
		// collected by an earlier run.
		channel.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				mListaPilotos = new ArrayList<Piloto>();
			}
		});

		Element item = channel.getChild(XML.ITEM);
		// Items are matched only directly under rss/channel; every item gets a fresh Piloto, so
		// fields never leak from one driver to the next.
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				mPiloto = new Piloto();
			}
		});
		// A driver is appended only when its item closes, so a parse interrupted mid-item leaves
		// that item out of the list.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				mListaPilotos.add(mPiloto);
			}
		});

		// Each child listener passes the element's full text straight to one setter. Empty text is
		// passed through as "", unlike the empty checks on driver images in the team parser, and
		// an element that is missing simply leaves its setter uncalled.
		item.getChild(XML.INDICE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setIndice(s);
					}
				});
		item.getChild(XML.ID).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setId(s);
					}
				});
		item.getChild(XML.TITLE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setTitle(s);
					}
				});
		item.getChild(XML.LINK).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setLink(s);
					}
				});
		item.getChild(XML.BANDERA).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setBandera(s);
					}
				});
		item.getChild(XML.DESCRIPTION).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setDescription(s);
					}
				});
		item.getChild(XML.NOMBRE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setNombre(s);
					}
				});
		item.getChild(XML.NACIMIENTO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setNacimiento(s);
					}
				});
		item.getChild(XML.PAIS_NACIMIENTO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setPaisNacimiento(s);
					}
				});
		item.getChild(XML.CIUDAD).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setCiudad(s);
					}
				});
		// The image children (apaisada, original, tile, imagen, casco variants) are independent
		// paths; an image element is stored only if the feed has an element with that exact name.
		item.getChild(XML.IMAGEN_APAISADA).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setImagenApaisada(s);
					}
				});
		item.getChild(XML.IMAGEN_ORIGINAL).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setImagenOriginal(s);
					}
				});
		item.getChild(XML.IMAGEN_TILE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setImagenTile(s);
					}
				});
		item.getChild(XML.IMAGEN).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setImagen(s);
					}
				});
		item.getChild(XML.IMAGEN_CASCO_ORIGINAL).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setImagenCascoOriginal(s);
					}
				});
		item.getChild(XML.IMAGEN_CASCO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setImagenCasco(s);
					}
				});
		// Weight, height, race number and the statistics below are kept as unconverted strings;
		// any numeric parsing is left to code outside this parser.
		item.getChild(XML.PESO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setPeso(s);
					}
				});
		item.getChild(XML.ALTURA).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setAltura(s);
					}
				});
		item.getChild(XML.DORSAL).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setDorsal(s);
					}
				});
		item.getChild(XML.ANO_DEBUT).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setAnyoDebut(s);
					}
				});
		item.getChild(XML.GP_DEBUT).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setGpDebut(s);
					}
				});
		item.getChild(XML.EQUIPO_DEBUT).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setEquipoDebut(s);
					}
				});
		item.getChild(XML.EQUIPO_DEBUT_ENLACE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setEquipoDebutEnlace(s);
					}
				});
		// The team fields are stored as text only; no link to the objects built by the team parser
		// happens here.
		item.getChild(XML.IDENTIFICADOR_EQUIPO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setIdentificadorEquipo(s);
					}
				});
		item.getChild(XML.EQUIPO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setEquipo(s);
					}
				});
		item.getChild(XML.EQUIPO_ENLACE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setEquipoEnlace(s);
					}
				});
		item.getChild(XML.TITULOS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setTitulos(s);
					}
				});
		item.getChild(XML.GP_DISPUTADOS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setGpDisputados(s);
					}
				});
		item.getChild(XML.VICTORIAS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setVictorias(s);
					}
				});
		item.getChild(XML.VUELTAS_RAPIDAS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setVueltasRapidas(s);
					}
				});
		item.getChild(XML.PUNTOS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setPuntos(s);
					}
				});
		item.getChild(XML.PUNTOS_TEMPORADA).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setPuntosTemporada(s);
					}
				});
		item.getChild(XML.POLES).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mPiloto.setPoles(s);
					}
				});

		// Runs synchronously on the calling thread, and the listeners fire in document order
		// during this call.
		try {
			Xml.parse(super.getStringToParser(this.mContext, this.mUrl,
					this.mClave), root.getContentHandler());
		} catch (Exception e) {
			// Errors are only printed. The list keeps the drivers completed before the failure, or
			// stays null if no channel was reached.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until parse() has opened a channel element; afterwards it returns the list
	 * built during the latest parse.
	 */
	public ArrayList<Piloto> getListaPilotos() {
		return this.mListaPilotos;
	}

}
