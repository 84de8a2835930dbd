package com.dranora.ortho.extend.adapters.pathspeed;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Finds the PathSpeed CorbaInterface object and makes the client stub for it, as an IDL
 * compiler's helper would.
 */
public final class CorbaInterfaceHelper {

   private static final String REPOSITORY_ID = "IDL:com/dranora/ortho/extend/adapters/pathspeed/CorbaInterface:1.0";

   private CorbaInterfaceHelper() {
   }

   /**
    * Binds to the object with the given id in the given POA of the host's ORB. The host is
    * reached at the ORB's initial host and port (org.omg.CORBA.ORBInitialHost, default localhost;
    * org.omg.CORBA.ORBInitialPort, default 900), with the object key "POA name/object id".
    *
    * @throws org.omg.CORBA.SystemException (e.g. OBJECT_NOT_EXIST, TRANSIENT) if the object
    *         can't be reached, BAD_PARAM if it isn't a CorbaInterface
    */
   public static CorbaInterface bind(ORB orb, String poaName, byte[] objectId) {
      String host = System.getProperty("org.omg.CORBA.ORBInitialHost", "localhost");
      String port = System.getProperty("org.omg.CORBA.ORBInitialPort", "900");
      String key = poaName + "/" + new String(objectId);
      if (key.startsWith("/")) {
         key = key.substring(1);
      }
      return narrow(orb.string_to_object("corbaloc::" + host + ":" + port + "/" + key));
   }

   /**
    * Returns a stub for the object, after asking it whether it is a CorbaInterface.
    */
   public static CorbaInterface narrow(org.omg.CORBA.Object object) {
      if (object == null) {
         return null;
      }
      if (object instanceof CorbaInterface) {
         return (CorbaInterface) object;
      }
      if (!object._is_a(REPOSITORY_ID)) {
         throw new BAD_PARAM("Not a PathSpeed CorbaInterface");
      }
      Stub stub = new Stub();
      stub._set_delegate(((ObjectImpl) object)._get_delegate());
      return stub;
   }

   /**
    * Client stub: marshals each call into a request and unmarshals the reply.
    */
   private static final class Stub extends ObjectImpl implements CorbaInterface {

      public String[] _ids() {
         return new String[] { REPOSITORY_ID };
      }

      public boolean setProcessID(String appName, int processID) {
         while (true) {
            InputStream in = null;
            try {
               OutputStream out = _request("setProcessID", true);
               out.write_string(appName);
               out.write_long(processID);
               in = _invoke(out);
               return in.read_boolean();
            } catch (ApplicationException ex) {
               throw new org.omg.CORBA.UNKNOWN(ex.getId());
            } catch (RemarshalException ex) {
               // ask again
            } finally {
               _releaseReply(in);
            }
         }
      }

      public boolean show() {
         while (true) {
            InputStream in = null;
            try {
               in = _invoke(_request("show", true));
               return in.read_boolean();
            } catch (ApplicationException ex) {
               throw new org.omg.CORBA.UNKNOWN(ex.getId());
            } catch (RemarshalException ex) {
               // ask again
            } finally {
               _releaseReply(in);
            }
         }
      }

      public int saveMetaData(String studyInstanceUID, String metaDataLocation) {
         while (true) {
            InputStream in = null;
            try {
               OutputStream out = _request("saveMetaData", true);
               out.write_string(studyInstanceUID);
               out.write_string(metaDataLocation);
               in = _invoke(out);
               return in.read_long();
            } catch (ApplicationException ex) {
               throw new org.omg.CORBA.UNKNOWN(ex.getId());
            } catch (RemarshalException ex) {
               // ask again
            } finally {
               _releaseReply(in);
            }
         }
      }
   }
}
