/*
 * Holds one live-timing row as text values filled through setters. Every field is null until set,
 * and nothing is parsed, validated or derived from another field.
 */
package es.elnefen.model.gplive;

import java.io.Serializable;

/**
 * One driver row of the live timing. Serializable, as GPLive holds a list of them. neumatico and
 * pais are image URLs.
 */
public class Tiempo implements Serializable {
    private String dorsal;
    private String neumatico;
    private String piloto;
    private String paisTexto;
    private String pais;
    private String equipo;
    private String tiempo;
    /**
     * diferencia is stored as given, never computed here from tiempo.
     */
    private String diferencia;
    /**
     * Laps are text, so a count like "42" needs parsing before comparison; as strings "9" sorts
     * after "42".
     */
    private String vueltas;

    public void setDorsal(String dorsal) {
        this.dorsal = dorsal;
    }

    public String getNeumatico() {
        return neumatico;
    }

    public void setNeumatico(String neumatico) {
        this.neumatico = neumatico;
    }

    public String getPiloto() {
        return piloto;
    }

    public void setPiloto(String piloto) {
        this.piloto = piloto;
    }

    public void setPaisTexto(String paisTexto) {
        this.paisTexto = paisTexto;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getEquipo() {
        return equipo;
    }

    public void setEquipo(String equipo) {
        this.equipo = equipo;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public void setDiferencia(String diferencia) {
        this.diferencia = diferencia;
    }

    public String getVueltas() {
        return vueltas;
    }

    public void setVueltas(String vueltas) {
        this.vueltas = vueltas;
    }
}
