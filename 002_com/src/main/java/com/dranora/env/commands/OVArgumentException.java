package com.dranora.env.commands;

/**
 * Exception that is throw when a legal value is set that isn't contained
 * within the argment.
 */
public class OVArgumentException extends Exception
{
    public OVArgumentException(OVArgumentValue argValue, OVArgumentType argType)
    {
        // argValue must not be null, because its label is read for the message.
        super("Legal value ("+argValue.getLabel()+")" +
              "is the wrong type for this argument type ("+argType+")");
    }

    public OVArgumentException(OVArgumentValue[] legalValues, OVArgumentValue argValue)
    {
        // setDisplayValue throws this only for a non-null value, so reading the label here is safe
        // for that caller.
        super("Value ("+argValue.getLabel()+") not found within legal value list.");
    }
}
