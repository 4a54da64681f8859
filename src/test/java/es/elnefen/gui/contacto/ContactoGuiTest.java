/*
 * Tests the contact page, the pager's page at index 6, which is reached by opening the main
 * activity at position 0 and then moving the pager. DfpApp rewrites the params feed so dfp ads are
 * on before the application starts, which makes the interstitial load run and log lines the first
 * test checks. The After hook clears feed overrides, resets the reading list and turns the static
 * ads flag off again so later tests start without ads.
 */
package es.elnefen.gui.contacto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs under DfpApp rather than FeedsApp, so every test here starts with the params feed already
 * rewritten.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactoGuiTest.DfpApp.class)
public class ContactoGuiTest {

    /** The feeds' params with ads (dfp) enabled. */
    public static class DfpApp extends FeedsApp {
        @Override
        public void onCreate() {
            try {
                String params = new String(Files.readAllBytes(Paths.get("stubs/feeds/params.json")), "UTF-8");
                // $1 keeps the matched prefix, and \s* allows spaces or line breaks between the
                // brace and "enabled". Only the first match changes; if nothing matches, the text
                // is unchanged and ads stay off.
                FeedsApp.OVERRIDES.put("/params.json", params.replaceFirst("(\"dfp\": \\{\\s*\"enabled\": )false", "$1true"));
            } catch (Exception e) {
                // A missing or unreadable feed file makes application creation fail at once
                // instead of starting without the override.
                throw new IllegalStateException(e);
            }
            // The override is stored before super.onCreate() so the application's startup fetch of
            // params.json already sees ads turned on.
            super.onCreate();
        }
    }

    @After
    public void reset() {
        FeedsApp.OVERRIDES.clear();
        Datos.initListaLectura();
        // Returns the static ads flag to off for later tests.
        Constants.PUBLI_ENABLED = false;
    }

    private static ElnefenGui swipeToContacto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", 0);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        // Settles after setup and again after the page change, so the contact page's feeds and ad
        // load have finished before any assertion.
        FeedsApp.settle();
        gui.mViewPager.setCurrentItem(6);
        FeedsApp.settle();
        return gui;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void contactPageShowsTextsOtherAppsAndLinks() {
        ElnefenGui gui = swipeToContacto();
        String ads = ShadowLog.getLogsForTag("***AdManager***").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        // The two log lines must come one after the other: the interstitial request for this
        // activity, then its load failure with error code 3.
        assertTrue(ads, ads.contains("loadDfpIntersitial(" + gui + ", contacto, detalle)\nloadDfpIntersitial() -- onAdFailedToLoad(errorCode - 3)"));
        // The ad lock flag is released after the failed load.
        assertFalse(Constants.PUBLI_LOCK);

        // The page root is taken as the parent of the corporate image, so all lookups below stay
        // inside the contact page.
        View page = (View) gui.findViewById(R.id.imagenCorporativa).getParent();
        assertEquals("www.thef1.example", text(page, R.id.web));
        assertEquals("Usamos cookies propias y de terceros. Más información", text(page, R.id.cookieText));
        assertEquals("The F1 © 2026. Todos los derechos reservados.", text(page, R.id.pie));
        assertEquals("Versión 1.0", text(page, R.id.empresa));
        ListView apps = page.findViewById(android.R.id.list);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("The MotoGP", text(apps.getChildAt(0), R.id.appetecible_name));
        assertEquals("El WRC y el Dakar, al minuto.", text(apps.getChildAt(1), R.id.appetecible_description));

        page.findViewById(R.id.imagenCorporativa).performClick();
        assertEquals("http://www.publisher.example", shadowOf(gui).getNextStartedActivity().getDataString());
        // Position 1 is the second app, whose store link opens as an ACTION_VIEW intent.
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        Intent store = shadowOf(gui).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=es.briravel.therally", store.getDataString());
    }

    @Test
    public void missingAppsFeedShowsSinContenido() {
        // A null override makes the apps feed fail: the no-content view shows and the progress
        // view is INVISIBLE.
        FeedsApp.OVERRIDES.put("/appetecibles.xml", null);
        View page = (View) swipeToContacto().findViewById(R.id.imagenCorporativa).getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.sin_contenido).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progress).getVisibility());
    }
}
