/*
 * Holds one driver's record as a plain mutable bean of String fields, each read and written
 * through a matching getter and setter. The class keeps no relationships of its own: team, debut
 * and image fields are separate strings, and nothing here checks that they agree or derives one
 * from another. Instances contain only strings, so serializing them puts no extra requirement on
 * field contents.
 */
package es.elnefen.model.clasificacion;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, the runtime computes one from the fields and methods. Any
 * change to them stops previously serialized drivers from being read back.
 */
public class Piloto implements Serializable{
    /**
     * All fields are null on a new instance because no constructor fills them, so callers must
     * check for null before using any value.
     */
    private String indice;
    private String id;
    private String title;
    private String link;
    private String description;
    private String nombre;
    private String nacimiento;
    private String paisNacimiento;
    private String ciudad;
    /**
     * The image fields from imagenApaisada to imagenCasco are independent. Setting one leaves the
     * others untouched, so a caller needing several of them must set each one.
     */
    private String imagenApaisada;
    private String imagenOriginal;
    private String imagen;
    private String imagenTile;
    private String imagenCascoOriginal;
    private String imagenCasco;
    private String bandera;
    /**
     * peso, altura and dorsal are text with no parsing or range check, so any string, including an
     * empty one, is accepted as given.
     */
    private String peso;
    private String altura;
    private String dorsal;
    private String anyoDebut;
    private String gpDebut;
    /**
     * equipoDebut and equipoDebutEnlace are set separately, as are equipo and equipoEnlace, so
     * nothing keeps a name and its paired value in step. identificadorEquipo is likewise not tied
     * to equipo here.
     */
    private String equipoDebut;
    private String equipoDebutEnlace;
    private String identificadorEquipo;
    private String equipo;
    private String equipoEnlace;
    /**
     * The career counts from titulos to poles are strings, and sorting them as text puts "10"
     * before "9". Compare them only after parsing, and decide how to treat null or non-numeric
     * values.
     */
    private String titulos;
    private String gpDisputados;
    private String victorias;
    private String vueltasRapidas;
    private String puntos;
    private String puntosTemporada;
    private String poles;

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

    public String getBandera() {
        return bandera;
    }

    public void setBandera(String bandera) {
        this.bandera = bandera;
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

    public String getNacimiento() {
        return nacimiento;
    }

    public void setNacimiento(String nacimiento) {
        this.nacimiento = nacimiento;
    }

    public String getPaisNacimiento() {
        return paisNacimiento;
    }

    public void setPaisNacimiento(String paisNacimiento) {
        this.paisNacimiento = paisNacimiento;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getImagenApaisada() {
        return imagenApaisada;
    }

    public void setImagenApaisada(String imagenApaisada) {
        this.imagenApaisada = imagenApaisada;
    }

    public String getImagenOriginal() {
        return imagenOriginal;
    }

    public void setImagenOriginal(String imagenOriginal) {
        this.imagenOriginal = imagenOriginal;
    }

    public String getImagenTile() {
        return imagenTile;
    }

    public void setImagenTile(String imagenTile) {
        this.imagenTile = imagenTile;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getImagenCascoOriginal() {
        return imagenCascoOriginal;
    }

    public void setImagenCascoOriginal(String imagenCascoOriginal) {
        this.imagenCascoOriginal = imagenCascoOriginal;
    }

    public String getImagenCasco() {
        return imagenCasco;
    }

    public void setImagenCasco(String imagenCasco) {
        this.imagenCasco = imagenCasco;
    }

    public String getPeso() {
        return peso;
    }

    public void setPeso(String peso) {
        this.peso = peso;
    }

    public String getAltura() {
        return altura;
    }

    public void setAltura(String altura) {
        this.altura = altura;
    }

    public String getDorsal() {
        return dorsal;
    }

    public void setDorsal(String dorsal) {
        this.dorsal = dorsal;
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

    public String getEquipoDebut() {
        return equipoDebut;
    }

    public void setEquipoDebut(String equipoDebut) {
        this.equipoDebut = equipoDebut;
    }

    public String getEquipoDebutEnlace() {
        return equipoDebutEnlace;
    }

    public void setEquipoDebutEnlace(String equipoDebutEnlace) {
        this.equipoDebutEnlace = equipoDebutEnlace;
    }

    public String getIdentificadorEquipo() {
        return identificadorEquipo;
    }

    /**
     * Stores the value verbatim. It is not matched against anything, so an identifier with no
     * corresponding team is kept as is.
     */
    public void setIdentificadorEquipo(String identificadorEquipo) {
        this.identificadorEquipo = identificadorEquipo;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public String getEquipoEnlace() {
        return equipoEnlace;
    }

    public void setEquipoEnlace(String equipoEnlace) {
        this.equipoEnlace = equipoEnlace;
    }

    public String getTitulos() {
        return titulos;
    }

    public void setTitulos(String titulos) {
        this.titulos = titulos;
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

    /**
     * puntosTemporada is neither derived from puntos nor reset by anything in this class. Callers
     * that change puntos must update it themselves if the two should match.
     */
    public void setPuntosTemporada(String puntosTemporada) {
        this.puntosTemporada = puntosTemporada;
    }

    public String getPoles() {
        return poles;
    }

    /**
     * Like every setter here, this replaces the stored reference without copying or trimming.
     * Passing null clears the value, and the getter then returns null.
     */
    public void setPoles(String poles) {
        this.poles = poles;
    }
}
