package com.dranora.dicomservices;

/**
 * This is an interface for an OVDicomSender. This exists for
 * classes that want to extend the functionality of the carried
 * object in the Outbox.
 */
public interface OVDicomSender extends Runnable {

}
