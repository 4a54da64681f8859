/*
 * Holds one race weekend built up from text values: venue facts and record statistics as strings,
 * eight named Sesion slots, an ordered list of sessions, and start and end Dates. The date setters
 * take a "date time zone" string. They leave the field untouched when the input is empty or
 * malformed, because the error is caught and only printed. setTitle trims a suffix based on the
 * device's current year. The class is Serializable, so a weekend can be passed as one object, and
 * Sesion is Serializable as well.
 */
package es.elnefen.model.calendario;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GPremio implements Serializable
{
    /**
     * These named slots are separate from sesiones. Setting one does not add it to the list, and
     * addSesion does not fill a slot, so a session may appear in either place, both, or neither.
     */
    private Sesion libres1, libres2, libres3, quality1, quality2, quality3, parrilla, carrera;
    /**
     * Starts empty so addSesion works without first calling setSesiones.
     */
    private ArrayList<Sesion> sesiones = new ArrayList<>();

    private String title;
    private String link;
    private String imagen;
    private String imagenOriginal;
    private String imagenIphone;
    private String imagenIphoneX2;
    private Date fechaInicio, fechaFin;
    private String bandera;
    private String banderaOriginal;
    private String ciudad;
    private String pais;
    private String km;
    private String curvas;
    private String vueltas;
    private String gpOrganizados;
    private String recordPolePiloto;
    private String recordPoleTiempo;
    private String recordPoleAno;
    private String recordPoleEquipo;
    private String recordVueltaPiloto;
    private String recordVueltaTiempo;
    private String recordVueltaAno;
    private String recordVueltaEquipo;
    private String recordUltimaPiloto;
    private String recordUltimaTiempo;
    private String recordUltimaAno;
    private String recordUltimaEquipo;
    private String recordUltimaPolePiloto;
    private String recordUltimaPoleTiempo;
    private String recordUltimaPoleAno;
    private String recordUltimaPoleEquipo;

    public String getTitle() {
        return title;
    }

    /**
     * A null titulo throws a NullPointerException here, since nothing catches it.
     */
    public void setTitle(String titulo) {

        // Obtenemos el año en curso
        Calendar cal = Calendar.getInstance();
        // The year comes from the device clock when the setter is called, not from the race dates.
        // A title that carries another season's year keeps that year.
        int anio = cal.get(Calendar.YEAR);


        // Example for 2024: "Gran Premio de España F1 2024" loses " F1" and then " 2024", giving
        // "Gran Premio de España". replace removes every occurrence of each piece, not just the
        // trailing one.
        String temporada = ""+anio;


        // Limpiar título (quitar el " F1" y el año de la temporada)
        this.title = titulo.replace(" F1","").replace(" "+temporada,"");
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public String getImagenIphone() {
        return imagenIphone;
    }

    public void setImagenIphone(String imagenIphone) {
        this.imagenIphone = imagenIphone;
    }

    public String getImagenIphoneX2() {
        return imagenIphoneX2;
    }

    public void setImagenIphoneX2(String imagenIphoneX2) {
        this.imagenIphoneX2 = imagenIphoneX2;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    /**
     * Empty input leaves fechaInicio as it was, which is null on a new object. Null input throws
     * inside the try, so it is only printed.
     */
    public void setFechaInicio(String fecha) {
        try {
            // La fecha nos viene en formato "23/09/2012 09:30:00 Europe/Madrid"
            if (!fecha.equals("")) {
                // The string is split on single spaces, and the first two parts are rejoined for
                // the pattern. With fewer than three parts the indexing throws, the exception is
                // caught, and the field keeps its old value.
                String fecha_fixed = fecha.split(" ")[0] + " " + fecha.split(" ")[1];
                String zona = fecha.split(" ")[2];
                SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
                // The zone is set before parsing so the wall-clock time is read as local to that
                // zone. Example: 09:30:00 Europe/Madrid on 23/09/2012 (UTC+2 in summer) is stored
                // as the instant 07:30 UTC. TimeZone.getTimeZone returns GMT for an unrecognised
                // ID, so a misspelt zone silently shifts the time instead of failing.
                formatoDeFecha.setTimeZone(TimeZone.getTimeZone(zona));
                // parse accepts a string whose text continues after a valid date and time. A
                // lenient SimpleDateFormat also rolls over out-of-range fields, so a day of 31/09
                // becomes 01/10.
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
     * Uses the same parsing and failure rules as setFechaInicio. Any change to the input format
     * must be made here, in setFechaInicio, and in Sesion's two date setters.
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

                // Nothing checks that fechaFin is after fechaInicio. The two are set
                // independently.
                this.fechaFin = parsedTimeStamp;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBanderaOriginal() {
        return banderaOriginal;
    }

    public void setBanderaOriginal(String banderaOriginal) {
        this.banderaOriginal = banderaOriginal;
    }

    public String getBandera() {
        return bandera;
    }

    public void setBandera(String bandera) {
        this.bandera = bandera;
    }

    public String getCiudad() {
        return ciudad;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getCurvas() {
        return curvas;
    }

    public void setCurvas(String curvas) {
        this.curvas = curvas;
    }

    public String getVueltas() {
        return vueltas;
    }

    public void setVueltas(String vueltas) {
        this.vueltas = vueltas;
    }

    public String getGpOrganizados() {
        return gpOrganizados;
    }

    public void setGpOrganizados(String gpOrganizados) {
        this.gpOrganizados = gpOrganizados;
    }

    public String getRecordPolePiloto() {
        return recordPolePiloto;
    }

    public void setRecordPolePiloto(String recordPolePiloto) {
        this.recordPolePiloto = recordPolePiloto;
    }

    public String getRecordPoleTiempo() {
        return recordPoleTiempo;
    }

    public void setRecordPoleTiempo(String recordPoleTiempo) {
        this.recordPoleTiempo = recordPoleTiempo;
    }

    public String getRecordPoleAno() {
        return recordPoleAno;
    }

    public void setRecordPoleAno(String recordPoleAno) {
        this.recordPoleAno = recordPoleAno;
    }

    public String getRecordPoleEquipo() {
        return recordPoleEquipo;
    }

    public void setRecordPoleEquipo(String recordPoleEquipo) {
        this.recordPoleEquipo = recordPoleEquipo;
    }

    public String getRecordVueltaPiloto() {
        return recordVueltaPiloto;
    }

    public void setRecordVueltaPiloto(String recordVueltaPiloto) {
        this.recordVueltaPiloto = recordVueltaPiloto;
    }

    public String getRecordVueltaTiempo() {
        return recordVueltaTiempo;
    }

    public void setRecordVueltaTiempo(String recordVueltaTiempo) {
        this.recordVueltaTiempo = recordVueltaTiempo;
    }

    public String getRecordVueltaAno() {
        return recordVueltaAno;
    }

    public void setRecordVueltaAno(String recordVueltaAno) {
        this.recordVueltaAno = recordVueltaAno;
    }

    public String getRecordVueltaEquipo() {
        return recordVueltaEquipo;
    }

    public void setRecordVueltaEquipo(String recordVueltaEquipo) {
        this.recordVueltaEquipo = recordVueltaEquipo;
    }

    public String getRecordUltimaPiloto() {
        return recordUltimaPiloto;
    }

    public void setRecordUltimaPiloto(String recordUltimaPiloto) {
        this.recordUltimaPiloto = recordUltimaPiloto;
    }

    public String getRecordUltimaTiempo() {
        return recordUltimaTiempo;
    }

    public void setRecordUltimaTiempo(String recordUltimaTiempo) {
        this.recordUltimaTiempo = recordUltimaTiempo;
    }

    public String getRecordUltimaAno() {
        return recordUltimaAno;
    }

    public void setRecordUltimaAno(String recordUltimaAno) {
        this.recordUltimaAno = recordUltimaAno;
    }

    public String getRecordUltimaEquipo() {
        return recordUltimaEquipo;
    }

    public void setRecordUltimaEquipo(String recordUltimaEquipo) {
        this.recordUltimaEquipo = recordUltimaEquipo;
    }

    public String getRecordUltimaPolePiloto() {
        return recordUltimaPolePiloto;
    }

    public void setRecordUltimaPolePiloto(String recordUltimaPolePiloto) {
        this.recordUltimaPolePiloto = recordUltimaPolePiloto;
    }

    public String getRecordUltimaPoleTiempo() {
        return recordUltimaPoleTiempo;
    }

    public void setRecordUltimaPoleTiempo(String recordUltimaPoleTiempo) {
        this.recordUltimaPoleTiempo = recordUltimaPoleTiempo;
    }

    public String getRecordUltimaPoleAno() {
        return recordUltimaPoleAno;
    }

    public void setRecordUltimaPoleAno(String recordUltimaPoleAno) {
        this.recordUltimaPoleAno = recordUltimaPoleAno;
    }

    public String getRecordUltimaPoleEquipo() {
        return recordUltimaPoleEquipo;
    }

    public void setRecordUltimaPoleEquipo(String recordUltimaPoleEquipo) {
        this.recordUltimaPoleEquipo = recordUltimaPoleEquipo;
    }

    /**
     * The eight slot accessors only store and return the reference. A slot that was never set
     * returns null.
     */
    public Sesion getCarrera() {
        return carrera;
    }

    public void setCarrera(Sesion carrera) {
        this.carrera = carrera;
    }

    public Sesion getParrilla() {
        return parrilla;
    }

    public void setParrilla(Sesion parrilla) {
        this.parrilla = parrilla;
    }

    public Sesion getQuality3() {
        return quality3;
    }

    public void setQuality3(Sesion quality3) {
        this.quality3 = quality3;
    }

    public Sesion getQuality2() {
        return quality2;
    }

    public void setQuality2(Sesion quality2) {
        this.quality2 = quality2;
    }

    public Sesion getQuality1() {
        return quality1;
    }

    public void setQuality1(Sesion quality1) {
        this.quality1 = quality1;
    }

    public Sesion getLibres3() {
        return libres3;
    }

    public void setLibres3(Sesion libres3) {
        this.libres3 = libres3;
    }

    public Sesion getLibres2() {
        return libres2;
    }

    public void setLibres2(Sesion libres2) {
        this.libres2 = libres2;
    }

    public Sesion getLibres1() {
        return libres1;
    }

    public void setLibres1(Sesion libres1) {
        this.libres1 = libres1;
    }

    /**
     * Returns the live list, so callers that add to or remove from it change this object's
     * sessions.
     */
    public ArrayList<Sesion> getSesiones() {
        return sesiones;
    }

    /**
     * Replaces the list reference itself. Later addSesion calls append to the caller's list, and
     * passing null makes addSesion throw a NullPointerException.
     */
    public void setSesiones(ArrayList<Sesion> sesiones) {
        this.sesiones = sesiones;
    }

    /**
     * Appends in call order and allows the same Sesion more than once.
     */
    public void addSesion(Sesion sesion) {
        sesiones.add(sesion);
    }

}
