/*
 * Runs each XML parser on small documents served by a local HttpServer created for each test. Each
 * parser is used the way the screens use it: built with a context, a URL and a storage key, then
 * parse(), then its getters. serve() puts a document under a path and returns its URL; unknown
 * paths answer 404 with no body. Some tests switch the network off to show the fallback to the
 * copy stored in preferences_xml, and the GP test also passes its result to FechasManager.
 */
package es.elnefen.xml.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import es.elnefen.model.calendario.GPremio;
import es.elnefen.model.clasificacion.Escuderia;
import es.elnefen.model.clasificacion.Piloto;
import es.elnefen.model.contacto.Appetecible;
import es.elnefen.model.gplive.Comentario;
import es.elnefen.model.gplive.GPLive;
import es.elnefen.model.rss.Noticia;
import es.elnefen.statics.Datos;
import es.elnefen.utils.FechasManager;
import es.elnefen.xml.InternalStorageHandler;
import es.elnefen.xml.InternalStorageHandlerException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each parser as the screens call it, on small documents served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * Kept as a constant so the stored copy can be compared with the exact document that was
     * served.
     */
    private static final String APPS = "<aplicaciones><app><imagen>http://h/a.png</imagen><titulo>Motos</titulo>"
            + "<appName>es.motos</appName><texto>Todo</texto><tienda>market://details?id=es.motos</tienda></app></aplicaciones>";

    /**
     * Filled by the test thread before parse() and read on the server's thread when a request
     * arrives.
     */
    private final Map<String, String> docs = new HashMap<>();
    private HttpServer server;
    private Context ctx;

    @Before
    public void setUp() throws IOException {
        ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which serve() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String doc = docs.get(ex.getRequestURI().getPath());
            byte[] b = doc == null ? new byte[0] : doc.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so an empty document is sent as a
            // 200 with nothing in it.
            ex.sendResponseHeaders(doc == null ? 404 : 200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops the server at once so each test's port is freed.
        server.stop(0);
    }

    private String serve(String path, String doc) {
        docs.put(path, doc);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void rssParserReadsNoticiasWithImages() {
        // Two Contenido items. The first has a CDATA body, a FotoFullB, an empty FotoFullA and one
        // gallery Imagen. The second has only an id and a title.
        RssParser p = new RssParser(ctx, serve("/rss", "<Exportacion><Contenido><id>n1</id><Tipo>articulo</Tipo>"
                + "<Titulo>Carrera en Espa\u00f1a</Titulo><Texto><![CDATA[<p>Gana \u00c1lex</p>]]></Texto>"
                + "<FotoFullB>b.jpg</FotoFullB><FotoFullA></FotoFullA>"
                + "<Imagen><Titulo>Podio</Titulo><FotoFullM>p.jpg</FotoFullM></Imagen></Contenido>"
                + "<Contenido><id>n2</id><Titulo>Dos</Titulo></Contenido></Exportacion>"), "portada");
        p.parse();
        ArrayList<Noticia> l = p.getListaNoticias();
        assertEquals(2, l.size());
        Noticia n = l.get(0);
        assertEquals("n1", n.getId());
        assertEquals("Carrera en Espa\u00f1a", n.getTitulo());
        assertEquals("<p>Gana \u00c1lex</p>", n.getTexto());
        // With FotoFullA empty, getFotoFull gives the FotoFullB value.
        assertEquals("b.jpg", n.getFotoFull());
        assertEquals("Podio", n.getImagenes().get(0).getTitulo());
        assertEquals("p.jpg", n.getImagenes().get(0).getFotoFull());
        // An item with no Imagen still gets an empty list, not null.
        assertEquals(0, l.get(1).getImagenes().size());
    }

    @Test
    public void gpremiosParserReadsEachModeAndSetsCurrentGp() {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        // The document's dates name Europe/Madrid, so the current GP's times are formatted in that
        // zone to fall one hour before and one hour after now.
        f.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
        long now = System.currentTimeMillis();
        String url = serve("/gp", "<Exportacion><calendario><evento><title>Gran Premio de Australia F1</title>"
                + "<fechainicio>13/03/2026 01:30:00 Europe/Madrid</fechainicio>"
                + "<carrera><clasificacion><comentarios>Sin incidencias</comentarios><piloto><posicion>1</posicion>"
                + "<piloto>A. Uno</piloto><equipo>Equipo A</equipo><tiempo>1:32:10</tiempo><vueltas>58</vueltas>"
                + "</piloto></clasificacion></carrera></evento><evento><title>Gran Premio de China</title></evento></calendario>"
                + "<cal_test><evento><title>Test de Bahrein</title><sesiones><sesion><titulo>D\u00eda 1</titulo>"
                + "<clasificacion><piloto><piloto>B. Dos</piloto></piloto></clasificacion></sesion></sesiones></evento></cal_test>"
                + "<lastgp><evento><title>GP actual</title>"
                + "<fechainicio>" + f.format(new Date(now - 3600000)) + " Europe/Madrid</fechainicio>"
                + "<fechafin>" + f.format(new Date(now + 3600000)) + " Europe/Madrid</fechafin></evento></lastgp>"
                + "<lasttest><evento><title>Test actual</title></evento></lasttest></Exportacion>");

        // The last argument picks the part of the document: 0 reads calendario, 1 cal_test, 2
        // lastgp and 3 lasttest, as the four runs below show.
        GPremiosParser p = new GPremiosParser(ctx, url, "gp", 0);
        p.parse();
        ArrayList<GPremio> gps = p.getListaGPremios();
        assertEquals(2, gps.size());
        GPremio gp = gps.get(0);
        // The trailing " F1" of the title is dropped.
        assertEquals("Gran Premio de Australia", gp.getTitle());
        // The start is read with the zone named in the text and kept as epoch milliseconds.
        assertEquals(1773361800000L, gp.getFechaInicio().getTime());
        assertEquals("Sin incidencias", gp.getCarrera().getComentarios());
        assertEquals("A. Uno", gp.getCarrera().getClasificacion().get(0).getPiloto());
        assertEquals("58", gp.getCarrera().getClasificacion().get(0).getVueltas());

        p = new GPremiosParser(ctx, url, "test", 1);
        p.parse();
        assertEquals("B. Dos", p.getListaGPremios().get(0).getSesiones().get(0).getClasificacion().get(0).getPiloto());

        p = new GPremiosParser(ctx, url, "testactual", 3);
        p.parse();
        assertEquals("Test actual", p.getListaGPremios().get(0).getTitle());

        // As the splash: the current GP and its dates drive the banner and the live tab.
        p = new GPremiosParser(ctx, url, "gpactual", 2);
        p.parse();
        // Cleared first, so the current GP has to come from the parsed list.
        Datos.setGPActual(null);
        FechasManager.setDataBannerGP(p.getListaGPremios());
        assertEquals("GP actual", Datos.getGPActual().getTitle());
        assertTrue(Datos.getGPTexto().contains(" - "));
        assertTrue(FechasManager.isEnFecha());
        // In date but not live: the current GP has no race session running.
        assertFalse(FechasManager.isLive());
    }

    @Test
    public void pilotosAndEscuderiasParsers() {
        // The second item has no dorsal or points and is still added.
        PilotosParser pp = new PilotosParser(ctx, serve("/pilotos", "<rss><channel><item><id>p1</id><title>A. Uno</title>"
                + "<dorsal>7</dorsal><puntos_temporada>25</puntos_temporada></item><item><id>p2</id><title>B. Dos</title>"
                + "</item></channel></rss>"), "pilotos");
        pp.parse();
        ArrayList<Piloto> pilotos = pp.getListaPilotos();
        assertEquals(2, pilotos.size());
        assertEquals("7", pilotos.get(0).getDorsal());
        assertEquals("B. Dos", pilotos.get(1).getTitle());

        // The drivers nested in an escuderia come back as its own list, in document order.
        EscuderiasParser ep = new EscuderiasParser(ctx, serve("/escuderias", "<rss><channel><escuderia><id>e1</id>"
                + "<title>Equipo A</title><motor>M1</motor><pilotos><item><id>p1</id><title>A. Uno</title></item>"
                + "<item><id>p2</id><title>B. Dos</title></item></pilotos></escuderia></channel></rss>"), "escuderias");
        ep.parse();
        Escuderia e = ep.getListaEscuderias().get(0);
        assertEquals("Equipo A", e.getTitle());
        assertEquals("M1", e.getMotor());
        assertEquals("B. Dos", e.getPilotos().get(1).getTitle());
    }

    @Test
    public void tiemposAndComentariosParsers() {
        // The channel's carrera value becomes the GPLive race name, and each item becomes one
        // timing row.
        TiemposParser tp = new TiemposParser(ctx, serve("/tiempos", "<rss><channel><carrera>GP actual</carrera>"
                + "<item><dorsal>7</dorsal><piloto>A. Uno</piloto><neumatico>http://h/blando.png</neumatico>"
                + "<equipo>Equipo A</equipo><tiempo>1:21.000</tiempo><vueltas>12</vueltas></item></channel></rss>"), "tiempos");
        tp.parse();
        GPLive live = tp.getGPLive();
        assertEquals("GP actual", live.getCarrera());
        assertEquals("A. Uno", live.getTiempos().get(0).getPiloto());
        assertEquals("http://h/blando.png", live.getTiempos().get(0).getNeumatico());

        ComentariosParser cp = new ComentariosParser(ctx, serve("/comentarios", "<rss><channel><item><tiempo>14:02</tiempo>"
                + "<comentario><![CDATA[<b>Salida</b> limpia]]></comentario></item></channel></rss>"), "comentarios");
        cp.parse();
        Comentario c = cp.getListaComentarios().get(0);
        assertEquals("14:02", c.getTiempo());
        assertEquals("<b>Salida</b> limpia", c.getComentario());
    }

    @Test
    public void appeteciblesUseStoredCopyWhenOffline() {
        String url = serve("/apps", APPS);
        AppeteciblesParser p = new AppeteciblesParser(ctx, url, "contacto");
        p.parse();
        Appetecible a = p.getListaAppetecibles().get(0);
        assertEquals("Motos", a.getTitulo());
        assertEquals("market://details?id=es.motos", a.getTienda());
        // After a successful fetch, the raw document is stored under the key plus "xml".
        assertEquals(APPS, ctx.getSharedPreferences("preferences_xml", Context.MODE_PRIVATE).getString("contactoxml", null));

        // Clearing docs makes the server answer 404. With the network also off, the list must come
        // from the stored copy.
        docs.clear();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        p = new AppeteciblesParser(ctx, url, "contacto");
        p.parse();
        assertEquals("es.motos", p.getListaAppetecibles().get(0).getAppName());
    }

    @Test
    public void emptyAnswerGivesNoList() {
        // An empty 200 answer, with nothing stored for the key, leaves the list null rather than
        // empty.
        RssParser p = new RssParser(ctx, serve("/vacio", ""), "vacio");
        p.parse();
        assertNull(p.getListaNoticias());
    }

    @Test
    public void unreachableFeedUsesStoredCopy() {
        // The first parse stores a copy under caida. The second URL points at port 1 on loopback,
        // where the connection is expected to fail, so the parser falls back to that copy.
        new RssParser(ctx, serve("/rss", "<Exportacion><Contenido><id>n1</id></Contenido></Exportacion>"), "caida").parse();
        RssParser p = new RssParser(ctx, "http://127.0.0.1:1/rss", "caida");
        p.parse();
        assertEquals("n1", p.getListaNoticias().get(0).getId());
    }

    @Test
    public void failedCopyIsReported() {
        // renombrar writes the stream to a path whose directories do not exist, and the failure
        // surfaces as InternalStorageHandlerException.
        assertThrows(InternalStorageHandlerException.class, () -> new InternalStorageHandler(ctx)
                .renombrar(new ByteArrayInputStream(APPS.getBytes(StandardCharsets.UTF_8)), "no/such/dir/apps.xml"));
    }
}
