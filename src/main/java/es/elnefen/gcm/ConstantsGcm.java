/*
 * Key names and type values used when reading notification content JSON.
 */
package es.elnefen.gcm;

public class ConstantsGcm {
	// Definicion de constantes
	public static final String ARTICLE = "article";
	public static final String GALLERY = "gallery";
	public static final String TIPO = "tipo";
	public static final String TITULO = "title";
}
