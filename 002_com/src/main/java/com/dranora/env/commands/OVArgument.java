package com.dranora.env.commands;

import com.dranora.ortho.env.lang.I18NString;

import javax.swing.JComponent;

/**
 * Simple class that wraps a toggle argument to a command. All arguments must contain
 * some legal values. For example a boolean argument's legal values would be true and
 * false, while a string arguments legal values would be "". Any command should have at
 * least one argument set to the display value. You should create one OVArgumentValue
 * for each legal value you are going to set, and when you are asked to do
 * something you can verify by key value only that the value is legal.
 */
public abstract class OVArgument
{
    /**
     * One shared zero-length array stands for a null list; being empty, it is safe to share
     * between instances.
     */
    private static final OVArgumentValue[] ALL_VALUES_LEGAL = new OVArgumentValue[0];

    // The list of legal values; setValues replaces null with an empty list.
    private OVArgumentValue[]       mLegalValues;
    private OVArgumentType          mType;
    /**
     * Always null or one of mLegalValues by identity, as setDisplayValue enforces.
     */
    private OVArgumentValue         mDisplayValue;

    // Unique string used to reference a specific argument key.
    private String                  mKey;

    private I18NString                mLabel;


    /**
     * Initializes with a type and a key.
     *
     * @param key  What argument does this value correspond to, if null
     * then no argument is needed to get the value.
     * @param type The type for this argument, forces type checking.
     */
    public OVArgument(String key, OVArgumentType type)
    {
        // mLegalValues stays null until setValues runs, so a subclass must call setValues before
        // setDisplayValue with a non-null value, or before toString.
        mKey = key;
        mType = type;
    }

    /**
     * Initializes with a type, key and label.
     *
     * @param key   What argument does this value correspond to, if null
     * then no argument is needed to get the value.
     * @param label A human readable label for this argument.
     * @param type  The type for this argument, forces type checking.
     */
    public OVArgument(String key, I18NString label, OVArgumentType type)
    {
        this(key, type);
        mLabel = label;
    }

    /**
     * Generate some controls for this argument, the message id is required
     * so the control knows what message to create.
     *
     * @param command Command that will control this argument
     */
    public abstract JComponent makeGUIControls(OVCommand command);


    // -----------------------------------------------------------------------
    // Manage values
    // -----------------------------------------------------------------------


    /**
     * You must set the legal values that can be used for this argument using this
     * method, as that restricts just what is valid.
     *
     * @param legalValues list of legal values to restrict this argument, null is treated as an empty list
     * @throws OVArgumentException indicates that the input value type doesn't match the legal value type
     */
    protected void setValues(OVArgumentValue[] legalValues) throws OVArgumentException
    {
        if (legalValues == null)
            legalValues = ALL_VALUES_LEGAL;

        // Every value is type-checked before any is stored, so a failed check leaves the previous
        // legal values in place.
        for (int i=0; i<legalValues.length; i++)
        {
            if (!mType.valueTypeOK(legalValues[i]))
                throw new OVArgumentException(legalValues[i], mType);
        }
        // The caller's array is stored without copying; later writes to it change the legal values
        // and skip the type check.
        mLegalValues = legalValues;
    }

    /**
     * Get the type for this argument.
     *
     * @return argument type
     */
    public OVArgumentType getType()
    {
        return mType;
    }

    /**
     * Get a list of all of the legal values, this should be used by the Key listeners to
     * restrict there values to those within the list.
     *
     * @return a list of all legal values that can be used with this argument
     */
    public OVArgumentValue[] getLegalValues()
    {
        // Returns the stored array itself, not a copy.
        return mLegalValues;
    }

    /**
     * Sets the actual display value for this argument.
     *
     * @param argumentValue the value to display, use null for a blank argument (like
     * false in bool and "" in string).
     * @throws OVArgumentException indicates that the value is not one of the legal values
     */
    public void setDisplayValue(OVArgumentValue argumentValue) throws OVArgumentException
    {
        // Membership is by identity, not equals: a distinct but equal value is rejected. With an
        // empty legal list, every non-null value is rejected.
        boolean found = false;
        // null is always accepted and clears the display value, even before setValues has run.
        if (argumentValue != null)
        {
            for (int i=0; i<mLegalValues.length; i++)
            {
                if (mLegalValues[i] == argumentValue)
                {
                    mDisplayValue = argumentValue;
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new OVArgumentException(mLegalValues, argumentValue);
        }
        else mDisplayValue = null;
    }


    // -----------------------------------------------------------------------
    // Access to members
    // -----------------------------------------------------------------------


    /**
     * Returns a string that uniquely identifies this argument.
     *
     * @return the key string
     */
    public String getKey()
    {
        // May be null when no key was given.
        return mKey;
    }

    /**
     * Returns a human readable string to label this argument.
     *
     * @return a human readable string to label this argument.
     */
    public String getLabel()
    {
        // Falls back to an empty string so toString never prints "null" for a missing label.
        if (mLabel != null)
            return mLabel.toString();
        else return "";
    }

    /**
     * Returns the current value that should be used when the command is performed.
     *
     * @return the current value this argument is set to
     */
    public OVArgumentValue getDisplayValue()
    {
        return mDisplayValue;
    }

    /**
     * Returns a string that represents this argument.
     *
     * @return string representation of this argument.
     */
    public String toString()
    {
        StringBuffer buff = new StringBuffer();

        // Put this to the begining so we can easily see it
        buff.append(getLabel());
        buff.append("(");
        buff.append(mType);
        buff.append(")");

        // With label "Size" and legal values a and b, this gives "Size(<type>)[a,b]". An empty
        // list adds no brackets.
        if (mLegalValues.length > 0)
        {
            buff.append("[");
            buff.append(mLegalValues[0]);
            for (int i=1; i<mLegalValues.length; i++)
            {
                buff.append(",");
                buff.append(mLegalValues[i]);
            }
            buff.append("]");
        }
        return buff.toString();
    }

}
