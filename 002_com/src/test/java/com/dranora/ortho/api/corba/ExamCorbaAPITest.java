/*
 * Serves an ExamCorbaAPI object on a test ORB and drives it only through dynamic CORBA requests
 * (_request, writes, _invoke, reads), as a remote host would, then checks the program's current
 * Series. serveExam gives each test a fresh ORB and exam reference. shutDown clears the system
 * properties the second test sets and resets the current series, so the next test starts clean.
 * The second test replaces mReference with an exam the program's own interface object creates,
 * reached through the ORB that ProgramOrb captures while CorbaAPI initialises it.
 */
package com.dranora.ortho.api.corba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.api.CorbaAPI;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.Series;

import com.sun.corba.ee.spi.legacy.interceptor.ORBInitInfoExt;

import java.io.File;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The host reaches the exam as a CORBA object over the GlassFish ORB, names it, points it at
 * an exam folder (which becomes the current examination), opens it and reads its state back.
 */
public class ExamCorbaAPITest {

   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private ORB mOrb;
   private ExamCorbaAPI mExam;
   private ObjectImpl mReference;

   @Before
   public void serveExam() throws Exception {
      TestProgram.startMainFrame();
      Properties props = new Properties();
      props.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
      mOrb = ORB.init(new String[0], props);
      POA rootPOA = POAHelper.narrow(mOrb.resolve_initial_references("RootPOA"));
      rootPOA.the_POAManager().activate();
      mExam = new ExamCorbaAPI("Exam");
      // The reference is turned into a reference string and back, giving the kind of stub a host
      // gets from a published reference.
      mReference = (ObjectImpl) mOrb.string_to_object(mOrb.object_to_string(rootPOA.servant_to_reference(mExam)));
   }

   @After
   public void shutDown() {
      // All three are cleared even when the test did not set them, because system properties
      // outlive the test and would configure every later ORB.
      System.clearProperty("com.sun.corba.ee.POA.ORBPersistentServerPort");
      System.clearProperty("org.omg.CORBA.ORBServerId");
      System.clearProperty(ProgramOrb.PROPERTY);
      Series.setCurrentSeries(Series.newSeries());
      mOrb.shutdown(false);
   }

   /**
    * Writes at most one string argument, which fits every operation called here; the caller must
    * release the reply with _releaseReply.
    */
   private InputStream call(String operation, String argument) throws Exception {
      OutputStream out = mReference._request(operation, true);
      if (argument != null) {
         out.write_string(argument);
      }
      return mReference._invoke(out);
   }

   /**
    * The reply is released even when reading it throws.
    */
   private String callString(String operation) throws Exception {
      InputStream in = call(operation, null);
      try {
         return in.read_string();
      } finally {
         mReference._releaseReply(in);
      }
   }

   private boolean callBoolean(String operation) throws Exception {
      InputStream in = call(operation, null);
      try {
         return in.read_boolean();
      } finally {
         mReference._releaseReply(in);
      }
   }

   @Test
   public void hostNamesAndPointsTheExamAndReadsItBack() throws Exception {
      File folder = mTemp.newFolder("EXAM76");
      InBasketTest.Images.writeDicom(folder, "PID76", InBasketTest.Images.newUID(), "ACC76");
      // The setters' replies carry nothing the test reads, so they are released at once.
      mReference._releaseReply(call("setExamName", "Left hip"));
      mReference._releaseReply(call("setExamFolder", folder.getPath()));
      // openExam goes on to the editor, which needs the product database and so a licence

      Series current = Series.getCurrentSeries();
      // Pointing the exam at the folder alone makes it the current series' storage path, and PID76
      // from the DICOM file written there becomes the storage ID.
      assertEquals(folder, new File(current.getStorage().getSeriesPath().getFile()));
      assertEquals("PID76", current.getStorage().getID());
      assertEquals(current.getExamID(), callString("getExamID"));
      assertEquals("Left hip", callString("getExamName"));
      assertFalse(callBoolean("isSave"));
      assertFalse(callBoolean("isArchive"));
   }

   /**
    * Behind the licence, the host gets a new exam from the program's DranoRaCorbaInterface (CORBA
    * mode, persistent port), points it at a folder of 2 X-rays, opens it in the examination editor
    * and lists its images.
    */
   @Test
   public void hostGetsAnExamAndOpensItInTheEditor() throws Exception {
      TestProgram.startBehindLicence();
      File folder = mTemp.newFolder("PAT7601");
      String study = InBasketTest.Images.newUID();
      // Both images share one study UID and accession, so they form one exam of 2 images, the
      // count getImageList returns.
      InBasketTest.Images.writeDicom(folder, "PAT7601", study, "ACC76");
      InBasketTest.Images.writeDicom(folder, "PAT7601", study, "ACC76");
      // Binding port 0 lets the system pick a free port, which is released before the program's
      // ORB takes it as its persistent server port.
      ServerSocket socket = new ServerSocket(0);
      System.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(socket.getLocalPort()));
      socket.close();
      System.setProperty("org.omg.CORBA.ORBServerId", "76");
      // The ORB instantiates every class named by a property with this prefix as an initializer;
      // the property's value is not used.
      System.setProperty(ProgramOrb.PROPERTY, "");
      // init creates the program's ORB, whose post_init fills ProgramOrb.sOrb.
      assertTrue(new CorbaAPI().init());
      // find_POA is called with false, so the POA is looked up and not created; the object id is
      // the bytes of "DranoRaCorbaInterface".
      POA poa = POAHelper.narrow(ProgramOrb.sOrb.resolve_initial_references("RootPOA")).find_POA("DranoRaCorbaInterface_poa", false);
      // The reference string is made on the program's ORB and read on the test ORB, so the call
      // goes from one ORB to the other.
      ObjectImpl dranoRa = (ObjectImpl) mOrb.string_to_object(
            ProgramOrb.sOrb.object_to_string(poa.id_to_reference("DranoRaCorbaInterface".getBytes())));
      OutputStream out = dranoRa._request("newExam", true);
      out.write_string("Exam");
      InputStream in = dranoRa._invoke(out);
      mReference = (ObjectImpl) in.read_Object();
      dranoRa._releaseReply(in);

      mReference._releaseReply(call("setExamFolder", folder.getPath()));
      mReference._releaseReply(call("openExam", null));
      Series current = Series.getCurrentSeries();
      assertEquals(folder, new File(current.getStorage().getSeriesPath().getFile()));
      assertEquals("PAT7601", current.getPatient().getID());
      // False while the opened exam is being edited in the examination editor.
      assertFalse(current.getEditingIdle());
      assertTrue(MainFrame.getFrame().currentCurtainPanel() instanceof ExaminationEditor);
      in = call("getImageList", null);
      assertEquals(2, in.read_ulong());
      mReference._releaseReply(in);
   }

   /** Hands the test the ORB that CorbaAPI makes (the host would be given its reference). */
   public static class ProgramOrb extends LocalObject implements ORBInitializer {
      static final String PROPERTY = "org.omg.PortableInterceptor.ORBInitializerClass." + ProgramOrb.class.getName();
      /**
       * Set on each ORB initialised while PROPERTY is present, so it holds the last of them.
       */
      static ORB sOrb;

      public void pre_init(ORBInitInfo info) {
      }

      public void post_init(ORBInitInfo info) {
         // The cast to the GlassFish ORBInitInfoExt is needed because the standard ORBInitInfo has
         // no getter for the ORB.
         sOrb = ((ORBInitInfoExt) info).getORB();
      }
   }
}
