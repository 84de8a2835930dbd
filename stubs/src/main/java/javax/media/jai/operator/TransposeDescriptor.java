// Stands in for Java Advanced Imaging's javax.media.jai.operator.TransposeDescriptor (JAI 1.1 jar not obtainable).
package javax.media.jai.operator;

/**
 * The kinds of the "transpose" operation: flips over an axis or diagonal, and rotations
 * clockwise by a multiple of 90 degrees.
 */
public class TransposeDescriptor {

    public static final Integer FLIP_VERTICAL = Integer.valueOf(0);
    public static final Integer FLIP_HORIZONTAL = Integer.valueOf(1);
    public static final Integer FLIP_DIAGONAL = Integer.valueOf(2);
    public static final Integer FLIP_ANTIDIAGONAL = Integer.valueOf(3);
    public static final Integer ROTATE_90 = Integer.valueOf(4);
    public static final Integer ROTATE_180 = Integer.valueOf(5);
    public static final Integer ROTATE_270 = Integer.valueOf(6);

    private TransposeDescriptor() {
    }
}
