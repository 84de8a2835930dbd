/*
 * Drives DranoRa's own CORBA server the way an external host would, through the program's real
 * actions. The class setup starts the main frame and then starts the server on a persistent POA
 * bound to a free port. It reads the server's reference through reflection, waiting until
 * activation is done. It then clears the persistent-server system properties before creating a
 * separate host ORB, which sends hand-marshalled requests through `call` and `callBoolean`. All
 * tests share one static server, one host ORB and one frame. The quit test instead starts a second
 * process running `main`, which prints its own reference after "SERVING ", so that ending that
 * process does not end the test run.
 */
package com.dranora.ortho.extend.communication.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.ProgramProcess;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableServer.POA;

/**
 * A host, on its own ORB, calls DranoRa's CORBA server (persistent POA on localhost) and
 * the program's actions carry the calls out.
 */
public class DranoRaCorbaServerTest {

   /**
    * Static fields are set once in `startServer` and used by every test in the class.
    */
   private static DranoRaCorbaServer mServer;
   private static ORB mHostOrb;
   private static ObjectImpl mDranoRa;
   private static MainFrame mFrame;

   @BeforeClass
   public static void startServer() throws Exception {
      mFrame = TestProgram.startMainFrame();
      mServer = startOnFreePort("75");
      String reference = publishedReference(mServer);
      // the host's ORB is not the persistent server
      System.clearProperty("org.omg.CORBA.ORBServerId");
      System.clearProperty("com.sun.corba.ee.POA.ORBPersistentServerPort");
      Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
      // The host ORB is created only after the two properties are cleared, so it is not configured
      // as the persistent server.
      mHostOrb = ORB.init(new String[0], props);
      mDranoRa = (ObjectImpl) mHostOrb.string_to_object(reference);
   }

   @AfterClass
   public static void stopServer() {
      // Cleared again here, because `startServer` can fail after `startOnFreePort` set these
      // properties but before it cleared them; they would otherwise stay set for later tests in
      // the same JVM.
      System.clearProperty("org.omg.CORBA.ORBServerId");
      System.clearProperty("com.sun.corba.ee.POA.ORBPersistentServerPort");
      // Either field can still be null if `startServer` failed part way.
      if (mServer != null) {
         mServer.deactivateCorbaServer();
      }
      if (mHostOrb != null) {
         mHostOrb.shutdown(false);
      }
   }

