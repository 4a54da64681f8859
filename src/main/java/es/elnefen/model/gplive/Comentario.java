package es.elnefen.model.gplive;

/**
 * One live comment: the time it was written and its HTML text.
 */
public class Comentario {
    private String tiempo;
    /**
     * Raw HTML text, kept unescaped. Null until set.
     */
    private String comentario;

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
