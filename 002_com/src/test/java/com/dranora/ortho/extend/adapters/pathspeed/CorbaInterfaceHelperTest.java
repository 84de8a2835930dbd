package com.dranora.ortho.extend.adapters.pathspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * The PathSpeed client stub sends DranoRa's calls over the GlassFish ORB and reads the host's
 * answers; here a stand-in host object answers them.
 */
public class CorbaInterfaceHelperTest {

   private ORB mOrb;
   private org.omg.CORBA.Object mHostObject;
   /**
    * Last request seen by `Host`, as the operation name followed by its arguments separated by
    * spaces, for example "setProcessID DranoRa 4242"; overwritten on every call.
    */
   private String mCall;

   @Before
   public void serveHost() throws Exception {
      Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
      mOrb = ORB.init(new String[0], props);
      POA rootPOA = POAHelper.narrow(mOrb.resolve_initial_references("RootPOA"));
      // A POA manager in the holding state queues requests instead of dispatching them, so it is
      // activated before any call is made.
      rootPOA.the_POAManager().activate();
      // The round trip through a stringified IOR hands the test the reference the way a separate
      // client would receive it.
      mHostObject = mOrb.string_to_object(mOrb.object_to_string(rootPOA.servant_to_reference(new Host())));
   }

   @After
   public void shutDown() {
      // Passing false returns without waiting for requests still in progress.
      mOrb.shutdown(false);
   }

   @Test
   public void callsReachTheHostAndBringBackItsAnswers() {
      CorbaInterface host = CorbaInterfaceHelper.narrow(mHostObject);
      assertTrue(host.setProcessID("DranoRa", 4242));
      assertEquals("setProcessID DranoRa 4242", mCall);
      // 21 is the fixed reply `Host` writes for `saveMetaData`, so this checks that the stub reads
      // the return value as a CORBA long.
      assertEquals(21, host.saveMetaData("1.2.3", "file:/tmp/meta.xml"));
      assertEquals("saveMetaData 1.2.3 file:/tmp/meta.xml", mCall);
      assertTrue(host.show());
   }

   /** A PathSpeed host object: records each call; saveMetaData answers 21. */
   private class Host extends Servant implements InvokeHandler {
      public String[] _all_interfaces(POA poa, byte[] objectId) {
         // `servant_to_reference` gives the reference this repository ID as its type.
         return new String[] { "IDL:com/dranora/ortho/extend/adapters/pathspeed/CorbaInterface:1.0" };
      }

      public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
         OutputStream out;
         if (method.equals("setProcessID")) {
            // Arguments must be read in the order and types the stub writes them: a string, then a
            // CORBA long (a 32-bit int).
            mCall = method + " " + in.read_string() + " " + in.read_long();
            out = handler.createReply();
            out.write_boolean(true);
         } else if (method.equals("saveMetaData")) {
            mCall = method + " " + in.read_string() + " " + in.read_string();
            out = handler.createReply();
            out.write_long(21);
         } else if (method.equals("show")) {
            mCall = method;
            out = handler.createReply();
            out.write_boolean(true);
         } else {
            // Any other operation name goes back to the caller as a `BAD_OPERATION` system
            // exception.
            throw new BAD_OPERATION();
         }
         return out;
      }
   }
}
