// Stands in for Java Advanced Imaging's javax.media.jai.KernelJAI (JAI 1.1 jar not obtainable).
package javax.media.jai;

/**
 * A convolution kernel: width x height weights in row order, its key element at the centre
 * (width/2, height/2).
 */
public class KernelJAI {

    /** Sobel mask for the gradient from top to bottom. */
    public static final KernelJAI GRADIENT_MASK_SOBEL_HORIZONTAL = new KernelJAI(3, 3, new float[] {
            -1.0F, -2.0F, -1.0F,
            0.0F, 0.0F, 0.0F,
            1.0F, 2.0F, 1.0F });

    /** Sobel mask for the gradient from left to right. */
    public static final KernelJAI GRADIENT_MASK_SOBEL_VERTICAL = new KernelJAI(3, 3, new float[] {
            -1.0F, 0.0F, 1.0F,
            -2.0F, 0.0F, 2.0F,
            -1.0F, 0.0F, 1.0F });

    private final int mWidth;
    private final int mHeight;
    private final float[] mData;

    public KernelJAI(int width, int height, float[] data) {
        if (data.length != width * height) {
            throw new IllegalArgumentException("Kernel data must hold width x height values");
        }
        mWidth = width;
        mHeight = height;
        mData = data.clone();
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    int getXOrigin() {
        return mWidth / 2;
    }

    int getYOrigin() {
        return mHeight / 2;
    }

    float getElement(int x, int y) {
        return mData[y * mWidth + x];
    }
}
