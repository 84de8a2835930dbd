package com.dranora.env;

/**
 * The simpler way to handle the Observable class, without the
 * setChanged methods, they are assumed to be done.
 */
public class OVAutoObservable extends OVObservable
{
    /**
     * Initialize with the name of the class.
     *
     * @param clazz class that contains this (used to identify it in error messages)
     */
    public OVAutoObservable(Class clazz)
    {
        super(clazz);
    }

    /**
     * Watch for notify calls and flag changed to true.
     *
     * @param obj Object containing some extra information about this notify call.
     */
    public void notifyObservers(Object obj)
    {
        // Observable only notifies observers while its changed flag is set, so the flag is set
        // first. Without this call, the notify would do nothing.
        setChanged();
        super.notifyObservers(obj);
    }

    /**
     * Watch for notify calls and flag changed to true.
     */
    public void notifyObservers()
    {
        // Same as above: the flag must be set first, or no observer is called.
        setChanged();
        super.notifyObservers();
    }
}
