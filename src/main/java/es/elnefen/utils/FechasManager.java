package es.elnefen.utils;

import es.elnefen.model.calendario.GPremio;
import es.elnefen.model.calendario.Sesion;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The current GP and the rules on its dates. Nothing here throws.
 */
public class FechasManager {

    /**
     * Keeps the first GP of the list (the lastgp / lasttest feed holds one) as the current GP, with
     * its dates as the banner text.
     */
    public static void setDataBannerGP(ArrayList<GPremio> lista) {
        try {
            // An empty or null list throws here and is caught: the current GP and its text stay
            // unchanged.
            GPremio gp = lista.get(0);
            // Without both dates the banner text is empty, but the GP is still kept.
            String texto = "";
            if (gp.getFechaInicio() != null && gp.getFechaFin() != null) {
                // A new formatter on each call, as SimpleDateFormat is not thread-safe. Output is
                // day/month/year, joined as "start - end".
                SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                texto = formato.format(gp.getFechaInicio()) + " - " + formato.format(gp.getFechaFin());
            }
            Datos.setGPActual(gp);
            Datos.setGPTexto(texto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while one of the current GP's sessions is running (listed sessions and the fixed ones),
     * or always when FORCE_LIVE is set. False without a current GP.
     */
    public static boolean isLive() {
        GPremio gp = Datos.getGPActual();
        if (gp == null) {
            return false;
        }
        // Checked after the null GP check: without a current GP even a forced live gives false.
        if (Constants.FORCE_LIVE) {
            return true;
        }
        ArrayList<Sesion> sesiones = new ArrayList<Sesion>();
        if (gp.getSesiones() != null) {
            sesiones.addAll(gp.getSesiones());
        }
        // These getters may return null; the loop skips null entries, so a GP without some
        // sessions still works.
        sesiones.add(gp.getLibres1());
        sesiones.add(gp.getLibres2());
        sesiones.add(gp.getLibres3());
        sesiones.add(gp.getQuality1());
        sesiones.add(gp.getQuality2());
        sesiones.add(gp.getQuality3());
        sesiones.add(gp.getParrilla());
        sesiones.add(gp.getCarrera());
        Date ahora = new Date();
        for (Sesion sesion : sesiones) {
            // A session without both dates never counts as live.
            if (sesion != null && entre(ahora, sesion.getFechaInicio(), sesion.getFechaFin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while now is within the current GP's start and end dates, or always when FORCE_LIVE is
     * set. False without a current GP or its dates.
     */
    public static boolean isEnFecha() {
        GPremio gp = Datos.getGPActual();
        if (gp == null) {
            return false;
        }
        if (Constants.FORCE_LIVE) {
            return true;
        }
        return entre(new Date(), gp.getFechaInicio(), gp.getFechaFin());
    }

    private static boolean entre(Date ahora, Date inicio, Date fin) {
        // Both ends are inclusive: now equal to start or end is inside. A null bound gives false.
        return inicio != null && fin != null && !ahora.before(inicio) && !ahora.after(fin);
    }
}
