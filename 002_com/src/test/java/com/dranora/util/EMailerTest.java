/*
 * Runs a real round trip without a mail host. startSmtpServer binds nothing itself: it takes a
 * socket bound by the caller and serves one connection on a daemon thread, replying to each
 * command and collecting the DATA lines. It passes the text to the caller through a one-slot
 * queue. The test sends EMailer to that server by setting the mail.smtp.port system property to
 * the server's free port, and it clears the property when done. The refusals need no server,
 * because checkDetails and queueMail return false first.
 */
package com.dranora.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dranora.ortho.TestProgram;

/**
 * Mail is queued through EMailer and reaches an SMTP server on localhost; bad
 * settings are refused before anything is queued.
 */
public class EMailerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestProgram.startFeatures();
	}

	/** A one-message SMTP server on the loopback address; hands on the text of the DATA part. */
	public static BlockingQueue<String> startSmtpServer(ServerSocket server) {
		// Holds one slot, so a second message would be dropped by offer instead of blocking the
		// server thread.
		BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				// A stalled client makes readLine throw after 10 s; the catch below then offers
				// "FAILED ..." so the test gets a reason instead of a null.
				s.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.print("220 localhost test\r\n");
				out.flush();
				StringBuilder data = null;
				String line;
				while ((line = in.readLine()) != null) {
					// A non-null builder marks that the lines belong to the message body.
					if (data != null) {
						if (line.equals(".")) {
							received.offer(data.toString());
							data = null;
							out.print("250 OK\r\n");
						} else {
							data.append(line).append('\n');
						}
					} else if (line.toUpperCase().startsWith("DATA")) {
						data = new StringBuilder();
						out.print("354 go on\r\n");
					} else if (line.toUpperCase().startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						break;
					} else {
						// Every other command is accepted with 250 so the client goes on to DATA.
						out.print("250 OK\r\n");
					}
					out.flush();
				}
			} catch (Exception e) {
				received.offer("FAILED " + e);
			}
		}, "TestSmtp");
		// Daemon, so a thread still blocked in accept does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return received;
	}

	@Test
	public void queuedMailReachesLocalServer() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BlockingQueue<String> received = startSmtpServer(server);
			System.setProperty("mail.smtp.port", Integer.toString(server.getLocalPort()));
			// The host must be a dotted address (EMailer.isServerAddress); the loopback one is.
			String host = InetAddress.getLoopbackAddress().getHostAddress();
			assertTrue(EMailer.queueMail(host, "tester@example.com", "support@example.com", null,
					"Test subject", "Test body", false));
			// Returns null after 20 s with nothing queued, which assertNotNull reports.
			String data = received.poll(20, TimeUnit.SECONDS);
			assertNotNull("no mail arrived", data);
			assertTrue(data, data.contains("Subject: Test subject"));
			assertTrue(data, data.contains("Test body"));
		} finally {
			System.clearProperty("mail.smtp.port");
		}
	}

	@Test
	public void badSettingsAreNotQueued() {
		// "localhost" has no dot, so it is refused before any connection is tried.
		assertFalse(EMailer.queueMail("localhost", "tester@example.com", "support@example.com", null, "s", "m", false));
		assertFalse(EMailer.checkDetails("mail.example.com", "not an address", "support@example.com", null, false));
		assertFalse(EMailer.checkDetails("mail.example.com", "tester@example.com", "", null, false));
		assertFalse(EMailer.checkDetails("mail.example.com", "tester@example.com", "support@example.com", "bad cc", false));
		// Two recipients separated by a semicolon are accepted as one To field.
		assertTrue(EMailer.checkDetails("mail.example.com", "tester@example.com", "a@example.com; b@example.com", null, false));
	}
}
