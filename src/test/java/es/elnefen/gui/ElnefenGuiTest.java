/*
 * Drives the main pager screen under Robolectric with the stub feed app. It checks which page
 * class sits at each pager position, the header title and the shared section name as the page
 * changes by intent position, swipe or menu row. It also checks the menu's labels and divider
 * lines, the exit confirmation and the intent the settings row starts. Most tests open the screen
 * through open, which sets the activity up and then settles the app before any assertion. Static
 * state the screen reads or writes (live GP data, SECTION_ACTUAL and LINE_MENU) is put back in
 * reset after each test.
 */
package es.elnefen.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gui.ajustes.AjustesActivity;
import es.elnefen.gui.calendario.CalendarioGui;
import es.elnefen.gui.clasificacion.ClasificacionGui;
import es.elnefen.gui.contacto.ContactoGui;
import es.elnefen.gui.gplive.GpLiveGui;
import es.elnefen.gui.rss.RssGui;
import es.elnefen.gui.video.VideoGui;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;
import es.elnefen.utils.FechasManager;
import es.elnefen.xml.parsers.GPremiosParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class ElnefenGuiTest {

    /**
     * Snapshot of the menu divider setting, taken when the test instance is built, so reset can
     * restore it after tests that assign Constants.LINE_MENU.
     */
    private final String[] lineMenu = Constants.LINE_MENU;

    /**
     * setup() takes the activity through create, start and resume, and settle runs after it, so
     * the pager pages and header are already in place when this returns.
     */
    static ElnefenGui open(int posicion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", posicion);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        FeedsApp.settle();
        return gui;
    }

    /**
     * Reads the section header that each test compares against a page's display name.
     */
    private static String title(ElnefenGui gui) {
        return ((TextView) gui.findViewById(R.id.titleSeccion)).getText().toString();
    }

    @After
    public void reset() {
        // JUnit runs this after every test, whatever its outcome, so one test's live GP, section
        // name or menu setting can't leak into the next.
        Datos.setGPActual(null);
        Datos.setGPTexto(null);
        ElnefenGui.SECTION_ACTUAL = "";
        Constants.LINE_MENU = lineMenu;
    }

    @Test
    public void mainScreenHasAPagePerShownSection() {
        ElnefenGui gui = open(0);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) gui.findViewById(R.id.viewpager)).getAdapter();
        // Pager order is two RssGui pages (front page, then news), then the live GP, calendar,
        // standings, video and contact pages; item 0 is also the one titled at open.
        Class<?>[] expected = {RssGui.class, RssGui.class, GpLiveGui.class, CalendarioGui.class,
                ClasificacionGui.class, VideoGui.class, ContactoGui.class};
        assertEquals(expected.length, pages.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], pages.getItem(i).getClass());
        }
        assertEquals("Portada", title(gui));
    }

    @Test
    public void opensAtPosicionWithTheLiveGpInTheTitle() throws Exception {
        // what the splash's GPActualTask does before it starts the main screen
        GPremiosParser gp = new GPremiosParser(RuntimeEnvironment.getApplication(), Constants.URL_GP_ACTUAL, "gpactual", 2);
        // Does what the splash would do before the main screen starts: parses the current GP from
        // the stub feed and hands its list to FechasManager, so the live page's header can append
        // the GP name.
        gp.parse();
        FechasManager.setDataBannerGP(gp.getListaGPremios());
        ElnefenGui gui = open(Constants.POS_LIVE);
        // POS_LIVE lands on pager item 2, the GpLiveGui page, and the header joins the section
        // name with the GP name.
        assertEquals(2, gui.mViewPager.getCurrentItem());
        assertEquals("gplive", ElnefenGui.SECTION_ACTUAL);
        assertEquals("GP en directo - Gran Premio de Australia", title(gui));
    }

    @Test
    public void swipeLoadsTheNewPageAndTheHeaderFollows() {
        ElnefenGui gui = open(0);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) gui.mViewPager.getAdapter();
        ListView noticias = pages.getItem(1).getView().findViewById(android.R.id.list);
        // The news page has a view but no rows while it is not current; the count above zero after
        // the swipe shows that the page change is what fills it.
        assertEquals(0, noticias.getCount());
        gui.mViewPager.setCurrentItem(1);
        FeedsApp.settle();
        // The list is looked up again after the page becomes current instead of reusing the
        // earlier reference.
        noticias = pages.getItem(1).getView().findViewById(android.R.id.list);
        assertTrue(noticias.getCount() > 0);
        assertEquals("noticias", ElnefenGui.SECTION_ACTUAL);
        assertEquals("Noticias", title(gui));
        // The newest TrackingManager log must name the news page, so a swipe also records a page
        // view; with no logs at all, get(-1) would throw.
        List<ShadowLog.LogItem> tags = ShadowLog.getLogsForTag("TrackingManager");
        assertTrue(tags.get(tags.size() - 1).msg.contains("noticias.homepage"));
    }

    @Test
    public void menuRowsOpenTheirPageAndTheLastOpensSettings() {
        ElnefenGui gui = open(0);
        ListView menu = gui.findViewById(R.id.sections);
        // The section list stays hidden until the menu button is pressed.
        assertFalse(menu.isShown());
        gui.findViewById(R.id.menubutton).performClick();
        FeedsApp.settle();
        assertTrue(menu.isShown());
        // Eight rows, the seven pages plus settings; with the default LINE_MENU only rows 2 and 6
        // show their divider line.
        String[] names = {"PORTADA", "NOTICIAS", "GP EN DIRECTO", "CALENDARIO", "CLASIFICACIÓN", "VÍDEOS", "CONTACTO", "AJUSTES"};
        assertEquals(names.length, menu.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.section)).getText().toString());
            assertEquals(i == 2 || i == 6, row.findViewById(R.id.line).getVisibility() == View.VISIBLE);
        }
        // With every section shown, menu row 4 and pager item 4 are the same page, and picking a
        // row hides the menu again.
        menu.performItemClick(null, 4, 4);
        FeedsApp.settle();
        assertFalse(menu.isShown());
        assertEquals(4, gui.mViewPager.getCurrentItem());
        assertEquals("Clasificación", title(gui));

        gui.findViewById(R.id.menubutton).performClick();
        // Row 7, the last one, leaves the pager alone and starts AjustesActivity with section id
        // "ajustes".
        menu.performItemClick(null, 7, 7);
        Intent ajustes = shadowOf(gui).getNextStartedActivity();
        assertEquals(AjustesActivity.class.getName(), ajustes.getComponent().getClassName());
        assertEquals("ajustes", ajustes.getStringExtra("id_seccion"));
    }

    @Test
    public void lineMenuEmptyDrawsNoLinesAndABadIndexLeavesNoMenu() {
        // One empty entry means no row gets a line: each is INVISIBLE, not GONE.
        Constants.LINE_MENU = new String[] {""};
        ListView menu = open(0).findViewById(R.id.sections);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            assertEquals(View.INVISIBLE, menu.getAdapter().getView(i, null, menu).findViewById(R.id.line).getVisibility());
        }
        // An index of 8 lies past the last row (7); the menu is then left without an adapter while
        // the pager still builds all 7 pages.
        Constants.LINE_MENU = new String[] {"2", "8"};
        ElnefenGui gui = open(0);
        assertNull(((ListView) gui.findViewById(R.id.sections)).getAdapter());
        assertEquals(7, gui.mViewPager.getAdapter().getCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ElnefenGui gui = open(0);
        // The first back press only asks. The negative button closes the dialog and keeps the
        // activity running; the positive one finishes it.
        gui.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vas a salir de TheF1 ¿Estás seguro? ",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Sí", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FeedsApp.settle();
        assertFalse(dialog.isShowing());
        assertFalse(gui.isFinishing());
        gui.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedsApp.settle();
        assertTrue(gui.isFinishing());
    }

    /** The feeds' params with the noticias section hidden: it keeps its menu row but has no page. */
    public static class HiddenApp extends FeedsApp {
        /**
         * Swaps in an edited copy of the stub params before the app starts, and clears OVERRIDES
         * as soon as startup has read it.
         */
        @Override
        public void onCreate() {
            try {
                String params = new String(Files.readAllBytes(Paths.get("stubs/feeds/params.json")), "UTF-8");
                // The lazy match runs from "noticias" to the first "show": true after it (exactly
                // one space after the colon) and flips only that true to false, leaving the rest
                // of the file as it was.
                OVERRIDES.put("/params.json", params.replaceFirst("(\"noticias\".*?\"show\": )true", "$1false"));
            } catch (Exception e) {
                // A missing or unreadable stub file stops the test at app start instead of letting
                // it run against the unedited params.
                throw new IllegalStateException(e);
            }
            super.onCreate();
            OVERRIDES.clear();
        }
    }

    @Test
    @Config(application = HiddenApp.class)
    public void aHiddenSectionShiftsThePagesAfterItNotTheirSections() {
        // With noticias hidden, pager item 2 holds the calendar page, one place before its menu
        // row 3.
        ElnefenGui gui = open(2);
        assertEquals("calendario", ElnefenGui.SECTION_ACTUAL);
        assertEquals("Calendario", title(gui));
        // Pager item 4 is now videos, whose menu row is 5.
        gui.mViewPager.setCurrentItem(4);
        FeedsApp.settle();
        assertEquals("videos", ElnefenGui.SECTION_ACTUAL);
        assertEquals("Vídeos", title(gui));
        ListView menu = gui.findViewById(R.id.sections);
        // Menu row 4 still maps to its own section: the menu keeps every row, so its index is
        // shifted past the hidden page to pager item 3.
        menu.performItemClick(null, 4, 4);
        FeedsApp.settle();
        assertEquals(3, gui.mViewPager.getCurrentItem());
        assertEquals("Clasificación", title(gui));
    }

    @Test
    public void menuRowTappedBeforeThePagerIsBuiltMovesNothing() {
        // Blocks the AsyncTask serial executor until countDown, so anything queued on it
        // afterwards can't run while the row is tapped; the 60-second await bounds the wait if the
        // latch is never released.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", 0);
        // Built without settle, unlike open, so the tap comes while the queued work is still held.
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        try {
            ((ListView) gui.findViewById(R.id.sections)).performItemClick(null, 4, 4);
        } finally {
            // Released in finally so a throwing tap can't leave the shared executor blocked for
            // later tests.
            busy.countDown();
        }
        FeedsApp.settle();
        // Once the queue drains, the pager is still at item 0 with an unchanged header: the early
        // tap is not replayed.
        assertEquals(0, gui.mViewPager.getCurrentItem());
        assertEquals("Portada", title(gui));
    }
}