   /** DranoRa's CORBA server, on a persistent POA at a free port. */
   private static DranoRaCorbaServer startOnFreePort(String serverId) throws Exception {
      // Port 0 makes the system choose a free port; the socket is closed so the server's ORB can
      // bind that port.
      ServerSocket socket = new ServerSocket(0);
      int port = socket.getLocalPort();
      socket.close();
      System.setProperty("org.omg.CORBA.ORBServerId", serverId);
      System.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(port));
      // The properties above are set before the server is built and started.
      DranoRaCorbaServer server = new DranoRaCorbaServer(Environment.getActions());
      assertTrue(server.start());
      return server;
   }

   /** The reference the server's persistent POA gives out, once it is up (at most 20 s). */
   public static String publishedReference(DranoRaCorbaServer server) throws Exception {
      // These are private fields of `DranoRaCorbaServer` read by name; renaming any of them breaks
      // this lookup with `NoSuchFieldException`.
      Field poaField = DranoRaCorbaServer.class.getDeclaredField("m_poaDranoRaCorbaInterface");
      Field orbField = DranoRaCorbaServer.class.getDeclaredField("m_orb");
      Field idField = DranoRaCorbaServer.class.getDeclaredField("m_strManagerID");
      poaField.setAccessible(true);
      orbField.setAccessible(true);
      idField.setAccessible(true);
      // 200 attempts with 100 ms between them give the server up to 20 s.
      for (int i = 0; i < 200; i++) {
         POA poa = (POA) poaField.get(server);
         byte[] id = (byte[]) idField.get(server);
         if (poa != null && id != null) {
            try {
               // `id_to_reference` throws `ObjectNotActive` until the object is activated under
               // that ID; the loop then tries again.
               return ((ORB) orbField.get(server)).object_to_string(poa.id_to_reference(id));
            } catch (org.omg.PortableServer.POAPackage.ObjectNotActive notYet) {
               // activation still running
            }
         }
         Thread.sleep(100);
      }
      throw new AssertionError("CORBA server did not come up");
   }

   private static InputStream call(String operation, String argument) throws Exception {
      OutputStream out = mDranoRa._request(operation, true);
      // A null argument sends a request with no parameters; otherwise exactly one string is
      // written.
      if (argument != null) {
         out.write_string(argument);
      }
      return mDranoRa._invoke(out);
   }

   private static boolean callBoolean(String operation, String argument) throws Exception {
      InputStream in = call(operation, argument);
      try {
         return in.read_boolean();
      } finally {
         // The reply is released even when reading the boolean fails.
         mDranoRa._releaseReply(in);
      }
   }

   @Test
   public void hostHidesAndShowsTheWindow() throws Exception {
      // messages queued while no frame was shown come up when it is
      Timer user = ProgramProcess.userClosesDialogs();
      SwingUtilities.invokeAndWait(() -> mFrame.setVisible(true));
      try {
         assertTrue(callBoolean("hide", null));
         // Hiding iconifies the frame, so the `ICONIFIED` bit in its extended state is set; after
         // `show` the same bit must be clear.
         assertTrue((mFrame.getExtendedState() & Frame.ICONIFIED) != 0);
         assertTrue(callBoolean("show", null));
         assertEquals(0, mFrame.getExtendedState() & Frame.ICONIFIED);
      } finally {
         // The frame is made invisible again and the dialog-closing timer stopped, so later tests
         // start from the same state.
         SwingUtilities.invokeAndWait(() -> mFrame.setVisible(false));
         user.stop();
      }
   }

   @Test
   public void hostSetsTheUserAndReadsTheExamState() throws Exception {
      // The user is stored in the preferences before the host names it, and the program's API then
      // reports that user name.
      OVPreferences.setUser(new User("drhost", "Dr Host", " "));
      assertTrue(callBoolean("setUser", "drhost"));
      assertEquals("drhost", Environment.getAPI().getCurrentUserName());
      InputStream in = call("getCurrentExamID", null);
      String examID = in.read_string();
      mDranoRa._releaseReply(in);
      assertNotNull(examID);
      // `anyImagesDirty` follows `setPACSDataAvailable` in both directions here; the flag is left
      // false at the end.
      Environment.setPACSDataAvailable(true);
      assertTrue(callBoolean("anyImagesDirty", null));
      Environment.setPACSDataAvailable(false);
      assertFalse(callBoolean("anyImagesDirty", null));
      assertTrue(callBoolean("logout", null));
   }

   /**
    * Behind the licence, the host's newImageDataReady (also PathSpeed's) takes the new exam
    * folder from the X-ray folder into the program's working folder and opens it in the
    * examination editor.
    */
   @Test
   public void hostsNewImageDataOpensTheExam() throws Exception {
      TestProgram.startBehindLicence();
      PlannedExam.logOn();
      File xrays = new File(RemoteServices.getInBasket().getFile());
      // One DICOM exam, with patient ID "PID75", is written to the in-basket folder "ACC75".
      InBasketTest.Images.writeDicom(new File(xrays, "ACC75"), "PID75", InBasketTest.Images.newUID(), "ACC75");
      Timer user = ProgramProcess.userClosesDialogs();
      try {
         assertTrue(callBoolean("newImageDataReady", null));
      } finally {
         user.stop();
         SwingUtilities.invokeAndWait(() -> mFrame.setVisible(false));
      }
      Series current = Series.getCurrentSeries();
      // The opened series is stored under "zzzTemp" inside the in-basket folder.
      assertEquals(new File(xrays, "zzzTemp"),
            new File(current.getStorage().getSeriesPath().getFile()));
      assertEquals("PID75", current.getPatient().getID());
      assertFalse(current.getEditingIdle());
      assertTrue(mFrame.currentCurtainPanel() instanceof ExaminationEditor);
   }

   /** The host's quit ends the program. */
   @Test
   public void hostQuitEndsTheProgram() throws Exception {
      // The second process runs this class's `main`, so quitting it does not stop the test JVM.
      ProgramProcess program = new ProgramProcess(DranoRaCorbaServerTest.class);
      try {
         // `main` prints the reference after "SERVING ", and it is read from that line.
         ObjectImpl dranoRa = (ObjectImpl) mHostOrb.string_to_object(program.readLine("SERVING "));
         InputStream in = dranoRa._invoke(dranoRa._request("quit", true));
         assertTrue(in.read_boolean());
         dranoRa._releaseReply(in);
         // The program must end by itself with exit code 0.
         assertEquals(0, program.exitCode(60));
      } finally {
         // Destroying the process in `finally` ensures it does not outlive the test if quit fails.
         program.destroy();
      }
   }

   /** The program side of hostQuitEndsTheProgram: serves DranoRa's CORBA interface. */
   public static void main(String[] args) throws Exception {
      TestProgram.startMainFrame();
      // Server ID "76" differs from the "75" used by the in-process server.
      System.out.println("SERVING " + publishedReference(startOnFreePort("76")));
      ProgramProcess.awaitQuit();
   }
}
