/*
 * Contract for easing curves; each method interpolates from begin by change across duration.
 */
package es.elnefen.view.customImageView.touch.library.easing;

public interface Easing {

	public double easeIn(double time, double begin, double change, double duration);
	public double easeOut(double time, double begin, double change, double duration);
	public double easeInOut(double time, double begin, double change, double duration);
}
