/*
 * Plain holder for a schedule row's four text values, set all at once through the four-argument
 * constructor or one by one through the setters.
 */
package es.elnefen.model.calendario;

/**
 * One row of a test's schedule. Fields start as "" and are never null, since the adapter calls
 * equalsIgnoreCase on each.
 */
public class Horario {
    private String nombre = "";
    private String fecha = "";
    private String hora = "";
    private String verTiempos = "";

    public Horario() {
    }

    /**
     * Passing null here replaces the "" defaults, so callers must pass "" for missing values to
     * keep the non-null rule.
     */
    public Horario(String nombre, String fecha, String hora, String verTiempos) {
        this.nombre = nombre;
        this.fecha = fecha;
        this.hora = hora;
        this.verTiempos = verTiempos;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * The setters accept null as well, with the same consequence.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getVerTiempos() {
        return verTiempos;
    }

    public void setVerTiempos(String verTiempos) {
        this.verTiempos = verTiempos;
    }
}
