/*
 * Holds one classification row as plain text values that a parser fills through the setters.
 * Nothing is parsed or checked here, so any field left unset stays null and the getters return it
 * as is.
 */
package es.elnefen.model.calendario;

import java.io.Serializable;

/**
 * One driver row of a session's classification. Serializable, as Sesion holds a list of them.
 */
public class Clasificacion implements Serializable {
    /**
     * Position is text, so sorting rows by it compares strings: "10" comes before "2".
     */
    private String posicion;
    private String piloto;
    private String dorsal;
    /**
     * The time is stored exactly as given, in whatever format the source uses.
     */
    private String tiempo;
    private String equipo;
    private String chasis;
    private String motor;
    private String puntos;
    /**
     * Laps and the other counts are text too, so a value such as "57" must be parsed before any
     * arithmetic.
     */
    private String vueltas;
    private String grid;

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public String getPiloto() {
        return piloto;
    }

    public void setPiloto(String piloto) {
        this.piloto = piloto;
    }

    public void setDorsal(String dorsal) {
        this.dorsal = dorsal;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public void setChasis(String chasis) {
        this.chasis = chasis;
    }

    public void setMotor(String motor) {
        this.motor = motor;
    }

    public void setPuntos(String puntos) {
        this.puntos = puntos;
    }

    public String getVueltas() {
        return vueltas;
    }

    public void setVueltas(String vueltas) {
        this.vueltas = vueltas;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }
}
