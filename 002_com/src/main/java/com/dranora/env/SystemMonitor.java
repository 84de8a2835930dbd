package com.dranora.env;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SystemMonitor class is used to listen for any important system events to
 * change. This includes things like when the system is disabled, enabled, etc.
 * This can be used to disable actions within the menu system which might
 * otherwise be disabled.
 */
public class SystemMonitor
{
    /** Indicated that any or all systems may have changed, so evaluate everything */
    public static final int ALL = 100;

    /** Indicates that help menu items may have changed */
    public static final int HELP = 101;

    /** Indicates that there was a timeout in a time sensitive operation */
    public static final int TIMEOUT = 102;



    /** Container used to store all of the listeners for system changes */
    private static List mChangedListeners;


    /**
     * Creates the collection of listeners.
     */
    static
    {
        // A single static list serves the whole program. It holds strong references, so a listener
        // stays reachable until it is removed.
        mChangedListeners = new ArrayList();
    }


    /**
     * Adds an OVSystemMonitoredListener to the list of objects that will be
     * notified when a system change occurrs.
     *
     * @param listener The listener object to extract the interested information
     * from.
     */
    public static void registerSystemListener(SystemMonitorListener listener)
    {
        // Duplicates are not checked, so registering the same listener twice gives two callbacks
        // per change.
        mChangedListeners.add(listener);
    }

    /**
     * Removes an OVSystemMonitoredListener to the list of objects that will be
     * notified when a system change occurrs.
     *
     * @param listener The listener object to extract the interested information
     * from.
     */
    public static void removeSystemListener(SystemMonitorListener listener)
    {
        // Removes only the first entry equal to the listener. Removing one that was never
        // registered does nothing.
        mChangedListeners.remove(listener);
    }

    /**
     * Indicates that the input system has changed. This notifies all listeners of the
     * change.
     *
     * @param systemType the system that changed
     */
    public static void systemChanged(int systemType)
    {
        // Listeners are called in registration order, and an exception from one skips all later
        // ones. A listener must not register or remove listeners from inside its callback, because
        // changing the list during this loop makes the iterator throw
        // ConcurrentModificationException.
        Iterator i = mChangedListeners.iterator();
        while (i.hasNext())
        {
            ((SystemMonitorListener)i.next()).systemChanged(systemType);
        }
    }


    /**
     * The OVSystemMonitorListener interface is used to indicate when system data
     * has changed state.
     */
    public static interface SystemMonitorListener
    {
        /**
         * Indicates that the specified system has changed, ALL to indicate to search
         * for a change. The ALL event is one that is fired off once for all systems
         * to just try and pick up as much as possible while notifications aren't
         * specifically being sent from systems.
         */
        public abstract void systemChanged(int systemType);
    }

}
