/*
 * Checks that the generated POA tie passes remote requests on to a plain operations object. Before
 * each test, a tie wrapping `Operations` is activated on the root POA of a local ORB. Its
 * reference is obtained as an `ObjectImpl`, so the test can marshal requests by hand with
 * `_request`, `_invoke` and `_releaseReply`, as a host would. `setUser` records its argument in
 * `mLastUser`, which the test then reads back.
 */
package com.dranora.ortho.extend.communication.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Requests to the DranoRaCorbaInterface object, sent over the GlassFish ORB as the host would
 * send them, reach the operations and bring back their results.
 */
public class DranoRaCorbaInterfacePOATieTest {

   private ORB mOrb;
   private ObjectImpl mReference;
   private String mLastUser;

   @Before
   public void activate() throws Exception {
      Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
      mOrb = ORB.init(new String[0], props);
      POA rootPOA = POAHelper.narrow(mOrb.resolve_initial_references("RootPOA"));
      rootPOA.the_POAManager().activate();
      DranoRaCorbaInterfacePOATie tie = new DranoRaCorbaInterfacePOATie(new Operations());
      // The cast to `ObjectImpl` exposes the portable request calls used below; no typed stub is
      // involved.
      mReference = (ObjectImpl) mOrb.string_to_object(mOrb.object_to_string(rootPOA.servant_to_reference(tie)));
   }

   @After
   public void shutDown() {
      mOrb.shutdown(false);
   }

   @Test
   public void requestsReachTheOperations() throws Exception {
      // This is the repository ID the tie reports for the interface.
      assertTrue(mReference._is_a("IDL:com/dranora/ortho/extend/communication/corba/DranoRaCorbaInterface:1.0"));

      // true marks a request that expects a reply; the single string argument must be written
      // before invoking.
      OutputStream out = mReference._request("setUser", true);
      out.write_string("bob");
      InputStream in = mReference._invoke(out);
      assertTrue(in.read_boolean());
      // Each reply stream is released once it has been read.
      mReference._releaseReply(in);
      assertEquals("bob", mLastUser);

      in = mReference._invoke(mReference._request("getCurrentExamID", true));
      assertEquals("EXAM-1", in.read_string());
      mReference._releaseReply(in);
   }

   @Test(expected = BAD_OPERATION.class)
   public void unknownOperationIsRefused() throws Exception {
      // "format" is not one of the tie's operations, so the request fails with `BAD_OPERATION`.
      mReference._invoke(mReference._request("format", true));
   }

   /**
    * Only `setUser` and `getCurrentExamID` have effects the tests check; the other operations just
    * return false.
    */
   private class Operations implements DranoRaCorbaInterfaceOperations {
      public boolean newImageDataReady() { return false; }
      public boolean show() { return false; }
      public boolean hide() { return false; }
      public boolean setUser(String userName) { mLastUser = userName; return true; }
      public boolean logout() { return false; }
      public boolean quit() { return false; }
      public String getCurrentExamID() { return "EXAM-1"; }
      public boolean anyImagesDirty() { return false; }
   }
}
