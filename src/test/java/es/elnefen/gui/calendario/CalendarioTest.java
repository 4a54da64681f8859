/*
 * Walks the calendar page from its GP list through a GP's detail pager with its circuit, schedule
 * and session tabs, and through a preseason test's day list, asserting on the texts and
 * visibilities drawn from the stub feeds. setUp pins the default time zone, switches ads on and
 * sets the list-ad positions. tearDown restores those statics, clears the feed overrides and
 * resets the reading list. The public helpers open the main screen, build whichever activity
 * another one started, search nested fragments at any depth, read the detail pager's current page,
 * and draw or read list rows.
 */
package es.elnefen.gui.calendario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import es.briravel.thef1.R;
import es.elnefen.adapters.list.HorarioAdapter;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.calendario.Horario;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.test.FeedsApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tv.melsadex.sdk.android.MelsadexListener;

/**
 * The calendar section (page 3 of stubs/feeds) as a user taps through it, with an ad row at list position 1.
 * Its static helpers serve ClasificacionTest too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedsApp.class)
public class CalendarioTest {

    /**
     * Captured when each test instance is built, so tearDown can put back exactly what the test
     * changed.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final boolean ads = Constants.PUBLI_ENABLED;
    private final String[] aux = Constants.PUBLI_BANNER_LIST_AUX;
    private final boolean personal = Constants.PUBLI_PERSONALIZADA;

    @Before
    public void setUp() {
        // Pins the zone the expected days and hours below are written in, so results don't depend
        // on the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        Constants.PUBLI_ENABLED = true;
        // With this setting the GP list expects row 1 to be an ad row.
        Constants.PUBLI_BANNER_LIST_AUX = new String[] {"1", "8"};
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Constants.PUBLI_ENABLED = ads;
        Constants.PUBLI_BANNER_LIST_AUX = aux;
        Constants.PUBLI_PERSONALIZADA = personal;
        FeedsApp.OVERRIDES.clear();
        // Also called inside gpListTestTabStoredCopyAndNothing before each reload of the page.
        Datos.initListaLectura();
    }

    public static ElnefenGui open(int posicion) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElnefenGui.class).putExtra("posicion", posicion);
        ElnefenGui gui = Robolectric.buildActivity(ElnefenGui.class, intent).setup().get();
        FeedsApp.settle();
        return gui;
    }

    /**
     * Builds whichever activity from was last told to start, by resolving the class name in that
     * intent, and then settles. If nothing was started the intent is null and this throws;
     * asSubclass throws if the class isn't a FragmentActivity.
     */
    public static FragmentActivity started(FragmentActivity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        FragmentActivity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), intent).setup().get();
        FeedsApp.settle();
        return a;
    }

    /**
     * Depth first: each fragment is checked, then its children, before its next sibling; it
     * returns the first match, or null. The recursion is needed because detail pages and their
     * tabs are child fragments.
     */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The fragment for the detail pager's current index.
     */
    public static Fragment page(FragmentActivity detail) {
        ViewPager pager = detail.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * Passing no convertView draws the row afresh instead of reusing a view.
     */
    public static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the main screen at pager item 3 and returns the calendar fragment's view.
     */
    private static View calendario() {
        return find(open(3).getSupportFragmentManager(), CalendarioGui.class).getView();
    }

    /**
     * Settles after each click so the tab or row it opens is ready to inspect.
     */
    public static void tap(View root, int id) {
        root.findViewById(id).performClick();
        FeedsApp.settle();
    }

    @Test
    public void gpListTestTabStoredCopyAndNothing() {
        View cal = calendario();
        ListView list = cal.findViewById(android.R.id.list);
        // Two GPs plus the ad row at position 1 make three rows.
        assertEquals(3, list.getCount());
        assertEquals("Gran Premio de Australia", text(row(list, 0), R.id.circuito_name));
        assertEquals("Melbourne", text(row(list, 0), R.id.circuito_sede));
        assertEquals("13/03/2026-15/03/2026", text(row(list, 0), R.id.circuito_fecha));
        assertEquals("14 curvas", text(row(list, 0), R.id.circuito_curvas));
        // The ad row has no circuit name view.
        assertNull(row(list, 1).findViewById(R.id.circuito_name));
        assertEquals("Gran Premio de China", text(row(list, 2), R.id.circuito_name));

        // The test tab swaps the list over to the preseason tests.
        tap(cal, R.id.tag_test);
        assertEquals("Test de pretemporada Bahréin", text(row(list, 0), R.id.circuito_name));

        // With the reading list reset, no active network and a null override for the calendar
        // feed, the reopened page still lists the second GP from the copy kept earlier.
        Datos.initListaLectura();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedsApp.OVERRIDES.put("/gpremios_calendario.xml", null);
        list = calendario().findViewById(android.R.id.list);
        assertEquals("Gran Premio de China", text(row(list, 2), R.id.circuito_name));

        // Once the "preferences_xml" store is cleared too, nothing is left to show and
        // sin_contenido becomes visible.
        Datos.initListaLectura();
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences_xml", Context.MODE_PRIVATE)
                .edit().clear().commit();
        assertEquals(View.VISIBLE, calendario().findViewById(R.id.sin_contenido).getVisibility());
    }

    @Test
    public void gpDetailStartsAtTappedGpWithCircuitScheduleAndTimes() throws Exception {
        ElnefenGui gui = open(3);
        ListView list = find(gui.getSupportFragmentManager(), CalendarioGui.class).getView()
                .findViewById(android.R.id.list);
        // Position 2 is the second GP because row 1 is the ad. The detail pager opens at item 1,
        // so the ad row isn't counted among the detail pages.
        list.performItemClick(null, 2, 0);
        FragmentActivity detail = started(gui);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Gran Premio de China", text(detail.getWindow().getDecorView(), R.id.titleSeccion));

        // The circuit details live in a fragment nested under the current detail page.
        View circuito = find(page(detail).getChildFragmentManager(), CircuitoFragment.class).getView();
        assertEquals("China", text(circuito, R.id.circuito_pais));
        assertEquals("56", text(circuito, R.id.circuito_vueltas));
        assertEquals("Sebastian Vettel", text(circuito, R.id.circuito_recordpolepiloto));
        assertEquals("1:32.238", text(circuito, R.id.circuito_recordvueltatiempo));
        assertEquals("2025", text(circuito, R.id.circuito_recordultimaano));
        assertEquals("McLaren", text(circuito, R.id.circuito_recordultimapoleequipo));

        // On the second GP's schedule tab the race date is shown and its results link is
        // INVISIBLE.
        tap(page(detail).getView(), R.id.tag_horarios);
        View horarios = find(page(detail).getChildFragmentManager(), HorariosFragment.class).getView();
        assertEquals("22 marzo", text(horarios, R.id.carrera_fecha));
        assertEquals(View.INVISIBLE, horarios.findViewById(R.id.carrera_resultado).getVisibility());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Moving the detail pager to item 0 switches the header to the first GP.
        FeedsApp.settle();
        assertEquals("Gran Premio de Australia", text(detail.getWindow().getDecorView(), R.id.titleSeccion));
        Fragment gp = page(detail);
        tap(gp.getView(), R.id.tag_horarios);
        horarios = find(gp.getChildFragmentManager(), HorariosFragment.class).getView();
        // All three arrays list the eight sessions in the same order, race first and first
        // practice last; each session shows its day and hour in the pinned zone and a "Ver
        // Tiempos" link.
        int[] fechas = {R.id.carrera_fecha, R.id.parrilla_fecha, R.id.q3_fecha, R.id.q2_fecha, R.id.q1_fecha,
                R.id.l3_fecha, R.id.l2_fecha, R.id.l1_fecha};
        int[] horas = {R.id.carrera_hora, R.id.parrilla_hora, R.id.q3_hora, R.id.q2_hora, R.id.q1_hora,
                R.id.l3_hora, R.id.l2_hora, R.id.l1_hora};
        int[] tiempos = {R.id.carrera_resultado, R.id.parrilla_resultado, R.id.q3_resultado, R.id.q2_resultado,
                R.id.q1_resultado, R.id.l3_resultado, R.id.l2_resultado, R.id.l1_resultado};
        String[] dias = {"15 marzo", "15 marzo", "14 marzo", "14 marzo", "14 marzo", "14 marzo", "13 marzo", "13 marzo"};
        String[] horasEs = {"05:00", "05:00", "06:40", "06:17", "06:00", "02:30", "06:00", "02:30"};
        for (int i = 0; i < 8; i++) {
            assertEquals(dias[i], text(horarios, fechas[i]));
            assertEquals(horasEs[i], text(horarios, horas[i]));
            assertEquals("Ver Tiempos", text(horarios, tiempos[i]));
        }

        // The race row opens a session fragment on its CARRERA tab with two timing rows; each row
        // is read as position, laps, driver, team and time joined by spaces.
        tap(horarios, R.id.row_carrera);
        View sesion = find(gp.getChildFragmentManager(), SesionFragment.class).getView();
        assertEquals("CARRERA", text(sesion, R.id.tag_clasificacion));
        ListView tiemposList = sesion.findViewById(android.R.id.list);
        assertEquals(2, tiemposList.getCount());
        View first = row(tiemposList, 0);
        assertEquals("1 58 Max Verstappen Red Bull Racing 1:20:26.843", text(first, R.id.posicion) + " "
                + text(first, R.id.vueltas) + " " + text(first, R.id.piloto) + " " + text(first, R.id.escuderia)
                + " " + text(first, R.id.tiempo));
        // This session has comment text, so the comments tab shows its web view and keeps
        // sin_contenido hidden.
        tap(sesion, R.id.tag_comentarios);
        assertEquals(View.VISIBLE, sesion.findViewById(R.id.web_comentarios).getVisibility());
        assertEquals(View.GONE, sesion.findViewById(R.id.sin_contenido).getVisibility());
    }

    @Test
    public void testDayWithoutTimesShowsSinContenidoThenItsComments() throws Exception {
        ElnefenGui gui = open(3);
        View cal = find(gui.getSupportFragmentManager(), CalendarioGui.class).getView();
        // On the test tab, position 2 (past the ad row) opens the second test.
        tap(cal, R.id.tag_test);
        ((ListView) cal.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        FragmentActivity detail = started(gui);
        assertEquals("Segundo test de pretemporada Bahréin", text(detail.getWindow().getDecorView(), R.id.titleSeccion));

        Fragment test = page(detail);
        tap(test.getView(), R.id.tag_horarios);
        ListView dias = find(test.getChildFragmentManager(), HorariosTestFragment.class).getView()
                .findViewById(android.R.id.list);
        // Four rows, row 0 being the header.
        assertEquals(4, dias.getCount());
        assertEquals("Día 1 18 febrero 08:00", text(row(dias, 1), R.id.nombre) + " " + text(row(dias, 1), R.id.fecha)
                + " " + text(row(dias, 1), R.id.hora));

        // Day 1 has no times, so its session opens with sin_contenido visible; switching to
        // comments hides it.
        dias.performItemClick(null, 1, 0);
        FeedsApp.settle();
        View sesion = find(test.getChildFragmentManager(), SesionFragment.class).getView();
        assertEquals("DÍA 1", text(sesion, R.id.tag_clasificacion));
        assertEquals(View.VISIBLE, sesion.findViewById(R.id.sin_contenido).getVisibility());
        tap(sesion, R.id.tag_comentarios);
        assertEquals(View.GONE, sesion.findViewById(R.id.sin_contenido).getVisibility());
    }

    @Test
    public void sessionWithoutCommentsHidesSinContenidoBackOnItsTimes() throws Exception {
        String feed = new String(Files.readAllBytes(Paths.get("stubs/feeds/gpremios_calendario.xml")), StandardCharsets.UTF_8);
        // Removing the race's only comment paragraph leaves that session with no comments.
        FeedsApp.OVERRIDES.put("/gpremios_calendario.xml", feed.replace("<p>Verstappen gana tras salir desde la pole.</p>", ""));
        ElnefenGui gui = open(3);
        ((ListView) find(gui.getSupportFragmentManager(), CalendarioGui.class).getView()
                .findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        Fragment gp = page(started(gui));
        tap(gp.getView(), R.id.tag_horarios);
        tap(find(gp.getChildFragmentManager(), HorariosFragment.class).getView(), R.id.row_carrera);
        View sesion = find(gp.getChildFragmentManager(), SesionFragment.class).getView();
        tap(sesion, R.id.tag_comentarios);
        // sin_contenido shows on the empty comments tab and must hide again on going back to the
        // times tab, with the list visible.
        assertEquals(View.VISIBLE, sesion.findViewById(R.id.sin_contenido).getVisibility());
        tap(sesion, R.id.tag_clasificacion);
        assertEquals(View.GONE, sesion.findViewById(R.id.sin_contenido).getVisibility());
        assertEquals(View.VISIBLE, sesion.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void failedInReadAdGivesCircuitAStackedBanner() throws Exception {
        ElnefenGui gui = open(3);
        ((ListView) find(gui.getSupportFragmentManager(), CalendarioGui.class).getView()
                .findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The statics are changed after the tap but before the detail activity is built, so only
        // the detail screen sees them; finally restores them whatever happens.
        boolean array = Constants.PUBLI_ARRAY;
        String[] sizes = Constants.PUBLI_SIZES;
        Constants.PUBLI_ARRAY = true;
        Constants.PUBLI_SIZES = new String[] {"t300x250", "t300x250", "t300x250"};
        try {
            FragmentActivity detail = started(gui);
            ViewGroup ad = find(page(detail).getChildFragmentManager(), CircuitoFragment.class).getView()
                    .findViewById(R.id.publiContainer);
            // The circuit's ad container ends up with a single LinearLayout, the stacked banner.
            assertEquals(1, ad.getChildCount());
            assertTrue(ad.getChildAt(0) instanceof LinearLayout);
        } finally {
            Constants.PUBLI_ARRAY = array;
            Constants.PUBLI_SIZES = sizes;
        }
    }

    /** The in-read row at pos gets an ad (as the ad server would answer); drawn again, it is that same row. */
    public static void inReadRowKeptOnceLoaded(ListView list, int pos) {
        // Reports a load to the ad view's listener, taken by reflection, with the value 1f. The
        // row is then drawn again with no convertView, and assertSame proves the adapter hands
        // back the same loaded View.
        View ad = row(list, pos);
        ((MelsadexListener) ReflectionHelpers.getField(ad.findViewById(R.id.adview), "listener")).onAdLoaded(1f);
        assertSame(ad, row(list, pos));
    }

    @Test
    public void gpInReadRowKeptOnceLoaded() {
        Constants.PUBLI_PERSONALIZADA = true;
        Constants.PUBLI_ARRAY = true; // not used up by earlier tests' ad rows
        // Puts the ad row checked here at list position 3.
        Constants.PUBLI_BANNER_LIST_AUX = new String[] {"1", "3"};
        inReadRowKeptOnceLoaded(calendario().findViewById(android.R.id.list), 3);
    }

    @Test
    public void scrolledTestDaysKeepTheHeaderAndShowNoStaleFields() throws Exception {
        ElnefenGui gui = open(3);
        View cal = find(gui.getSupportFragmentManager(), CalendarioGui.class).getView();
        tap(cal, R.id.tag_test);
        ((ListView) cal.findViewById(android.R.id.list)).performItemClick(null, 2, 0);
        Fragment test = page(started(gui));
        tap(test.getView(), R.id.tag_horarios);
        ListView dias = find(test.getChildFragmentManager(), HorariosTestFragment.class).getView()
                .findViewById(android.R.id.list);
        // Shrinks the list to two rows high and scrolls three rows down and back, so row views get
        // recycled; the top row must still be the header reading "Fecha".
        int rowHeight = dias.getChildAt(0).getHeight();
        dias.layout(0, 0, dias.getWidth(), 2 * rowHeight);
        dias.scrollListBy(3 * rowHeight);
        dias.scrollListBy(-3 * rowHeight);
        assertEquals("Fecha", text(dias.getChildAt(0), R.id.fecha));

        // A hand-built adapter: Día 1's row is drawn first and passed as the convertView for Día
        // 2, whose empty date and hour must not keep Día 1's values.
        HorarioAdapter adapter = new HorarioAdapter(gui, new ArrayList<>(Arrays.asList(new Horario("     ", "", "", ""),
                new Horario("Día 1", "18 febrero", "08:00", ""), new Horario("Día 2", "", "", ""))));
        View day2 = adapter.getView(2, adapter.getView(1, null, dias), dias);
        assertEquals("Día 2||", text(day2, R.id.nombre) + "|" + text(day2, R.id.fecha) + "|" + text(day2, R.id.hora));
    }
}
