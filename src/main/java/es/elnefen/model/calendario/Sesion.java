/*
 * One session of a race weekend. It holds a title, comment and incident text, start and end Dates
 * parsed from "date time zone" strings, and an ordered list of Clasificacion entries. It is
 * Serializable so it can travel inside GPremio. Serialization throws NotSerializableException if a
 * list element's class is not Serializable.
 */
package es.elnefen.model.calendario;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Sesion implements Serializable
{
    private ArrayList<Clasificacion> clasificacion = new ArrayList<>();
    private String titulo;
    private Date fechaInicio, fechaFin;
    private String comentarios;
    private String incidentes;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    /**
     * Parses exactly as GPremio does. An empty string leaves the field unchanged, a malformed
     * string or a null is caught and printed, and an unknown zone ID falls back to GMT.
     */
    public void setFechaInicio(String fecha) {
        try {
            // La fecha nos viene en formato "23/09/2012 09:30:00 Europe/Madrid"
            if (!fecha.equals("")) {
                String fecha_fixed = fecha.split(" ")[0] + " " + fecha.split(" ")[1];
                String zona = fecha.split(" ")[2];
                SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                formatoDeFecha.setTimeZone(TimeZone.getTimeZone(zona));
                Date parsedTimeStamp = formatoDeFecha.parse(fecha_fixed);

                this.fechaInicio = parsedTimeStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Date getFechaFin() {
        return fechaFin;
    }

    /**
     * Same rules as setFechaInicio. No ordering is checked between start and end.
     */
    public void setFechaFin(String fecha) {
        try {
            // La fecha nos viene en formato "23/09/2012 09:30:00 Europe/Madrid"
            if (!fecha.equals("")) {
                String fecha_fixed = fecha.split(" ")[0] + " " + fecha.split(" ")[1];
                String zona = fecha.split(" ")[2];
                SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                formatoDeFecha.setTimeZone(TimeZone.getTimeZone(zona));
                Date parsedTimeStamp = formatoDeFecha.parse(fecha_fixed);

                this.fechaFin = parsedTimeStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so changes made by the caller show up in this session.
     */
    public ArrayList<Clasificacion> getClasificacion() {
        return clasificacion;
    }

    public void setClasificacion(ArrayList<Clasificacion> clasificacion) {
        this.clasificacion = clasificacion;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getIncidentes() {
        return incidentes;
    }

    public void setIncidentes(String incidentes) {
        this.incidentes = incidentes;
    }

    /**
     * Appends to whichever list is current, including one passed to setClasificacion. Entries keep
     * the order in which they are added.
     */
    public void addTiempo(Clasificacion clasificacion) {
        this.clasificacion.add(clasificacion);
    }

}
