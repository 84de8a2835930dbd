// Stands in for Java Advanced Imaging's javax.media.jai.InterpolationNearest (JAI 1.1 jar not obtainable).
package javax.media.jai;

/**
 * Nearest-neighbour interpolation: each destination pixel takes the value of the source pixel it
 * falls in.
 */
public class InterpolationNearest {

    public InterpolationNearest() {
    }
}
