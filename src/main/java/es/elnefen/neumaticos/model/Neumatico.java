package es.elnefen.neumaticos.model;

/**
 * Gson item of the tyres JSON: a label and the URL of its icon.
 */
public class Neumatico {
    /**
     * Gson fills these by field name; a missing key leaves null.
     */
    private String text;
    private String icon;

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
