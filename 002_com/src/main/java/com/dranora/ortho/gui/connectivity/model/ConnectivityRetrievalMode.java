package com.dranora.ortho.gui.connectivity.model;

/**
 * All the possible retrieval modes that exist.
 * 
 */
public enum ConnectivityRetrievalMode {
    OPEN_ALL,   // Opens all images
    OPEN_SELECTED, // Opens the selected images
    RETRIEVE_ALL, // Retrieves all the images but don't open them
    RETRIEVE_SELECTED // Retrieves the selected images but don't open them    
}
