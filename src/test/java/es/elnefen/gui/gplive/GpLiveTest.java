/*
 * Tests the live page (pager position 2), whose state depends on how far the current GP's dates
 * lie from now. gpActual() rewrites the GP feed so its race started a given number of minutes ago,
 * and open() installs that feed and builds the activity. The cases cover a live race refreshed by
 * its timer task, a GP out of date that shows the circuit tab, a GP in date but not yet live that
 * fetches once, offline reuse of stored times, and a failed GP feed. Because the live fragment
 * refreshes on a Timer thread, helpers poll the views while running main looper tasks, and reset()
 * cancels the fragment's timer task.
 */
package es.elnefen.gui.gplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.calendario.CircuitoFragment;
import es.elnefen.neumaticos.NeumaticosDialog;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The live section (page 2 of stubs/feeds), its current GP dated around now. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class GpLiveTest {

    private ElnefenGui gui;
    private GpLiveGui live;

    /**
     * The current GP is static; clearing it keeps a GP left by an earlier test from deciding live
     * or not here.
     */
    @Before
    public void noCurrentGp() {
        Datos.setGPActual(null);
    }

    @After
    public void reset() throws Exception {
        // Cancels the live fragment's timer task so it does not keep refreshing into later tests;
        // the task is read by reflection because the field is private.
        Fragment f = live == null ? null : live.getChildFragmentManager().findFragmentById(R.id.list);
        if (f instanceof GpLiveFragment && timerTask(f) != null) {
            timerTask(f).cancel();
        }
        FeedsApp.OVERRIDES.clear();
        Datos.setGPActual(null);
    }

    /** stubs/feeds' current GP with every date moved so its race started the given minutes ago. */
    private static String gpActual(long raceStartedMinutesAgo) throws Exception {
        // Example: if the feed's race start lies 10 days after the moment 30 minutes ago, every
        // date in the feed moves back 10 days, so the gaps between sessions stay the same.
        String doc = new String(Files.readAllBytes(Paths.get("stubs/feeds/gpremios_gpactual.xml")), StandardCharsets.UTF_8);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        ZoneId z = ZoneId.of("Europe/Madrid");
        // Takes the race's first start date: the 19 characters of dd/MM/yyyy HH:mm:ss before a
        // space.
        Matcher race = Pattern.compile("<carrera>\\s*<fechainicio>(.{19}) ").matcher(doc);
        // If nothing matches, race.group(1) below throws IllegalStateException, so a changed feed
        // layout fails here.
        race.find();
        Duration shift = Duration.between(LocalDateTime.parse(race.group(1), f).atZone(z),
                ZonedDateTime.now(z).minusMinutes(raceStartedMinutesAgo));
        // Every date followed by the Europe/Madrid zone is shifted, not only the race date.
        Matcher m = Pattern.compile("(\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d) Europe/Madrid").matcher(doc);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, LocalDateTime.parse(m.group(1), f).atZone(z).plus(shift).format(f) + " Europe/Madrid");
        }
        return m.appendTail(out).toString();
    }

    /**
     * Negative minutes place the race start in the future.
     */
    private void open(long raceStartedMinutesAgo) throws Exception {
        FeedsApp.OVERRIDES.put("/gpremios_gpactual.xml", gpActual(raceStartedMinutesAgo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", 2);
        gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        // The live fragment is taken from the pager adapter at index 2, the same position the
        // intent opens.
        live = (GpLiveGui) ((FragmentPagerAdapter) ((ViewPager) gui.findViewById(R.id.viewpager)).getAdapter()).getItem(2);
        FeedsApp.settle();
    }

    private <T extends View> T view(int id) {
        return live.getView().findViewById(id);
    }

    private Fragment tab() {
        return live.getChildFragmentManager().findFragmentById(R.id.list);
    }

    private void tap(int id) {
        view(id).performClick();
        FeedsApp.settle();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The times list once it shows rows; the live refresh starts its tasks on the Timer thread. */
    private ListView times() throws Exception {
        ListView list = view(android.R.id.list);
        // Polls up to 100 times at 100 ms, about 10 seconds, until the list is visible and has
        // children; each settle runs what the Timer thread posted to the main thread.
        for (int i = 0; i < 100 && (list.getVisibility() != View.VISIBLE || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            FeedsApp.settle();
        }
        return list;
    }

    private static TimerTask timerTask(Fragment f) throws Exception {
        Field field = GpLiveFragment.class.getDeclaredField("timerTask");
        field.setAccessible(true);
        return (TimerTask) field.get(f);
    }

    private ListView tyres() throws Exception {
        // The tyres button of the first times row opens the tyres dialog.
        times().getChildAt(0).findViewById(R.id.neumaticos).performClick();
        FeedsApp.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NeumaticosDialog && dialog.isShowing());
        return dialog.findViewById(android.R.id.list);
    }

    @Test
    public void whileLiveOpensOnTimesRefreshedByTimerWithCommentsAndTyres() throws Exception {
        // The race started 30 minutes ago, so the page opens live on the times tab.
        open(30);
        assertTrue(view(R.id.tag_gplive).isSelected());
        assertEquals(View.VISIBLE, view(R.id.isLive).getVisibility());
        ListView list = times();
        assertEquals("Bandera verde", text(live.getView(), R.id.situacionTxt));
        assertEquals("Soleado, 24 ºC (pista 38 ºC)", text(live.getView(), R.id.meteorologiaTxt));
        assertEquals("Vuelta 23/58", text(live.getView(), R.id.vueltasTxt));
        // Three drivers in the times feed.
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(2);
        assertEquals("3 23 F. Alonso Aston Martin +18.230", String.join(" ", text(row, R.id.posicion),
                text(row, R.id.vueltas), text(row, R.id.piloto), text(row, R.id.escuderia), text(row, R.id.tiempo)));

        // The refresh: the timer's next tick reads the feed again.
        String doc = new String(Files.readAllBytes(Paths.get("stubs/feeds/tiempos.xml")), StandardCharsets.UTF_8);
        FeedsApp.OVERRIDES.put("/tiempos.xml", doc.replace("23/58", "24/58"));
        // Runs the timer task directly instead of waiting for its next tick. It fetches again off
        // the main thread, so the loop below polls until the lap text changes.
        timerTask(tab()).run();
        for (int i = 0; i < 100 && !text(live.getView(), R.id.vueltasTxt).equals("Vuelta 24/58"); i++) {
            Thread.sleep(100);
            FeedsApp.settle();
        }
        assertEquals("Vuelta 24/58", text(live.getView(), R.id.vueltasTxt));

        ListView tyres = tyres();
        // Five compounds in the tyres feed.
        assertEquals(5, tyres.getAdapter().getCount());
        assertEquals("Blando (C5)", text(tyres.getAdapter().getView(0, null, tyres), R.id.neumatico_text));
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(R.id.tag_comentarios);
        WebView web = view(R.id.web_comentarios);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The comments tab renders the comments as HTML loaded into the WebView with a base URL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<td id=\"titular\" width=\"12%\">V23</td><td id=\"texto\" width=\"88%\"><p>Verstappen"));
        assertTrue(html.contains("href=\"https://127.0.0.1:"));
        assertEquals("https://twitter.com", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void outOfDateOpensCircuitAndLiveTabAlertGoesBackToIt() throws Exception {
        // Started 100 days ago, out of date: the page opens on the circuit tab and the live marker
        // is GONE.
        open(60 * 24 * 100);
        assertTrue(tab() instanceof CircuitoFragment);
        assertEquals(View.GONE, view(R.id.isLive).getVisibility());
        tap(R.id.tag_gplive);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Actualmente no se está disputando ningún GP, comprueba el calendario para más información",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The alert's positive button returns to the circuit tab.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FeedsApp.settle();
        assertTrue(view(R.id.tag_circuito).isSelected());
        assertTrue(tab() instanceof CircuitoFragment);
    }

    @Test
    public void inDateNotLiveFetchesOnceAndOfflineShowsStoredTimesAndNoTyres() throws Exception {
        // The race starts in an hour, which is in date but not live: one fetch and no timer task.
        open(-60);
        assertTrue(tab() instanceof CircuitoFragment);
        tap(R.id.tag_gplive);
        assertEquals(3, times().getChildCount());
        assertNull(timerTask(tab()));

        ConnectivityManager cm = (ConnectivityManager) gui.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the times feed nulled, opening the live tab again still shows
        // the times stored by the first fetch.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedsApp.OVERRIDES.put("/tiempos.xml", null);
        tap(R.id.tag_circuito);
        tap(R.id.tag_gplive);
        assertEquals("M. Verstappen", text(times().getChildAt(0), R.id.piloto));
        // Offline, the tyres dialog shows no rows.
        assertEquals(0, tyres().getAdapter().getCount());
    }

    @Test
    public void failedCurrentGpLeavesTheTabsWorking() throws Exception {
        // With the GP feed failing there is no current GP, yet the other tabs still switch and the
        // live tab shows its alert.
        FeedsApp.OVERRIDES.put("/gpremios_gpactual.xml", null);
        gui = Robolectric.buildActivity(ElnefenGui.class, new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class)
                .putExtra("posicion", 2)).setup().get();
        live = (GpLiveGui) ((FragmentPagerAdapter) ((ViewPager) gui.findViewById(R.id.viewpager)).getAdapter()).getItem(2);
        FeedsApp.settle();
        assertNull(Datos.getGPActual());
        tap(R.id.tag_horarios);
        assertTrue(view(R.id.tag_horarios).isSelected());
        tap(R.id.tag_gplive);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lapCountShownOnALaterRefreshAndTyresErrorPageGivesNoTyres() throws Exception {
        String doc = new String(Files.readAllBytes(Paths.get("stubs/feeds/tiempos.xml")), StandardCharsets.UTF_8);
        // Without the lap text the lap view stays INVISIBLE; an HTML error page in place of the
        // tyres JSON leaves the tyres list empty.
        FeedsApp.OVERRIDES.put("/tiempos.xml", doc.replace("23/58", ""));
        FeedsApp.OVERRIDES.put("/neumaticos.json", "<html><body>Error 503</body></html>");
        open(30);
        assertEquals(0, tyres().getAdapter().getCount());
        assertEquals(View.INVISIBLE, view(R.id.vueltasTxt).getVisibility());

        FeedsApp.OVERRIDES.put("/tiempos.xml", doc.replace("23/58", "24/58"));
        // On a later refresh that has the lap count, the lap view becomes VISIBLE.
        timerTask(tab()).run();
        for (int i = 0; i < 100 && !text(live.getView(), R.id.vueltasTxt).equals("Vuelta 24/58"); i++) {
            Thread.sleep(100);
            FeedsApp.settle();
        }
        assertEquals(View.VISIBLE, view(R.id.vueltasTxt).getVisibility());
    }
}
