/*
 * Defines the fixed set of argument kinds, each with a short name returned by toString and a check
 * of whether an OVArgumentValue's payload fits that kind. The four shared constants are created
 * once when the class loads. Each nested subclass supplies only its name and its rule.
 */
package com.dranora.env.commands;

public abstract class OVArgumentType {
    public static final OVArgumentType BOOLEAN_ARGUMENT = new BooleanArgumentType();
    public static final OVArgumentType LIST_ARGUMENT = new ListArgumentType();
    public static final OVArgumentType STRING_ARGUMENT = new StringArgumentType();
    public static final OVArgumentType NUMBER_ARGUMENT = new NumberArgumentType();
    
    /**
     * Replaced by whatever the constructor receives, including null, which toString then returns.
     */
    private String mTypeString = "";

    /**
     * Constructor
     * 
     * @param typeString
     */
    public OVArgumentType(String typeString) {
        mTypeString = typeString;
    }

    /**
     * Check if the value type used is OK for this argument type.
     * 
     * @param value
     * @return true if value type is OK.
     */
    public abstract boolean valueTypeOK(OVArgumentValue value);
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return mTypeString;
    }

    public static class BooleanArgumentType extends OVArgumentType {
        public BooleanArgumentType() {
            super("boolean");
        }

        /**
         * Accepts any value, including a null payload.
         */
        public boolean valueTypeOK(OVArgumentValue value) {
            //nothing to check
            return true;
        }
    }

    public static class ListArgumentType extends OVArgumentType {
        public ListArgumentType() {
            super("list");
        }

        public boolean valueTypeOK(OVArgumentValue value) {
            // A null payload fails, since instanceof is false for null.
            return (value.getValue() instanceof String);
        }
    }

    public static class StringArgumentType extends OVArgumentType {
        public StringArgumentType() {
            super("string");
        }

        public boolean valueTypeOK(OVArgumentValue value) {
            return (value.getValue() instanceof String);
        }
    }

    public static class NumberArgumentType extends OVArgumentType {
        public NumberArgumentType() {
            super("number");
        }

        public boolean valueTypeOK(OVArgumentValue value) {
            if (value.getValue() instanceof String) {
                try {
                    // The string is parsed only to test it: "3.5", " 42 " and "1e3" pass, while
                    // "abc" throws and yields false.
                    Double.valueOf((String) value.getValue());
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            } else {
                // A non-String payload fails even if it is numeric, such as a Double.
                return false;
            }
        }
    }
    
}
