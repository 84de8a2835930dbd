package com.dranora.display.api;

/**
 * Marker interface for gestures.
 * 
 */
public interface Gesture
{
}
