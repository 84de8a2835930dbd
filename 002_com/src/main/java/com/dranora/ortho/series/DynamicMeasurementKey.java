/*
 * Represents a measurement key built at runtime from a key string, a set of allowed lateralities
 * and an ordinal, and shows itself through the measurement key bundle. Ordering and equality go
 * through the shared comparator on the measurement key interface, so they depend only on the key
 * string and the stored ordinal.
 */
package com.dranora.ortho.series;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class DynamicMeasurementKey implements MeasurementKey {

    private static final OVResourceBundle mKeyBundle = OVResourceBundle.getMsrmntsKeyBundle("com.dranora.ortho.series.MsrmntsKeyBundle");

    private String mKey;
    private MeasurementLaterality [] mLateralities;
    private Double mOrdinal;

    private DynamicMeasurementKey(String key, MeasurementLaterality[] lateralities){
        this(key, 0d, lateralities);
    }

    private DynamicMeasurementKey(String key, double ordinal, MeasurementLaterality[] lateralities) {
        mKey =  key;
        // The ordinal is stored negated so that the ascending comparator puts larger ordinals
        // first: ordinals 2 and 1 become -2.0 and -1.0, and -2.0 sorts ahead. The default ordinal
        // 0 becomes -0.0, which Double equals and compareTo treat as distinct from, and less than,
        // 0.0.
        mOrdinal = new Double(- ordinal);
        mLateralities = lateralities;
    }

    public boolean isLateralityAppropriate(MeasurementLaterality laterality) {
        for (int i = 0; i < mLateralities.length; i++) {

            if( mLateralities[ i ] == laterality)
                return true;
        }

        return false;
    }

    public String getKey() {
        return mKey;
    }

    public MeasurementLaterality [] getLateralities() {
        return mLateralities;
    }

    public Double getOrdinal() {
        return mOrdinal;
    }

    public String toString() {
        return getKey().length() > 0 ? mKeyBundle.getString(getKey()) : "";
    }

    public static MeasurementKey getMeterReadingKey(final int number) {
        return new DynamicMeasurementKey("MeterReading" + number, MeasurementLaterality.NONE.getSingletonArray() );
    }

    public static MeasurementKey getSubKey(final MeasurementKey key, int index) {
        // Appends the index to the key, so "Angle" and 2 give "Angle2". The sub-key keeps the
        // lateralities but gets the default ordinal, not the parent's.
        return new DynamicMeasurementKey(key.getKey() + index, key.getLateralities());
    }

    public static MeasurementKey getSubKey(final MeasurementKey key, String append) {
        return new DynamicMeasurementKey(key.getKey() + append, key.getLateralities());
    }

    public int compareTo(final Object that) {
        return KEY_COMPARATOR.compare(this, (MeasurementKey) that);
    }

    public boolean equals(final Object that) {
        if (!(that instanceof MeasurementKey)) {
            return false;
        }
        return KEY_COMPARATOR.equal(this, (MeasurementKey) that);
    }

    public int hashCode() {
        // Instances cannot be keys in hash-based collections, since any hash lookup throws.
        throw new UnsupportedOperationException("DynamicMeasurementKeys do not support hash codes");
    }
}
