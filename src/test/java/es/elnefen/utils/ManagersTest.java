/*
 * Checks FechasManager, MathManager and PlusManager under a plain Application, so no feed server
 * runs. gpActual builds a one-GP list with dates relative to now and hands it to
 * FechasManager.setDataBannerGP; the current GP that isLive and isEnFecha then read comes from
 * Datos. Dates are written as dd/MM/yyyy HH:mm:ss in UTC, followed by the zone name. tearDown
 * clears the static live flag, the current GP and the plus config.
 */
package es.elnefen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import es.elnefen.model.calendario.GPremio;
import es.elnefen.model.calendario.Sesion;
import es.elnefen.plus.PlusManager;
import es.elnefen.plus.model.Config;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The current GP's live / in-date rules, the multiple rule of the consent counter and the plus schedule. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ManagersTest {

    private static String fecha(long offsetMs) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats now plus offsetMs, so a negative offset gives a past time. The zone name is
        // appended to match the date text the GP dates are read from.
        return f.format(new Date(System.currentTimeMillis() + offsetMs)) + " UTC";
    }

    private static void gpActual(long inicio, long fin, Sesion sesion) {
        GPremio gp = new GPremio();
        gp.setFechaInicio(fecha(inicio));
        gp.setFechaFin(fecha(fin));
        gp.setCarrera(sesion);
        ArrayList<GPremio> lista = new ArrayList<>();
        lista.add(gp);
        FechasManager.setDataBannerGP(lista);
    }

    @After
    public void tearDown() {
        Constants.FORCE_LIVE = false;
        Datos.setGPActual(null);
        PlusManager.config = null;
    }

    @Test
    public void liveOnlyWhileASessionRuns() {
        Sesion carrera = new Sesion();
        carrera.setFechaInicio(fecha(-60000));
        carrera.setFechaFin(fecha(60000));
        // The GP spans a day either side of now and its race runs from one minute ago to one
        // minute ahead, so both live and in-date hold.
        gpActual(-86400000, 86400000, carrera);
        assertTrue(FechasManager.isLive());
        assertTrue(FechasManager.isEnFecha());

        // The same Sesion object is changed in place, so the race ending 30 s ago ends live
        // without a new list. The GP itself stays in date.
        carrera.setFechaFin(fecha(-30000));
        assertFalse(FechasManager.isLive());
        assertTrue(FechasManager.isEnFecha());
    }

    @Test
    public void forceLiveOverridesDatesButNeedsAGp() {
        // The GP ended two days ago, so it is out of date. FORCE_LIVE then makes both checks true,
        // but once no current GP is set, both go false again.
        gpActual(-3 * 86400000L, -2 * 86400000L, null);
        assertFalse(FechasManager.isEnFecha());
        Constants.FORCE_LIVE = true;
        assertTrue(FechasManager.isLive());
        assertTrue(FechasManager.isEnFecha());

        Datos.setGPActual(null);
        assertFalse(FechasManager.isLive());
        assertFalse(FechasManager.isEnFecha());
    }

    @Test
    public void esMultiploWithZeroDivisorDoesNotThrow() {
        assertTrue(MathManager.esMultiplo(10, 5));
        assertFalse(MathManager.esMultiplo(7, 5));
        // With a zero divisor, 0 counts as a multiple and any other number does not; neither case
        // throws.
        assertTrue(MathManager.esMultiplo(0, 0));
        assertFalse(MathManager.esMultiplo(3, 0));
    }

    @Test
    public void plusShowsOnItsScheduleAndNotWithoutConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // Without a config, plus is never shown.
        assertFalse(PlusManager.showPlus(app));
        Config c = new Config();
        c.setUrl("http://h/plus.html");
        c.setFrecuencia("3");
        c.setLimite("5");
        c.setVersion("999");
        PlusManager.config = c;
        // With frequency 3 and limit 5, the first call shows plus and the call right after it does
        // not, so state carries from one call to the next.
        assertTrue(PlusManager.showPlus(app));
        assertFalse(PlusManager.showPlus(app));
    }
}
