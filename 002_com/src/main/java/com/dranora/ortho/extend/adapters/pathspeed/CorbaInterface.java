package com.dranora.ortho.extend.adapters.pathspeed;

/**
 * The Centricity PathSpeed CORBA interface as DranoRa calls it, as an IDL compiler would declare
 * it (only the operations DranoRa calls). Written by hand, as the IDL is not in the project.
 */
public interface CorbaInterface extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {

   boolean setProcessID(String appName, int processID);

   boolean show();

   int saveMetaData(String studyInstanceUID, String metaDataLocation);
}
