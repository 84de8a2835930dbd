/*
 * Defines keys for measurements that sort by ordinal and then by key string. One shared comparator
 * handles both ordering and equality tests, and implementations expose their ordinal, key and
 * lateralities through this interface.
 */
package com.dranora.ortho.series;

import com.dranora.env.typelists.MeasurementLaterality;

import java.io.Serializable;
import java.util.Comparator;

/** Keys for measurements, ordered by ordinal and then by key.
 */

public interface MeasurementKey extends Comparable {

    final MeasurementKeyComparator KEY_COMPARATOR = new MeasurementKeyComparator();

    /** Get the numbers ordering of this object */
    public abstract Double getOrdinal();

    /** Get the dictionary key string */
    public abstract String getKey();

    public abstract MeasurementLaterality [] getLateralities();

    static class MeasurementKeyComparator implements Comparator<MeasurementKey>, Serializable {

        private MeasurementKeyComparator(){
        }

        public int compare(final MeasurementKey key1, final MeasurementKey key2) {
            Double ordinal1 = key1.getOrdinal();
            Double ordinal2 = key2.getOrdinal();
            if(ordinal1.equals(ordinal2)) {
                // Equal ordinals fall back to plain string order, so "A10" sorts before "A2".
                return key1.getKey().compareTo(key2.getKey());
            } else {
                return ordinal1.compareTo(ordinal2);
            }
        }

        public boolean equal(final MeasurementKey key1, final MeasurementKey key2) {
            // Both the key string and the ordinal must match.
            return key1.getKey().equals(key2.getKey()) && key1.getOrdinal().equals(key2.getOrdinal());
        }

    }

}
