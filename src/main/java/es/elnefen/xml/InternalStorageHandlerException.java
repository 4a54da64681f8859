package es.elnefen.xml;

/**
 * Wraps any failure of InternalStorageHandler (bad URL, I/O, missing file).
 */
public class InternalStorageHandlerException extends Exception {

	public InternalStorageHandlerException(Throwable cause) {
		// Only the cause is kept; the message becomes cause.toString(), or null for a null cause.
		super(cause);
	}
}
