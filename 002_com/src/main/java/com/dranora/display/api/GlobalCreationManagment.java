package com.dranora.display.api;

import java.util.concurrent.atomic.AtomicReference;

/**
 * This class is used to maintain a reference to the PotentialDisplayableCreator currently active within the application. This allows any subsequent
 * drawing event to check for expectation, perform creation and then remove the creator reference.
 * 
 */
public final class GlobalCreationManagment {
    /**
     * Reference to potentialDisplayableCreator which is now pending to create DisplaybaleItem(s). It should be reset as soon as the creation is
     * finished or canceled.
     */
    private static AtomicReference<PotentialDisplayableCreator> sExpectingCreator = new AtomicReference<PotentialDisplayableCreator>();

    /**
     * This class holds only static state and is never instantiated.
     */
    private GlobalCreationManagment() {
    }

    /**
     * Registers the creator to the global context so that it can be obtained by a later drawing event. The registration is atomic.
     * 
     * @param creator
     */
    public static void setExpectingCreator(PotentialDisplayableCreator creator) throws NullPointerException {
        // Replaces whatever creator is registered. The replaced creator is not told, and passing
        // null clears the registration.
        sExpectingCreator.set(creator);
    }

    /**
     * Unregisters the creator if it is the one currently registered. If another creator is currently registered when this one tries to unregister its
     * registration is not removed.
     * 
     * @param creator
     */
    public static void removeExpectingCreator(PotentialDisplayableCreator creator) throws NullPointerException {
        // compareAndSet compares by identity (==), not equals. If another creator was registered
        // since, it stays registered.
        sExpectingCreator.compareAndSet(creator, null);
    }

    /**
     * Fetches the current registered creator and returns it. The registration is removed.
     * 
     * @return the creator currently registered and expecting creation.
     */
    public static PotentialDisplayableCreator getExpectingCreator() {
        // Fetch and clear happen in one atomic step, so of two concurrent callers only one
        // receives the creator and the other gets null.
        return sExpectingCreator.getAndSet(null);
    }

    /**
     * provides read only access to currently active creator.
     * 
     * @return the currently active creator. This is an atomic op.
     */
    public static PotentialDisplayableCreator peekExpectingCreator() {
        // Leaves the registration in place. Another thread may change it right after this read.
        return sExpectingCreator.get();
    }
}
