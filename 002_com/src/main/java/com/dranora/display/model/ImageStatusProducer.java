/*
 * Declares how ImageStatusObserver instances register for model status updates and leave them.
 */
package com.dranora.display.model;

public interface ImageStatusProducer {
    public abstract void addImageStatusObserver(ImageStatusObserver observer);

    public abstract void removeImageStatusObserver(ImageStatusObserver observer);
}
