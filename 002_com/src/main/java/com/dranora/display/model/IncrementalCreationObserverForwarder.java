/*
 * Adapts a java.util.Observer to IncrementalCreationMonitor by handing every update call,
 * unchanged, to the observer given at construction.
 */
package com.dranora.display.model;

import com.dranora.display.api.IncrementalCreationMonitor;

import java.util.Observable;
import java.util.Observer;

public class IncrementalCreationObserverForwarder implements IncrementalCreationMonitor {
    private Observer mObserver;

    public IncrementalCreationObserverForwarder(Observer pleaseForwardToMe) {
        mObserver = pleaseForwardToMe;
    }

    public void update(Observable subject, Object completedObj) {
        // A null observer given at construction fails here, not in the constructor.
        mObserver.update(subject, completedObj);
    }
}
