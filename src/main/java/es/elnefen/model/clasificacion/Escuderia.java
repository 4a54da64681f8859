/*
 * Holds one team's record as a plain mutable bean: every scalar attribute is a String set and read
 * through a matching accessor, and a list collects the team's PilotoItem entries. Nothing in the
 * class parses, validates or derives values, so whatever a caller sets is exactly what the getter
 * later returns, including null. Because the class implements Serializable, serializing an
 * instance also writes the list and its elements. Each PilotoItem added must therefore be
 * serializable when that happens.
 */
package es.elnefen.model.clasificacion;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field changes it, and bytes written before the change can no longer be
 * read back.
 */
public class Escuderia implements Serializable{
    /**
     * Every field is null on a new instance, because no constructor assigns values; callers must
     * check for null before using any of them.
     */
    private String indice;
    private String id;
    private String title;
    private String link;
    private String description;
    private String nombre;
    private String chasis;
    private String bandera;
    private String motor;
    private String imagenOriginal;
    private String imagen;
    private String sede;
    private String anyoFundado;
    private String anyoDebut;
    private String gpDebut;
    private String direccion;
    private String jefeEquipo;
    private String directorTecnico;
    private String responsableAero;
    private String disenyadorJefe;
    /**
     * The counts from here down to puntosTemporada are held as text. Code that sorts or adds them
     * must parse them first and decide what to do with null or non-numeric values; as text, "10"
     * sorts before "9".
     */
    private String titulosMundiales;
    private String gpDisputados;
    private String victorias;
    private String poles;
    private String vueltasRapidas;
    /**
     * puntos and puntosTemporada are stored separately and neither is computed from the other
     * here, so a caller updating one must update the other itself if they should agree.
     */
    private String puntos;
    private String puntosTemporada;
    private String neumatico;
    /**
     * Initialised to an empty list so addPiloto works on a fresh instance without any setup; it
     * only becomes null if setPilotos(null) is called.
     */
    private ArrayList<PilotoItem> pilotos = new ArrayList<>();

    public String getIndice() {
        return indice;
    }

    public void setIndice(String indice) {
        this.indice = indice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getChasis() {
        return chasis;
    }

    public void setChasis(String chasis) {
        this.chasis = chasis;
    }

    public String getBandera() {
        return bandera;
    }

    public void setBandera(String bandera) {
        this.bandera = bandera;
    }

    public String getMotor() {
        return motor;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public String getImagenOriginal() {
        return imagenOriginal;
    }

    public void setImagenOriginal(String imagenOriginal) {
        this.imagenOriginal = imagenOriginal;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
    }

    public String getAnyoFundado() {
        return anyoFundado;
    }

    public void setAnyoFundado(String anyoFundado) {
        this.anyoFundado = anyoFundado;
    }

    public String getAnyoDebut() {
        return anyoDebut;
    }

    public void setAnyoDebut(String anyoDebut) {
        this.anyoDebut = anyoDebut;
    }

    public String getGpDebut() {
        return gpDebut;
    }

    public void setGpDebut(String gpDebut) {
        this.gpDebut = gpDebut;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getJefeEquipo() {
        return jefeEquipo;
    }

    public void setJefeEquipo(String jefeEquipo) {
        this.jefeEquipo = jefeEquipo;
    }

    public String getDirectorTecnico() {
        return directorTecnico;
    }

    public void setDirectorTecnico(String directorTecnico) {
        this.directorTecnico = directorTecnico;
    }

    public String getResponsableAero() {
        return responsableAero;
    }

    public void setResponsableAero(String responsableAero) {
        this.responsableAero = responsableAero;
    }

    public String getDisenyadorJefe() {
        return disenyadorJefe;
    }

    public void setDisenyadorJefe(String disenyadorJefe) {
        this.disenyadorJefe = disenyadorJefe;
    }

    public String getTitulosMundiales() {
        return titulosMundiales;
    }

    public void setTitulosMundiales(String titulosMundiales) {
        this.titulosMundiales = titulosMundiales;
    }

    public String getGpDisputados() {
        return gpDisputados;
    }

    public void setGpDisputados(String gpDisputados) {
        this.gpDisputados = gpDisputados;
    }

    public String getVictorias() {
        return victorias;
    }

    public void setVictorias(String victorias) {
        this.victorias = victorias;
    }

    public String getPoles() {
        return poles;
    }

    public void setPoles(String poles) {
        this.poles = poles;
    }

    public String getVueltasRapidas() {
        return vueltasRapidas;
    }

    public void setVueltasRapidas(String vueltasRapidas) {
        this.vueltasRapidas = vueltasRapidas;
    }

    public String getPuntos() {
        return puntos;
    }

    public void setPuntos(String puntos) {
        this.puntos = puntos;
    }

    public String getPuntosTemporada() {
        return puntosTemporada;
    }

    public void setPuntosTemporada(String puntosTemporada) {
        this.puntosTemporada = puntosTemporada;
    }

    public String getNeumatico() {
        return neumatico;
    }

    public void setNeumatico(String neumatico) {
        this.neumatico = neumatico;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * team's drivers directly.
     */
    public ArrayList<PilotoItem> getPilotos() {
        return pilotos;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up here. Passing null makes the next addPiloto throw NullPointerException.
     */
    public void setPilotos(ArrayList<PilotoItem> pilotos) {
        this.pilotos = pilotos;
    }

    /**
     * Appends to the end of the current list with no duplicate check. Adding the same item twice
     * leaves it listed twice, and entries keep their insertion order.
     */
    public void addPiloto(PilotoItem item){
        pilotos.add(item);
    }
}
