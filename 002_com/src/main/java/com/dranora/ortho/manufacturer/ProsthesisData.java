/*
 * Abstract base for a numeric prosthesis value keyed by ProsthesisDataKey; subclasses supply the
 * archive tag through getArchiveKey. The value is a boxed Double so that null marks it as unset:
 * isSet checks this, and getDoubleValue requires it to be set. Ordering and key equality both use
 * only the key's ID.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.archive.MTLArchivable;

public abstract class ProsthesisData implements MTLArchivable {

    private ProsthesisDataKey mKey;
    private Double mValue;

    public ProsthesisData(ProsthesisDataKey key) {

        mKey = key;
    }

    protected ProsthesisData() { }

    public final ProsthesisDataKey getKey() {

        return mKey;
    }

    public final int compareTo(Object obj) {

        // obj must be a ProsthesisData; the order follows the key IDs' string order, so "a2" sorts
        // before "b1".
        return getKey().compareTo(((ProsthesisData)obj).mKey);
    }

    public final double getDoubleValue() {

        // Requires isSet() to be true; unboxing a null value throws NullPointerException.
        return mValue;
    }

    public final void setDoubleValue(double value) {

        mValue = value;
    }

    @Override
    public String toString() {

        return "<ProsData: " + getKey() + " = " + mValue + ">";
    }

    public boolean isSet() { return mValue != null; }

    public abstract int getArchiveKey();

    @Override
    public void restoreToAction(Object action) { }

    protected void setKey(ProsthesisDataKey key) {

        mKey = key;
    }

    public static class ProsthesisDataKey implements Comparable {

        private String mID;
        private String mLabel;

        protected ProsthesisDataKey(String id) {

            mID = id;
        }

        protected ProsthesisDataKey(String id, String label) {

            mID = id;
            mLabel = label;
        }

        @Override
        public String toString() {

            return mID;
        }

        public String getLabel() {

            return mLabel;
        }

        public String getID() {

            return mID;
        }

        @Override
        public boolean equals(Object o) {

            // The label is ignored, so keys with the same ID but different labels are equal.
            boolean equals = false;

            if (o != null && o instanceof ProsthesisDataKey) {
                // Check just the IDs
                equals = mID.equals(((ProsthesisDataKey)o).mID);
            }
            return equals;
        }

        @Override
        public int hashCode() {

            // Throws on every call, so keys cannot be used in hash maps or sets.
            throw new UnsupportedOperationException("ProsthesisDataKeys do not support hash codes");
        }

        @Override
        public int compareTo(Object o) {

            return mID.compareTo(((ProsthesisDataKey)o).mID);
        }
    }
}
