package com.dranora.ortho.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.extend.adapters.pathspeed.GEPathSpeed;
import com.dranora.ortho.extend.communication.corba.DranoRaCorbaServer;
import com.dranora.ortho.extend.communication.corba.DranoRaCorbaServerTest;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * The program finds a PathSpeed host on localhost (its ORB's initial port) by the host's
 * object name while serving the host on its own CORBA server, tells it when it hides, hands it its
 * process ID and the metadata saved for a study.
 */
public class PathspeedAPITest {

	private final List<String> mCalls = new ArrayList<String>();
	private ORB mHostOrb;
	private PathspeedAPI mApi;

	@After
	public void stop() throws Exception {
		System.clearProperty("org.omg.CORBA.ORBInitialPort");
		System.clearProperty("org.omg.CORBA.ORBServerId");
		System.clearProperty("com.sun.corba.ee.POA.ORBPersistentServerPort");
		if (mApi != null) {
			server().deactivateCorbaServer();
		}
		if (mHostOrb != null) {
			mHostOrb.shutdown(false);
		}
	}

	@Test
	public void programConnectsToPathspeedAndReportsToIt() throws Exception {
		TestProgram.startMainFrame();
		int hostPort = freePort();
		Properties props = new Properties();
		props.setProperty("org.omg.CORBA.ORBInitialHost", "localhost");
		props.setProperty("com.sun.corba.ee.ORBServerPort", String.valueOf(hostPort));
		mHostOrb = ORB.init(new String[0], props);
		POA rootPOA = POAHelper.narrow(mHostOrb.resolve_initial_references("RootPOA"));
		rootPOA.the_POAManager().activate();
		String ip = InetAddress.getLocalHost().getHostAddress();
		// the host's object answers its name in a corbaloc URL (GlassFish ORB: initial reference)
		mHostOrb.getClass().getMethod("register_initial_reference", String.class, org.omg.CORBA.Object.class).invoke(
				mHostOrb, "CorbaInterface_poa" + ip + "/CorbaInterface" + ip, rootPOA.servant_to_reference(new Host()));

		// the site's ORB settings: DranoRa's CORBA server on a persistent port, the host's port
		System.setProperty("org.omg.CORBA.ORBInitialPort", String.valueOf(hostPort));
		System.setProperty("org.omg.CORBA.ORBServerId", "77");
		System.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(freePort()));
		mApi = new PathspeedAPI();
		assertTrue(mApi.init());
		Environment.setAPI(mApi);
		GEPathSpeed host = mApi.getHostServer();
		assertNotNull(host);

		// both of the program's ORBs at once: the host hides DranoRa through its CORBA server, and
		// DranoRa tells the host it is hiding (notifyHiding calls the host's show)
		ObjectImpl dranoRa = (ObjectImpl) mHostOrb.string_to_object(DranoRaCorbaServerTest.publishedReference(server()));
		InputStream in = dranoRa._invoke(dranoRa._request("hide", true));
		assertTrue(in.read_boolean());
		dranoRa._releaseReply(in);
		// ready for data, as Environment calls it: the process id through ortholib (its stand-in)
		Environment.getAPI().readyForData(new ArrayList<File>());
		assertEquals(21, host.saveMetaData("1.2.3", new File("/tmp/meta.xml").toURI().toURL()));
		// an answer the program does not know counts as a permanent failure
		assertEquals(50, host.saveMetaData("9.9", new File("/tmp/meta.xml").toURI().toURL()));
		assertEquals("[show, setProcessID DranoRa " + ProcessHandle.current().pid() + ", saveMetaData 1.2.3 file:/tmp/meta.xml, saveMetaData 9.9 file:/tmp/meta.xml]",
				mCalls.toString());
	}

	private DranoRaCorbaServer server() throws Exception {
		Field server = PathspeedAPI.class.getDeclaredField("mServer");
		server.setAccessible(true);
		return (DranoRaCorbaServer) server.get(mApi);
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** The PathSpeed host object: records each call; saveMetaData answers 21, or 99 for study 9.9. */
	private class Host extends Servant implements InvokeHandler {
		public String[] _all_interfaces(POA poa, byte[] objectId) {
			return new String[] { "IDL:com/dranora/ortho/extend/adapters/pathspeed/CorbaInterface:1.0" };
		}

		public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
			OutputStream out;
			if (method.equals("setProcessID")) {
				mCalls.add(method + " " + in.read_string() + " " + in.read_long());
				out = handler.createReply();
				out.write_boolean(true);
			} else if (method.equals("saveMetaData")) {
				String study = in.read_string();
				mCalls.add(method + " " + study + " " + in.read_string());
				out = handler.createReply();
				out.write_long(study.equals("9.9") ? 99 : 21);
			} else if (method.equals("show")) {
				mCalls.add(method);
				out = handler.createReply();
				out.write_boolean(true);
			} else {
				throw new BAD_OPERATION();
			}
			return out;
		}
	}
}
