/*
 * Plain holder for one listed app: image, title, app name, text and store link, all strings filled
 * by setters and null until set.
 */
package es.elnefen.model.contacto;

/**
 * One app of the "aplicaciones" feed; tienda is the store link opened on a tap.
 */
public class Appetecible {
    private String imagen;
    private String titulo;
    private String appName;
    private String texto;
    /**
     * Nothing here checks tienda, so a null or empty value reaches the code that opens it.
     */
    private String tienda;

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTienda() {
        return tienda;
    }

    public void setTienda(String tienda) {
        this.tienda = tienda;
    }
}
