/*
 * Holds the state of one race as a mutable bean: several String attributes plus a list of Tiempo
 * entries. Callers append entries one at a time through addTiempo or replace the whole list
 * through setTiempos.
 */
package es.elnefen.model.gplive;

import java.io.Serializable;
import java.util.ArrayList;

public class GPLive implements Serializable{

    private String carrera;
    private String meteorologia;
    private String meteorologiaImagen;
    private String situacion;
    private String situacionImagen;
    /**
     * Held as text, so any lap arithmetic needs parsing first.
     */
    private String vueltasCarrera;
    /**
     * Starts empty so addTiempo works at once. getTiempos returns this same list, and setTiempos
     * swaps in the caller's list without copying, so after setTiempos(null) the next addTiempo
     * throws NullPointerException. Serializing an instance also writes every Tiempo in the list,
     * so each must be serializable.
     */
    private ArrayList<Tiempo> tiempos = new ArrayList<>();

    public String getCarrera() {
        return carrera;
    }

    public void setCarrera(String carrera) {
        this.carrera = carrera;
    }

    public String getMeteorologia() {
        return meteorologia;
    }

    public void setMeteorologia(String meteorologia) {
        this.meteorologia = meteorologia;
    }

    public String getMeteorologiaImagen() {
        return meteorologiaImagen;
    }

    public void setMeteorologiaImagen(String meteorologiaImagen) {
        this.meteorologiaImagen = meteorologiaImagen;
    }

    public String getSituacion() {
        return situacion;
    }

    public void setSituacion(String situacion) {
        this.situacion = situacion;
    }

    public String getSituacionImagen() {
        return situacionImagen;
    }

    public void setSituacionImagen(String situacionImagen) {
        this.situacionImagen = situacionImagen;
    }

    public String getVueltasCarrera() {
        return vueltasCarrera;
    }

    public void setVueltasCarrera(String vueltasCarrera) {
        this.vueltasCarrera = vueltasCarrera;
    }

    public ArrayList<Tiempo> getTiempos() {
        return tiempos;
    }

    public void setTiempos(ArrayList<Tiempo> tiempos) {
        this.tiempos = tiempos;
    }

    /**
     * Appends with no duplicate or ordering check, so entries stay in the order they were added.
     */
    public void addTiempo(Tiempo tiempo){
        tiempos.add(tiempo);
    }
}
