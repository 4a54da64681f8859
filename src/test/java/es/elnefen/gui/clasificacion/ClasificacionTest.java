/*
 * Robolectric tests for the standings page, opened at pager position 4, walking its drivers list,
 * its teams tab, the team and driver detail activities, and the empty state shown when the drivers
 * feed is missing. setUp turns ads on and sets the ad row positions, and tearDown puts back the
 * static ad flags captured in fields, clears feed overrides and resets the reading list, because
 * these are static values that later tests would otherwise inherit. The helpers imported from
 * CalendarioTest open the activity, find fragments, read texts and return the activity a tap
 * started.
 */
package es.elnefen.gui.clasificacion;

import static es.elnefen.gui.calendario.CalendarioTest.find;
import static es.elnefen.gui.calendario.CalendarioTest.inReadRowKeptOnceLoaded;
import static es.elnefen.gui.calendario.CalendarioTest.open;
import static es.elnefen.gui.calendario.CalendarioTest.page;
import static es.elnefen.gui.calendario.CalendarioTest.row;
import static es.elnefen.gui.calendario.CalendarioTest.started;
import static es.elnefen.gui.calendario.CalendarioTest.tap;
import static es.elnefen.gui.calendario.CalendarioTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The standings section (page 4 of stubs/feeds) as a user taps through it, with an ad row at list position 1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class ClasificacionTest {

    /**
     * JUnit builds a new instance for each test, so these fields hold the Constants values from
     * before setUp or the test body change them, and tearDown writes them back.
     */
    private final boolean ads = Constants.PUBLI_ENABLED;
    private final String[] aux = Constants.PUBLI_BANNER_LIST_AUX;
    private final boolean personal = Constants.PUBLI_PERSONALIZADA;

    @Before
    public void setUp() {
        Constants.PUBLI_ENABLED = true;
        // The assertions below expect an ad row at list position 1, so a list of three drivers
        // shows four rows.
        Constants.PUBLI_BANNER_LIST_AUX = new String[] {"1", "8"};
    }

    @After
    public void tearDown() {
        Constants.PUBLI_ENABLED = ads;
        Constants.PUBLI_BANNER_LIST_AUX = aux;
        Constants.PUBLI_PERSONALIZADA = personal;
        // A feed that one test nulled or rewrote would otherwise carry over into the next test's
        // fetches.
        FeedsApp.OVERRIDES.clear();
        Datos.initListaLectura();
    }

    private ElnefenGui gui;

    /**
     * Also stores the activity in gui, because started(gui) later needs it to reach the detail
     * activity a row tap opened.
     */
    private View clasificacion() {
        gui = open(4);
        return find(gui.getSupportFragmentManager(), ClasificacionGui.class).getView();
    }

    /**
     * The section title is read from the window's decor view, so this works for whichever detail
     * activity is passed in.
     */
    private static String title(FragmentActivity detail) {
        return text(detail.getWindow().getDecorView(), R.id.titleSeccion);
    }

    @Test
    public void driversTeamsTeamDetailAndNothing() throws Exception {
        View cla = clasificacion();
        ListView list = cla.findViewById(android.R.id.list);
        // Three drivers plus the ad row at position 1.
        assertEquals(4, list.getCount());
        View first = row(list, 0);
        assertEquals("1 Max Verstappen Red Bull Racing 25", text(first, R.id.piloto_position) + " "
                + text(first, R.id.piloto_name) + " " + text(first, R.id.piloto_team) + " " + text(first, R.id.piloto_points));
        // Row 1 is the ad row, so it has no driver name view.
        assertNull(row(list, 1).findViewById(R.id.piloto_name));
        assertEquals("Fernando Alonso", text(row(list, 3), R.id.piloto_name));

        // The tab switch reuses the same ListView, so list now shows the teams: two teams plus the
        // ad row, which puts the second team at row 2.
        tap(cla, R.id.tag_escuderias);
        assertEquals(3, list.getCount());
        assertEquals("2 Scuderia Ferrari 30", text(row(list, 2), R.id.escuderia_position) + " "
                + text(row(list, 2), R.id.escuderia_name) + " " + text(row(list, 2), R.id.escuderia_points));
        // Position 2 counts the ad row, yet the detail opens on the second team, so the click maps
        // list positions past the ad row.
        list.performItemClick(null, 2, 0);
        FragmentActivity detail = started(gui);
        assertEquals("Scuderia Ferrari", title(detail));
        View team = page(detail).getView();
        assertEquals("SCUDERIA FERRARI", text(team, R.id.escuderia_nombre));
        assertEquals("Charles Leclerc", text(team, R.id.escuderia_piloto1));
        assertEquals("Lewis Hamilton", text(team, R.id.escuderia_piloto2));
        assertEquals("SF-26", text(team, R.id.escuderia_chasis));
        assertEquals("248", text(team, R.id.escuderia_victorias));

        // The reading list and stored preferences are cleared so the page opened again below has
        // to fetch the drivers feed afresh.
        Datos.initListaLectura();
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences_xml", Context.MODE_PRIVATE)
                .edit().clear().commit();
        FeedsApp.OVERRIDES.put("/pilotos.xml", null);
        // With the drivers feed overridden to null, the page shows its no-content view instead of
        // a list.
        assertEquals(View.VISIBLE, clasificacion().findViewById(R.id.sin_contenido).getVisibility());
    }

    @Test
    public void driverDetailPagerAndMissingField() throws Exception {
        // Reads the feed file and drops one driver's weight element; the assertions show that
        // driver's page (row 3) then falls back to the no-content view.
        String feed = new String(Files.readAllBytes(Paths.get("stubs/feeds/pilotos.xml")), StandardCharsets.UTF_8);
        FeedsApp.OVERRIDES.put("/pilotos.xml", feed.replace("<peso>68 kg</peso>", ""));
        ((ListView) clasificacion().findViewById(android.R.id.list)).performItemClick(null, 3, 0);
        FragmentActivity detail = started(gui);
        assertEquals("Fernando Alonso", title(detail));
        View alonso = page(detail).getView();
        assertEquals(View.VISIBLE, alonso.findViewById(R.id.sin_contenido).getVisibility());
        // The data block is INVISIBLE, not GONE, when a field is missing.
        assertEquals(View.INVISIBLE, alonso.findViewById(R.id.piloto_datos).getVisibility());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Lets the pager finish the page change so the title follows the page now shown.
        FeedsApp.settle();
        assertEquals("Max Verstappen", title(detail));
        View max = page(detail).getView();
        assertEquals(View.VISIBLE, max.findViewById(R.id.piloto_datos).getVisibility());
        assertEquals("MAX VERSTAPPEN", text(max, R.id.piloto_nombre));
        assertEquals("Red Bull Racing", text(max, R.id.piloto_escuderia));
        assertEquals("72 kg", text(max, R.id.piloto_peso));
        assertEquals("66", text(max, R.id.piloto_victorias));
        // trim() because the description text carries whitespace around it.
        assertEquals("Cuatro veces campeón del mundo, líder de Red Bull desde 2016.",
                text(max, R.id.piloto_descripcion).trim());
    }

    @Test
    public void driversInReadRowKeptOnceLoaded() {
        Constants.PUBLI_PERSONALIZADA = true;
        Constants.PUBLI_ARRAY = true; // not used up by earlier tests' ad rows
        Constants.PUBLI_BANNER_LIST_AUX = new String[] {"1", "3"};
        // Both ad positions are set just above, and the shared helper is given position 3, the
        // second of them.
        inReadRowKeptOnceLoaded(clasificacion().findViewById(android.R.id.list), 3);
    }

    @Test
    public void teamsInReadRowKeptOnceLoaded() {
        Constants.PUBLI_PERSONALIZADA = true;
        Constants.PUBLI_ARRAY = true; // not used up by earlier tests' ad rows
        Constants.PUBLI_BANNER_LIST_AUX = new String[] {"1", "3"};
        FeedsApp.OVERRIDES.put("/pilotos.xml", null); // so no drivers' list takes the in-read row first
        View cla = clasificacion();
        tap(cla, R.id.tag_escuderias);
        // The teams list here is the same ListView the drivers list used, now filled by the teams
        // tab.
        inReadRowKeptOnceLoaded(cla.findViewById(android.R.id.list), 3);
    }
}
