/*
 * Runs the current-user servlet preference service against an in-process HttpServer that stands in
 * for the servlet, writes an object through it and reads it back. The fake answers GET with the
 * connection title and POST with a stream of serialized objects: the first names the command, the
 * second the key and, for WRITE, the third the bytes. Written bytes are kept in a map by key. The
 * SRVL server address preference points at the fake only for the test and is restored afterwards.
 */
package com.dranora.ortho.remoteservices.srvl;

import static org.junit.Assert.assertEquals;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.srvl.connection.JavaServletConnection;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet preference services read back what they write, under the build folder, from a
 * servlet that keeps written files by their key.
 */
public class ServicePrefsSrvlTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        // The environment must be started before any preference service is made or any server
        // address is read.
        TestProgram.startEnvironment();
    }

    @Test
    public void savedUserPrefsAreReadBack() throws Exception {
        // Checked before the server exists: the folder this build gives the service.
        assertEquals("DEV/", new ServicePrefsCurrentUserSrvl().getFolder()); // the build folder
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        // Port 0 lets the system choose a free port, read back when the address is set; loopback
        // keeps the server on this machine.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/srvl/OVServlet", exchange -> {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if ("GET".equals(exchange.getRequestMethod())) {
                // A GET is answered with JavaServletConnection.TITLE in US-ASCII, the text that
                // connection class defines.
                reply.write(JavaServletConnection.TITLE.getBytes("US-ASCII"));
            } else {
                List<Object> post = new ArrayList<Object>();
                try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
                    // Reads objects until the body ends; EOFException is the normal exit of this
                    // loop, so its catch is empty.
                    while (true)
                        post.add(in.readObject());
                } catch (EOFException end) {
                } catch (ClassNotFoundException ex) {
                    // Wrapped because the handler may throw only IOException.
                    throw new IOException(ex);
                }
                // A request with a single object gets the key "", which startsWith matches against
                // every stored key.
                String key = post.size() > 1 ? (String) post.get(1) : "";
                if ("FILE".equals(post.get(0))) {
                    // FILE replies with the raw stored bytes, not a serialized object.
                    reply.write(files.get(key));
                } else {
                    if ("WRITE".equals(post.get(0)))
                        files.put(key, (byte[]) post.get(2));
                    // Every other command, WRITE included after it stores, answers OK when some
                    // stored key starts with the request key; e.g. a stored "DEV/x" queried as
                    // "DEV/" gives OK, and an empty map gives FAIL.
                    boolean ok = files.keySet().stream().anyMatch(k -> k.startsWith(key));
                    new ObjectOutputStream(reply).writeObject(ok ? "OK" : "FAIL");
                }
            }
            // The reply is fully buffered first, so the exact length can be sent in the headers
            // before the body.
            exchange.sendResponseHeaders(200, reply.size());
            exchange.getResponseBody().write(reply.toByteArray());
            exchange.close();
        });
        http.start();
        // Kept so the finally block can put the configured address back.
        String old = OVPreferences.getServerAddress(RSServiceType.DEFAULT, RSServerType.SRVL);
        try {
            OVPreferences.setServerAddress(RSServiceType.DEFAULT, RSServerType.SRVL,
                    "http://localhost:" + http.getAddress().getPort() + "/srvl/");
            ServicePrefsCurrentUserSrvl prefs = new ServicePrefsCurrentUserSrvl();
            ObjectOutputStream out = prefs.outObjectStream();
            out.writeObject("saved");
            // The output is closed before the input is opened, so the object written above is
            // expected in the server's map when the read asks for it.
            out.close();
            ObjectInputStream in = prefs.inObjectStream();
            assertEquals("saved", in.readObject());
            in.close();
        } finally {
            // Runs even when an assertion fails; stop(0) shuts the server down without waiting.
            OVPreferences.setServerAddress(RSServiceType.DEFAULT, RSServerType.SRVL, old);
            http.stop(0);
        }
    }
}
