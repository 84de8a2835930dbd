/*
 * A property key identified by its title and type, carrying a default value and an optional
 * constraint object. The constraint's form depends on the type: a two-element min/max array for
 * INTEGER and FLOAT, or an array of allowed values for the list types. Keys compare equal, hash
 * and sort by title and type only. So two keys that differ only in default or constraint count as
 * one key in hash sets such as BasicPropertyManager's.
 */
package com.dranora.property;

import com.dranora.property.api.NamedColor;
import com.dranora.property.api.OVPropertyKey;

import java.awt.Color;

public class BasicOVPropertyKey
    implements OVPropertyKey {

    private String mTitle;
    private PROPERTY_TYPE mType;
    private Object mDefaultValue;
    private Object mAcceptableValues;

    public BasicOVPropertyKey(final String title,
                              final PROPERTY_TYPE type,
                              final Object acceptableValues,
                              final Object defaultValue) {
        mTitle = title;
        mType = type;
        mAcceptableValues = acceptableValues;
        mDefaultValue = defaultValue;
        // This runs after the fields are set because checkValue reads the type and constraint
        // through the key. An invalid default makes the constructor throw, while a null default is
        // accepted for every type.
        checkValue(this, defaultValue);
    }

    /*
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    public void dispose() {
        mTitle = null;
        mType = null;
        mDefaultValue = null;
        mAcceptableValues = null;
    }

    public Object acceptableValues() {
        return mAcceptableValues;
    }

    public final String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return mTitle + "=" + mType;
    }

    public final PROPERTY_TYPE getType() {
        return mType;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Orders by the title joined to the type's string form. For example, title Size with type
     * INTEGER compares as SizeINTEGER, so equal titles then sort by type name.
     */
    public int compareTo(final OVPropertyKey k) {
        final String ownKey = this.getTitle() + getType();
        final String otherKey = k.getTitle() + k.getType();
        return ownKey.compareTo(otherKey);
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof OVPropertyKey) {
            final OVPropertyKey other = (OVPropertyKey) o;
            // Any OVPropertyKey implementation can compare equal. The type is compared by
            // identity, as suits the enum constants used in checkValue's switch.
            return (getTitle().equals(other.getTitle()) && getType() == other.getType());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal keys hash alike.
        return 31 * getTitle().hashCode() + getType().hashCode();
    }

    /**
     * Returns normally when the value fits the key's type and constraint, and a null value is
     * accepted for every type. A wrong class and an out-of-range number surface as
     * PropertyException. A value missing from a list surfaces as IllegalArgumentException.
     */
    public static void checkValue(final OVPropertyKey key, Object value)
                                                                       throws PropertyException {
        if (value == null) {
            return;
        }
        try {
            switch (key.getType()) {

            case BOOLEAN:
                // The cast result is not used; the cast only makes a value of the wrong class
                // throw ClassCastException.
                value = (Boolean) value;
                break;

            case STRING:
                value = (String) value;
                break;

            case COLOR:
                value = (Color) value;
                break;

            case INTEGER: {
                final Integer iValue = (Integer) value;
                // Both bounds are inclusive, and either may be null to leave that side open. With
                // {0, 10}, the value 10 passes and 11 fails with value=11 above maximum=10.
                final Integer[] minMax = (Integer[]) key.acceptableValues();
                if (minMax != null) {
                    if (minMax.length != 2) {
                        throw new PropertyException("MinMax array must be null or have exactly two values.");
                    }
                    if (minMax[0] != null) {
                        if (iValue < minMax[0]) {
                            throw new PropertyException("value=" + iValue + " below minimum=" + minMax[0]);
                        }
                    }
                    if (minMax[1] != null) {
                        if (iValue > minMax[1]) {
                            throw new PropertyException("value=" + iValue + " above maximum=" + minMax[1]);
                        }
                    }
                }
            }
                break;

            case FLOAT: {
                // This follows the same rule as INTEGER, compared as float. A Double value fails
                // the Float cast.
                final Float fValue = (Float) value;
                final Float[] minMax = (Float[]) key.acceptableValues();
                if (minMax != null) {
                    if (minMax.length != 2) {
                        throw new PropertyException("MinMax array must be null or have exactly two values.");
                    }
                    if (minMax[0] != null) {
                        if (fValue.floatValue() < minMax[0].floatValue()) {
                            throw new PropertyException("value=" + fValue + " below minimum=" + minMax[0]);
                        }
                    }
                    if (minMax[1] != null) {
                        if (fValue.floatValue() > minMax[1].floatValue()) {
                            throw new PropertyException("value=" + fValue + " above maximum=" + minMax[1]);
                        }
                    }
                }
            }
                break;

            case STRING_LIST: {
                final String[] acceptableStrings = (String[]) key.acceptableValues();
                boolean isAcceptable = false;
                for (int i = 0; i < acceptableStrings.length; i++) {
                    // A non-String value fails this cast and becomes a PropertyException rather
                    // than an IllegalArgumentException.
                    if (acceptableStrings[i].equals((String) value)) {
                        isAcceptable = true;
                        break;
                    }
                }
                if (!isAcceptable) {
                    throw new IllegalArgumentException("Value <" + value
                        + "> must be in the acceptable list.");
                }
            }
                break;

            case INTEGER_LIST: {
                boolean isAcceptable = false;
                final Integer[] acceptableInts = (Integer[]) key.acceptableValues();
                for (int i = 0; i < acceptableInts.length; i++) {
                    // Integer.equals needs the same class, so a Long 5 checked against an allowed
                    // Integer 5 is rejected with IllegalArgumentException.
                    if (acceptableInts[i].equals(value)) {
                        isAcceptable = true;
                        break;
                    }
                }
                if (!isAcceptable) {
                    throw new IllegalArgumentException("Value <" + value
                        + "> must be in the acceptable list.");
                }
            }
                break;

            case FLOAT_LIST: {
                boolean isAcceptable = false;
                final Float[] acceptableFloats = (Float[]) key.acceptableValues();
                for (int i = 0; i < acceptableFloats.length; i++) {
                    // Float.equals compares bit patterns, so -0.0f does not match an allowed 0.0f,
                    // while NaN does match NaN.
                    if (acceptableFloats[i].equals(value)) {
                        isAcceptable = true;
                        break;
                    }
                }
                if (!isAcceptable) {
                    throw new IllegalArgumentException("Value <" + value
                        + "> must be in the acceptable list.");
                }
            }
                break;

            case COLOR_LIST: {
                boolean isAcceptable = false;
                final NamedColor[] acceptableColors =
                    (NamedColor[]) key.acceptableValues();
                for (int i = 0; i < acceptableColors.length; i++) {
                    // Membership uses the allowed colours' equals; for BasicNamedColor entries
                    // that means instance identity.
                    if (acceptableColors[i].equals(value)) {
                        isAcceptable = true;
                        break;
                    }
                }
                if (!isAcceptable) {
                    throw new IllegalArgumentException("Value <" + value
                        + "> must be in the acceptable list.");
                }
            }
                break;

            default:
                // This is reached for any PROPERTY_TYPE constant not listed above.
                throw new PropertyException("Unexpected PROPERTY_TYPE: " + key.getType());
            }
        } catch (final ClassCastException ex) {
            // This also catches failed casts of the constraint array, such as an INTEGER key whose
            // acceptable values are a Float[].
            throw new PropertyException("Value is not of a compatible class.", ex);
        }

    }

}
