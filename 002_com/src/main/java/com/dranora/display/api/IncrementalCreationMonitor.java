package com.dranora.display.api;

import java.util.Observer;

/**
 * A type of observer that enables incremental creation of a measurement.
 * 
 */
public interface IncrementalCreationMonitor extends Observer
{

}
