/*
 * Carries one news item between screens and notifications: identity and type, link, title, lead
 * and body, several image URLs and a gallery list, all set through setters and null until set.
 * UtilsGCM builds one with only titulo, entradilla and fotoApaisada, so readers of a notified item
 * see every other field null.
 */
package es.elnefen.model.rss;

import es.elnefen.model.image.Image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One news item of an Exportacion feed (or the native item built from NativeRss). Serializable,
 * since it travels in intents and bundles; Image is Serializable too.
 */
public class Noticia implements Serializable {
    /**
     * id, tipo and url stay null on items built from a notification.
     */
    private String id;
    private String tipo;
    private String url;
    private String titulo;
    private String entradilla;
    private String texto;
    /**
     * The four image URLs are independent; none is filled from another, and nothing here falls
     * back between them.
     */
    private String imagenPrincipal;
    private String fotoFull;
    private String fotoCua;
    private String fotoApaisada;
    private String extra;
    /**
     * The list is kept as passed, not copied, so later changes by the caller show through
     * getImagenes; it may also be null.
     */
    private ArrayList<Image> imagenes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getEntradilla() {
        return entradilla;
    }

    public void setEntradilla(String entradilla) {
        this.entradilla = entradilla;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public void setImagenPrincipal(String imagenPrincipal) {
        this.imagenPrincipal = imagenPrincipal;
    }

    public String getFotoFull() {
        return fotoFull;
    }

    public void setFotoFull(String fotoFull) {
        this.fotoFull = fotoFull;
    }

    public void setFotoCua(String fotoCua) {
        this.fotoCua = fotoCua;
    }

    public String getFotoApaisada() {
        return fotoApaisada;
    }

    public void setFotoApaisada(String fotoApaisada) {
        this.fotoApaisada = fotoApaisada;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public ArrayList<Image> getImagenes() {
        return imagenes;
    }

    public void setImagenes(ArrayList<Image> imagenes) {
        this.imagenes = imagenes;
    }
}
