package com.dranora.env;

import com.pellarix.common.env.MTLDisposable;

import java.util.Observable;

/**
 * Exposes the change flag and wraps the meat of the Observable.
 */
public class OVObservable extends Observable implements MTLDisposable
{
    private String mDebugString;


    /**
     * Initialize with the name of the class.
     * @param clazz class that contains this (used to identify it in error messages)
     */
    public OVObservable(Class clazz)
    {
        // Only the class name without its package is kept. For example,
        // com.dranora.env.OVObservable gives "OVObservable".
        this(getSimpleName(clazz));
    }

    /**
     * Initialize with a debugging string. It is very important that this
     * is set to a unique string that identifies where this object is in the
     * software. This can be as simple as "OVMainObject._image", or as complex as
     * "OVMainObject._children[view].camera.distance". The idea is that these
     * must be unique, to differentiate the object from all others. Also keep
     * in mind that this might be a slow string, used often in an inner loop,
     * find ways to make it fast.
     *
     * @param debugString a human readable string identifier that indentifies this
     * uniquely from all other OVObservable objects.
     */
    public OVObservable(String debugString)
    {
        mDebugString = debugString;
    }

    /**
     * Expose the setChanged method of Observable
     */
    public void setChanged()
    {
        // Observable.setChanged is protected; this makes it public so outside code can mark a
        // change before notifying.
        super.setChanged();
    }

    /**
     * Expose the notifyObservers method of Observable
     */
    public void notifyObservers(Object obj)
    {

        // Observable sends to observers only if setChanged was called since the last notify, and
        // clears the flag afterwards.
        super.notifyObservers(obj);
    }

    /**
     * Expose the notifyObservers method of Observable
     */
    public void notifyObservers()
    {
        super.notifyObservers();
    }

    /**
     * Dispose the members of this class
     */
    public void dispose()
    {
        // Drops every observer, so later notify calls reach no one.
        deleteObservers();
    }

    /**
     * Extracts a simple class name from a Class object
     */
    private static String getSimpleName(Class clazz)
    {
        // A nested class keeps its '$' part, so a.b.Outer$Inner gives "Outer$Inner".
        String className = clazz.getName();
        int lastDot = className.lastIndexOf('.');
        // A class in the default package has no dot, and its name is returned unchanged.
        if (lastDot >= 0)
            className = className.substring(lastDot+1);
        return className;
    }

}
