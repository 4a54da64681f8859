/*
 * Cubic easing curves that map elapsed time to a value moving from begin to begin + change over
 * duration: slow start, slow end, or both.
 */
package es.elnefen.view.customImageView.touch.library.easing;

public class Cubic implements Easing {

    public double easeIn(double time, double begin, double change, double duration) {
        return change * (time /= duration) * time * time + begin;
    }

    public double easeOut(double time, double begin, double change, double duration) {
        return change * ((time = time / duration - 1) * time * time + 1) + begin;
    }

    public double easeInOut(double time, double begin, double change, double duration) {
        // At the midpoint, time becomes 1, so the second branch runs: (1 - 2)^3 + 2 = 1, giving
        // begin + change / 2.
        if ((time /= duration / 2) < 1) return change / 2 * time * time * time + begin;
        return change / 2 * ((time -= 2) * time * time + 2) + begin;
    }
}
