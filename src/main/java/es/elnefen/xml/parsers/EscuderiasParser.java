/*
 * Reads an RSS-shaped XML document into a list of Escuderia objects, each carrying its own list of
 * PilotoItem entries. parse() first wires android.sax listeners to the element paths
 * rss/channel/escuderia and rss/channel/escuderia/pilotos/item, then feeds the text from the base
 * class's getStringToParser to Xml.parse. The listeners share the fields mListaEscuderias,
 * mEscuderia, mListaPilotos and mPiloto: start listeners create the object for the current
 * element, child text listeners fill it, and end listeners attach it to its parent. Callers read
 * the outcome through getListaEscuderias after parse returns.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.clasificacion.Escuderia;
import es.elnefen.model.clasificacion.PilotoItem;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class EscuderiasParser extends AbstractParser {

	/**
	 * Exact local element names matched by the android.sax paths; changing a value changes which
	 * feed element is read, while unmatched elements are ignored.
	 */
	private interface XML {
		String RSS = "rss";

		String CHANNEL = "channel";

		String ESCUDERIA = "escuderia";

		String PILOTOS = "pilotos";
		String ITEM = "item";

		String INDICE = "indice";
		String ID = "id";
		String TITLE = "title";
		String LINK = "link";
		String DESCRIPTION = "description";
		String NOMBRE = "nombre";
		String CHASIS = "chasis";
		String BANDERA = "bandera";
		String MOTOR = "motor";
		String IMAGEN_ORIGINAL = "imagen_original";
		String IMAGEN = "imagen";
		String SEDE = "sede";
		/**
		 * The constant names differ from the strings they hold (anyo_..., disenyador_jefe), and
		 * matching always follows the string value.
		 */
		String ANO_FUNDADO = "anyo_fundado";
		String ANO_DEBUT = "anyo_debut";
		String GP_DEBUT = "gp_debut";
		String DIRECCION = "direccion";
		String JEFE_EQUIPO = "jefe_equipo";
		String DIRECTOR_TECNICO = "director_tecnico";
		String RESPONSABLE_AERO = "responsable_aero";
		String DISENADOR_JEFE = "disenyador_jefe";
		String TITULOS_MUNDIALES = "titulos_mundiales";
		String GP_DISPUTADOS = "gp_disputados";
		String VICTORIAS = "victorias";
		String POLES = "poles";
		String VUELTAS_RAPIDAS = "vueltas_rapidas";
		String PUNTOS = "puntos";
		String PUNTOS_TEMPORADA = "puntos_temporada";
		String NEUMATICO = "neumatico";

		String IMAGEN_PILOTO = "imagen_piloto";
		String IMAGEN_PILOTO_ORIGINAL = "imagen_piloto_original";

	}

	/**
	 * Parse state shared by the listener callbacks; each holds the object being built at the
	 * current nesting level and is reassigned by the matching start listener.
	 */
	private ArrayList<Escuderia> mListaEscuderias;
	private Escuderia mEscuderia;
	private ArrayList<PilotoItem> mListaPilotos;
	private PilotoItem mPiloto;
	/**
	 * Stored by the constructor and only handed to getStringToParser when parse runs.
	 */
	private Context mContext;
	private String mUrl;
	private String mClave;

	/**
	 * Only stores the arguments; nothing is fetched or parsed until parse() is called.
	 */
	public EscuderiasParser(Context context, String url, String clave) {
		this.mContext = context;
		this.mUrl = url;
		this.mClave = clave;
	}

	@Override
	public void parse() {
		RootElement root = new RootElement(XML.RSS);
		Element channel = root.getChild(XML.CHANNEL);

		// A new result list is created each time a channel element opens, so a second parse call
		// replaces the previous result rather than appending to it.
		channel.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				mListaEscuderias = new ArrayList<Escuderia>();
			}
		});

		Element escuderia = channel.getChild(XML.ESCUDERIA);
		// Matches escuderia only directly under rss/channel; each one gets a fresh Escuderia that
		// the child text listeners below write into.
		escuderia.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				mEscuderia = new Escuderia();
			}
		});
		// The team is added only once its closing tag is reached, after all of its children have
		// been applied.
		escuderia.setEndElementListener(new EndElementListener() {
			public void end() {
				mListaEscuderias.add(mEscuderia);
			}
		});

		Element pilotos = escuderia.getChild(XML.PILOTOS);
		// Every pilotos block starts its own list, so teams never share a driver list. A team with
		// no pilotos element never has setPilotos called.
		pilotos.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				mListaPilotos = new ArrayList<PilotoItem>();
			}
		});
		// Hands the list built for this block to the current team; a second pilotos block in the
		// same team would replace the first.
		pilotos.setEndElementListener(new EndElementListener() {
			public void end() {
				mEscuderia.setPilotos(mListaPilotos);
			}
		});

		// Items are matched only under escuderia/pilotos, so item elements elsewhere in the feed
		// are skipped.
		Element item = pilotos.getChild(XML.ITEM);
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				mPiloto = new PilotoItem();
			}
		});
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				mListaPilotos.add(mPiloto);
			}
		});

		// android.sax matches by full path, so this id under pilotos/item is separate from the
		// team-level id registered further down and fills the driver, not the team.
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
		// Empty text is skipped, so the setter is never called with "" and the PilotoItem keeps
		// whatever value it held before. For example, an empty imagen_piloto_original element
		// leaves that field untouched.
		item.getChild(XML.IMAGEN_PILOTO_ORIGINAL).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						if (!s.equalsIgnoreCase("")) {
							mPiloto.setImagenPilotoOriginal(s);
						}
					}
				});
		item.getChild(XML.IMAGEN_PILOTO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						if (!s.equalsIgnoreCase("")) {
							mPiloto.setImagenPiloto(s);
						}
					}
				});

		// The remaining listeners copy each direct child's text of the current escuderia into the
		// matching setter. Child order inside escuderia does not matter, and a repeated child
		// calls its setter once per occurrence, in document order.
		escuderia.getChild(XML.INDICE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setIndice(s);
					}
				});
		escuderia.getChild(XML.ID).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setId(s);
					}
				});
		escuderia.getChild(XML.TITLE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setTitle(s);
					}
				});
		escuderia.getChild(XML.LINK).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setLink(s);
					}
				});
		escuderia.getChild(XML.DESCRIPTION).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setDescription(s);
					}
				});
		escuderia.getChild(XML.NOMBRE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setNombre(s);
					}
				});
		escuderia.getChild(XML.CHASIS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setChasis(s);
					}
				});
		escuderia.getChild(XML.BANDERA).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setBandera(s);
					}
				});
		escuderia.getChild(XML.MOTOR).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setMotor(s);
					}
				});
		escuderia.getChild(XML.IMAGEN_ORIGINAL).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setImagenOriginal(s);
					}
				});
		escuderia.getChild(XML.IMAGEN).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setImagen(s);
					}
				});
		escuderia.getChild(XML.SEDE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setSede(s);
					}
				});
		// Year, count and point fields are passed on as raw strings; no number parsing or
		// validation happens in this parser.
		escuderia.getChild(XML.ANO_FUNDADO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setAnyoFundado(s);
					}
				});
		escuderia.getChild(XML.ANO_DEBUT).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setAnyoDebut(s);
					}
				});
		escuderia.getChild(XML.GP_DEBUT).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setGpDebut(s);
					}
				});
		escuderia.getChild(XML.DIRECCION).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setDireccion(s);
					}
				});
		escuderia.getChild(XML.JEFE_EQUIPO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setJefeEquipo(s);
					}
				});
		escuderia.getChild(XML.DIRECTOR_TECNICO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setDirectorTecnico(s);
					}
				});
		escuderia.getChild(XML.RESPONSABLE_AERO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setResponsableAero(s);
					}
				});
		escuderia.getChild(XML.DISENADOR_JEFE).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setDisenyadorJefe(s);
					}
				});
		// If one of these elements is absent, its setter is simply not called for that team.
		escuderia.getChild(XML.TITULOS_MUNDIALES).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setTitulosMundiales(s);
					}
				});
		escuderia.getChild(XML.GP_DISPUTADOS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setGpDisputados(s);
					}
				});
		escuderia.getChild(XML.VICTORIAS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setVictorias(s);
					}
				});
		escuderia.getChild(XML.POLES).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setPoles(s);
					}
				});
		escuderia.getChild(XML.VUELTAS_RAPIDAS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setVueltasRapidas(s);
					}
				});
		escuderia.getChild(XML.PUNTOS).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setPuntos(s);
					}
				});
		escuderia.getChild(XML.PUNTOS_TEMPORADA).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setPuntosTemporada(s);
					}
				});
		escuderia.getChild(XML.NEUMATICO).setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String s) {
						mEscuderia.setNeumatico(s);
					}
				});

		// Parsing runs synchronously on the calling thread and fires the listeners above in
		// document order.
		try {
			Xml.parse(super.getStringToParser(this.mContext, this.mUrl,
					this.mClave), root.getContentHandler());
		} catch (Exception e) {
			// Any failure while fetching or parsing is only printed. The list then holds the teams
			// that were completed before the error, or stays null if no channel element was
			// opened.
			e.printStackTrace();
		}
	}

	/**
	 * Returns null before parse() has run or when no channel element was seen; otherwise returns
	 * the list built during the latest parse.
	 */
	public ArrayList<Escuderia> getListaEscuderias() {
		return this.mListaEscuderias;
	}

}
