// Stands in for Java Advanced Imaging's javax.media.jai.LookupTableJAI (JAI 1.1 jar not obtainable).
package javax.media.jai;

import java.awt.image.DataBuffer;

/**
 * A lookup table of 16-bit entries for the "lookup" operation. The array is kept, not copied, so
 * later changes to it show in later renderings, as with JAI.
 */
public class LookupTableJAI {

    private final short[] mData;
    private final boolean mUnsigned;

    /**
     * @param data the table, indexed by source sample value
     * @param isUShort true to read the entries as unsigned (0..65535)
     */
    public LookupTableJAI(short[] data, boolean isUShort) {
        mData = data;
        mUnsigned = isUShort;
    }

    int getDataType() {
        return mUnsigned ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_SHORT;
    }

    /** The entry for a sample; samples beyond the table take its first or last entry. */
    int lookup(int sample) {
        int index = Math.max(0, Math.min(mData.length - 1, sample));
        return mUnsigned ? (mData[index] & 0xFFFF) : mData[index];
    }
}
