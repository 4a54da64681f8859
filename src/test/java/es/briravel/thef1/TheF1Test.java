/*
 * Checks how TheF1's start loads params. Each test lets the application's onCreate run, waits for
 * the start work with awaitStart, and then reads the static state it filled in Constants and
 * ParamsManager. Application subclasses seed ParamsPreferences before super.onCreate to act as a
 * device that already stored params. A shadow of JsonManager supplies a cut-off download. Stored,
 * embedded, partial and broken inputs are each covered.
 */
package es.briravel.thef1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import es.elnefen.json.JsonManager;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;

@RunWith(RobolectricTestRunner.class)
public class TheF1Test {

    /**
     * The dfp timers are in seconds and appear in Constants multiplied by 1000 (7 becomes 7000, 2
     * becomes 2000). Comma lists such as "3,9" are split into arrays, as the first test asserts.
     */
    static final String STORED = "{\"sections\":[{\"id\":\"portada\",\"name\":\"Portada\",\"type\":\"rss\",\"show\":true}],"
            + "\"especiales\":{\"posLive\":3,\"urlGPActual\":\"http://127.0.0.1:1/gp.xml\"},"
            + "\"dfp\":{\"enabled\":true,\"sizes\":\"320x50,300x250\",\"timer\":7,\"timerInterKill\":2,"
            + "\"bannerListPos\":\"3,9\",\"bannerListPosAux\":\"2\"},"
            + "\"config\":{\"rssFull\":true,\"lineMenu\":\"1,4\"},\"contact\":{\"web\":\"mi web\"}}";

    /** The host's application: stores a params JSON before the app starts, as a device that ran it before. */
    public static class StoredParamsApp extends TheF1 {
        @Override
        public void onCreate() {
            // Committed before super.onCreate so the start work finds the JSON already stored.
            getSharedPreferences("ParamsPreferences", Context.MODE_PRIVATE).edit().putString("Params", STORED).commit();
            super.onCreate();
        }
    }

    static void awaitStart() throws Exception {
        // Returns once every AsyncTask queued on the serial executor before the marker has run,
        // then drains the main looper so their results are delivered. A start that hangs fails
        // after 60 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(application = StoredParamsApp.class)
    public void startCopiesStoredParamsIntoConstants() throws Exception {
        awaitStart();
        assertEquals(3, Constants.POS_LIVE);
        assertEquals("http://127.0.0.1:1/gp.xml", Constants.URL_GP_ACTUAL);
        assertTrue(Constants.PUBLI_ENABLED);
        assertArrayEquals(new String[] {"320x50", "300x250"}, Constants.PUBLI_SIZES);
        assertEquals(7000, Constants.PUBLI_TIMER);
        assertEquals(2000, Constants.PUBLI_INTER_KILL);
        assertArrayEquals(new String[] {"3", "9"}, Constants.PUBLI_BANNER_LIST);
        assertArrayEquals(new String[] {"1", "4"}, Constants.LINE_MENU);
        assertEquals("mi web", Constants.WEB_CONTACTO);
        assertEquals("Portada", ParamsManager.getSection(0).getName());
        // the fixed params URL can't be reached: the stored copy stays
        assertEquals(STORED, TheF1.getParamsPreferences().getString("Params", null));
    }

    @Test
    public void withNothingStoredTheEmbeddedParamsAreUsed() throws Exception {
        awaitStart();
        // With nothing stored, the embedded params are read: publicity and plus are off, the live
        // section sits at POS_LIVE, and the section with id ajustes is last.
        assertTrue(Constants.URL_GP_ACTUAL.startsWith("http://feeds.example/"));
        assertFalse(Constants.PUBLI_ENABLED);
        assertFalse(Constants.PLUS_ENABLED);
        assertEquals("gplive", ParamsManager.getSection(Constants.POS_LIVE).getId());
        assertEquals("ajustes", ParamsManager.getSection(ParamsManager.getSections().size() - 1).getId());
    }

    /** Stored params without especiales and sections. */
    public static class PartialParamsApp extends TheF1 {
        @Override
        public void onCreate() {
            getSharedPreferences("ParamsPreferences", Context.MODE_PRIVATE).edit()
                    .putString("Params", "{\"config\":{\"lineMenu\":\"3,8\"}}").commit();
            super.onCreate();
        }
    }

    /** The params download answers a cut-off body. */
    @Implements(JsonManager.class)
    public static class CutDownload {
        @Implementation
        protected static String readJsonFromUrlAsString(String url) {
            // Returns only the first 40 characters of STORED, a truncated body.
            return STORED.substring(0, 40);
        }
    }

    @Test
    @Config(application = StoredParamsApp.class, shadows = CutDownload.class, instrumentedPackages = "es.elnefen.json")
    public void aBrokenDownloadKeepsTheStoredParams() throws Exception {
        awaitStart();
        // The truncated body does not replace the stored copy, and the stored values still reach
        // Constants.
        assertEquals(STORED, TheF1.getParamsPreferences().getString("Params", null));
        assertEquals(3, Constants.POS_LIVE);
    }

    @Test
    @Config(application = PartialParamsApp.class)
    public void missingGroupsLeaveTheOthersSet() throws Exception {
        awaitStart();
        assertArrayEquals(new String[] {"3", "8"}, Constants.LINE_MENU);
        // With no sections group, the list is empty. A lookup by id then returns an object whose
        // id is null, not null itself.
        assertEquals(0, ParamsManager.getSections().size());
        assertNull(ParamsManager.getSection("portada").getId());
    }
}
