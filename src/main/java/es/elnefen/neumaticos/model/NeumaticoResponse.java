package es.elnefen.neumaticos.model;

import java.util.ArrayList;

/**
 * Gson root of the tyres JSON: {"neumaticos": [...]}.
 */
public class NeumaticoResponse {
    /**
     * Null, not empty, when the JSON has no "neumaticos" key.
     */
    private ArrayList<Neumatico> neumaticos;

    public ArrayList<Neumatico> getNeumaticos() {
        return neumaticos;
    }
}
