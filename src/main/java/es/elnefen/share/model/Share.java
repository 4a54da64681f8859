package es.elnefen.share.model;

/**
 * One row of the share dialog: a drawable id and its label ("" for the close row).
 */
public class Share {
    /**
     * Resource id used as given; nothing here checks that it names a drawable.
     */
    private int icon;
    private String text;

    public Share(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
