package com.dranora.ortho.extend.communication.corba;

/**
 * Operations of the DranoRaCorbaInterface CORBA interface that the host (Centricity PathSpeed)
 * calls on DranoRa, as an IDL compiler would declare them. Written by hand, as the IDL is not in
 * the project; DranoRaCorbaServerGuts implements them.
 */
public interface DranoRaCorbaInterfaceOperations {

   boolean newImageDataReady();

   boolean show();

   boolean hide();

   boolean setUser(String userName);

   boolean logout();

   boolean quit();

   String getCurrentExamID();

   boolean anyImagesDirty();
}
