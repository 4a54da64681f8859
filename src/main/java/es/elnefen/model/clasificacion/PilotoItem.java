package es.elnefen.model.clasificacion;

import java.io.Serializable;

/**
 * A driver listed under a team. Serializable, as Escuderia holds a list of them.
 */
public class PilotoItem implements Serializable {
    /**
     * Fields stay null until set. Only title can be read back from this class.
     */
    private String id;
    private String title;
    private String imagenPilotoOriginal;
    private String imagenPiloto;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImagenPilotoOriginal(String imagenPilotoOriginal) {
        this.imagenPilotoOriginal = imagenPilotoOriginal;
    }

    public void setImagenPiloto(String imagenPiloto) {
        this.imagenPiloto = imagenPiloto;
    }
}
