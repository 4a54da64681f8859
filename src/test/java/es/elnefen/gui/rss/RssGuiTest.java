/*
 * Opens the main screen on a chosen page and checks the news lists of portada and noticias as
 * FeedsApp serves them. It covers the row order with ad rows and the native promo, what a row tap
 * starts, the offline fallback to a stored copy, and whether an in-read ad row stays once loaded.
 * open(), page() and text() are also used by RssDetailTest. The ad switches in Constants are
 * static, so each test sets them before open() and tearDown puts them back.
 */
package es.elnefen.gui.rss;

import static es.elnefen.gui.calendario.CalendarioTest.inReadRowKeptOnceLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The news list of a section (stubs/feeds: portada rssdestacado with a native promo at 2, noticias rss). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class RssGuiTest {

    /**
     * Captured when JUnit builds the instance for each test, before the test changes it, so
     * tearDown can restore the starting value.
     */
    private final boolean personal = Constants.PUBLI_PERSONALIZADA;

    @After
    public void tearDown() {
        Constants.PUBLI_PERSONALIZADA = personal;
        // PUBLI_ARRAY goes back to true, as the in-read tests expect, and ads are switched off for
        // whatever runs next.
        Constants.PUBLI_ARRAY = true;
        Constants.PUBLI_ENABLED = false;
        Datos.initListaLectura();
    }

    static ElnefenGui open(int posicion) {
        // posicion picks the page the main screen starts on; settle then lets the section feeds
        // load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", posicion);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        FeedsApp.settle();
        return gui;
    }

    static View page(ElnefenGui gui, String id) {
        // The pager keeps several RssGui fragments alive at once, so the fragment is picked by its
        // id_seccion argument. Every RssGui here is expected to have arguments.
        for (Fragment f : gui.getSupportFragmentManager().getFragments()) {
            if (f instanceof RssGui && id.equals(f.getArguments().getString("id_seccion"))) {
                return f.getView();
            }
        }
        // Also fails when the section's fragment has not been created yet, for example when its
        // page is too far from the current one.
        throw new AssertionError(id);
    }

    static String text(View row, int id) {
        // Throws if the row has no view with that id, or if the view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsWithPromoAndClearedAdRowsOpenTheArticle() {
        // Ads on, consent given: banner rows at 1 and 4 (4 is the in-read row: 2nd size "t300x250").
        Constants.PUBLI_ENABLED = true;
        Constants.PUBLI_PERSONALIZADA = true;
        // Banner positions are adapter row indexes, so rows 1 and 4 become ad rows and the feed
        // items shift down around them.
        Constants.PUBLI_BANNER_LIST = new String[] {"1", "4"};
        ElnefenGui gui = open(0);
        ListView list = page(gui, "portada").findViewById(android.R.id.list);
        // Every row is built first so the ad views start loading; the settle after the loop lets
        // those loads finish.
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        FeedsApp.settle();
        // Four feed items plus two banners give six rows. Row 0 is an article, 1 a banner, 2 an
        // article, 3 the promo (feed index 2, pushed down by the banner at 1), 4 the in-read
        // banner and 5 an article.
        assertEquals(6, rows.length);
        assertEquals("Verstappen firma la pole en Albert Park", text(rows[0], R.id.rss_destacado_title));
        // After loading, the plain banner row's ad layout is left with no child views.
        assertEquals(0, ((ViewGroup) rows[1].findViewById(R.id.publiListLayout)).getChildCount());
        assertEquals("Las mejores imágenes de los libres en Melbourne", text(rows[2], R.id.rss_destacado_title));
        assertEquals("Vive el GP de Australia con nuestro patrocinador", text(rows[3], R.id.nativehearst_destacado_title));
        assertEquals("Patrocinado por Marca Ejemplo", text(rows[3], R.id.nativehearst_destacado_extra));
        assertEquals(View.VISIBLE, rows[4].findViewById(R.id.adview).getVisibility());
        assertEquals("Sainz: «El objetivo es puntuar el domingo»", text(rows[5], R.id.rss_destacado_title));

        list.performItemClick(rows[3], 3, 0);
        Intent open = shadowOf(gui).getNextStartedActivity();
        assertEquals(RssDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail gets the item's index without ad rows: list row 3 is item 2.
        assertEquals(2, open.getIntExtra("posicion", -1));
        assertEquals("portada", open.getStringExtra("id_seccion"));
        // The promo is stored in the portada reading list at that same index, as a Noticia whose
        // id is native.
        assertEquals("native", ((es.elnefen.model.rss.Noticia) Datos.getListaLectura().get("portada").get(2)).getId());
    }

    @Test
    public void offlineShowsTheStoredCopyElseSinContenido() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the app treats itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline with nothing stored yet: sin_contenido shows and the list never gets an adapter.
        View empty = page(open(1), "noticias");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.sin_contenido).getVisibility());
        assertNull(((ListView) empty.findViewById(android.R.id.list)).getAdapter());

        // The stored copy lives in preferences_xml under the section id plus "xml". A second open
        // reads it without the network.
        app.getSharedPreferences("preferences_xml", Context.MODE_PRIVATE).edit().putString("noticiasxml",
                new String(Files.readAllBytes(Paths.get("stubs/feeds/rss_noticias.xml")), "UTF-8")).commit();
        ListView list = page(open(1), "noticias").findViewById(android.R.id.list);
        // Three rows from the stored feed. The first row uses rss_first_title, while the rest use
        // rss_title.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Verstappen firma la pole en Albert Park",
                text(list.getAdapter().getView(0, null, list), R.id.rss_first_title));
        assertEquals("Sainz: «El objetivo es puntuar el domingo»",
                text(list.getAdapter().getView(2, null, list), R.id.rss_title));
    }

    @Test
    public void promoRowStaysAfterAnotherSectionsPromoFails() {
        // noticias gets a promo whose document is missing (404)
        Object promo = ParamsManager.getSection("noticias").getNativeSection();
        // The noticias promo settings are changed in place by reflection, so that section asks for
        // a missing document at position 0.
        ReflectionHelpers.setField(promo, "url", FeedsApp.host() + "/native_noticias.json");
        ReflectionHelpers.setField(promo, "pos", 0);
        ElnefenGui gui = open(0);
        // Visiting noticias makes its promo load fail; coming back to portada then shows whether
        // that failure touched portada's promo.
        gui.mViewPager.setCurrentItem(1);
        FeedsApp.settle();
        gui.mViewPager.setCurrentItem(0);
        FeedsApp.settle();
        // Checked both on the same screen and on a freshly opened one, so neither the kept
        // fragment nor a rebuilt one loses the promo at row 2.
        for (ElnefenGui screen : new ElnefenGui[] {gui, open(0)}) {
            ListView list = page(screen, "portada").findViewById(android.R.id.list);
            assertEquals("Vive el GP de Australia con nuestro patrocinador",
                    text(list.getAdapter().getView(2, null, list), R.id.nativehearst_destacado_title));
        }
    }

    @Test
    public void featuredInReadRowKeptOnceLoaded() {
        Constants.PUBLI_ENABLED = true;
        Constants.PUBLI_PERSONALIZADA = true;
        Constants.PUBLI_ARRAY = true; // not used up by earlier tests' ad rows
        // With banners at 1 and 4, the second banner gets the second ad size, the in-read one, so
        // row 4 is checked.
        Constants.PUBLI_BANNER_LIST = new String[] {"1", "4"};
        inReadRowKeptOnceLoaded(page(open(0), "portada").findViewById(android.R.id.list), 4);
    }

    @Test
    public void newsInReadRowKeptOnceLoaded() {
        Constants.PUBLI_ENABLED = true;
        Constants.PUBLI_PERSONALIZADA = true;
        Constants.PUBLI_ARRAY = true; // not used up by earlier tests' ad rows
        // Here the second banner position, row 3, is the in-read row of the noticias list.
        Constants.PUBLI_BANNER_LIST = new String[] {"1", "3"};
        inReadRowKeptOnceLoaded(page(open(1), "noticias").findViewById(android.R.id.list), 3);
    }
}
