package es.elnefen.statics;

import es.elnefen.model.calendario.GPremio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Data kept for the life of the process: the lists already read, per section key, and the
 * current GP with its banner text.
 */
public class Datos {

    /** Lists read per key; filled on the main thread and read from background tasks. */
    private static Map<String, ArrayList> listaLectura;

    /**
     * gpActual and gpTexto are volatile, so background tasks see the latest value without locking.
     * They are set separately, so a reader may see one updated before the other.
     */
    private static volatile GPremio gpActual;
    private static volatile String gpTexto;

    /**
     * Created on first use when the splash did not run (a notification or a restored process). A
     * key never stored gives null.
     */
    public static synchronized Map<String, ArrayList> getListaLectura() {
        if (listaLectura == null) {
            initListaLectura();
        }
        // Callers get the live map, not a copy. Iterating over it still needs a lock on the map
        // itself.
        return listaLectura;
    }

    /** Starts an empty read cache (every splash). Section ids may be null, so no ConcurrentHashMap. */
    public static synchronized void initListaLectura() {
        // Replaces the map rather than clearing it, so a caller still holding the old map keeps
        // reading its old lists.
        listaLectura = Collections.synchronizedMap(new HashMap<String, ArrayList>());
    }

    /** The current GP, or null until FechasManager sets it. */
    public static GPremio getGPActual() {
        return gpActual;
    }

    public static void setGPActual(GPremio gp) {
        gpActual = gp;
    }

    /** The text shown under the current GP's title in the banner. */
    public static String getGPTexto() {
        return gpTexto;
    }

    public static void setGPTexto(String texto) {
        gpTexto = texto;
    }
}
