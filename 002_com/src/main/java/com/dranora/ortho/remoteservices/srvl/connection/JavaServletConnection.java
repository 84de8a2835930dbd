package com.dranora.ortho.remoteservices.srvl.connection;

import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper around the HttpURLConnection class that handles communication with a DranoRaServlet.
 * Used to execute a DranoRa command and return the Java Object returned by that command.
 * Java versions of the class reads the POST as an Object and parses the commands manually.
 * The Command, First Argument and Second Argument are sent in sequence and separated by reading the Object.
 *
 */
public class JavaServletConnection extends DranoRaServletConnection {

	public static final String TITLE = "DranoRa Java Servlet";

	/**
	 * Initialize the connection with a server URL. If the URL is bad a MalformedURLException will be thrown.
	 * @param serverAddress the full URL path for the Servlet on the server.
	 * @throws MalformedURLException if the server address cannot be read as a URL.
	 */
	public JavaServletConnection(String serverAddress) throws MalformedURLException {
		// The servlet name is appended with no separator, so serverAddress is expected to end in
		// "/".
		super(serverAddress + "OVServlet");
	}

	/**
	 * Initialize the connection with a server URL. Use if you know that the URL is valid.
	 * @param serverAddress - URL object for the address of the servlet.
	 */
	public JavaServletConnection(URL serverAddress) {
		super(serverAddress);
	}

	@Override
	public DranoRaServletConnection makeNewHttpConnection() {
		// Uses the stored URL, so "OVServlet" is not appended again. The copy holds its own
		// connection.
		return new JavaServletConnection(getServerURL());
	}

	@Override
	public String getName() {
		return TITLE;
	}

	/**
	 * Reads the String object written by the servlet, refusing any other serialized class.
	 */
	private static String readStringResponse(InputStream stream) throws IOException, ClassNotFoundException {
		// The constructor reads the stream header at once, so an empty or non-serialized body
		// fails here with an IOException.
		ObjectInputStream in = new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// A String is read without a class descriptor, so this hook runs only when the
				// response holds some other object. That object is refused before its class is
				// loaded.
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in servlet response");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in servlet response");
			}
		};
		// Only the first object is read; anything after it is left unread.
		return (String) in.readObject();
	}

	@Override
	public String retrievePOST(String command, String argument1, byte[] argument2) {
		// Stays "FAIL" if sending fails or the reply cannot be read as a String.
		String response = "FAIL";
		if (sendPOSTRequest(command, argument1, argument2)) {
			InputStream stream = null;
			try {
				stream = getInputStream();
				response = readStringResponse(stream);
			} catch (IOException e) {
				DebugUtils.println("IOException: " + e.getMessage());
			} catch (ClassNotFoundException e) {
				DebugUtils.println("ClassNotFoundException: " + e.getMessage());
			} finally {
				if (stream != null) {
					try { 
						stream.close(); 
					} catch (IOException e) {}
				}
			}
		}
		return response;
	}

	@Override
	public String retrievePOST(String command, String argument1, String argument2) {
		String response = "FAIL";
		if (sendPOSTRequest(command, argument1, argument2)) {
			InputStream stream = null;
			try {
				stream = getInputStream();
				response = readStringResponse(stream);
			} catch (IOException e) {
				DebugUtils.println("IOException: " + e.getMessage());
			} catch (ClassNotFoundException e) {
				DebugUtils.println("ClassNotFoundException: " + e.getMessage());
			} finally {
				if (stream != null) {
					try { 
						stream.close(); 
					} catch (IOException e) {}
				}
			}
		}
		return response;
	}

	@Override
	public boolean sendPOST(String command, String argument1, byte[] argument2) {
		boolean sent = false;
		OutputStream out = null;
		ObjectOutputStream objOut = null;
		try {
			makePOSTServerConnection(getServerURL());
			out = getOutputStream();
			// The constructor writes the serialization header, so the servlet must read the body
			// with an ObjectInputStream.
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(command);
			// The servlet tells the arguments apart only by their order. When argument1 is null,
			// the byte[] becomes the second object read.
			if (argument1 != null) {
				objOut.writeObject(argument1);
			}
			if (argument2 != null) {
				// Sent as a serialized byte[] object, not as raw bytes.
				objOut.writeObject(argument2);
			}
			sent = true;
		} catch (Exception e) {
		} finally {
			try {
				if (objOut != null) {
					// Closing the object stream flushes its buffered data to the connection;
					// without it the last writes may never be sent.
					objOut.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		return sent;
	}

	@Override
	public boolean sendPOST(String command, String argument1, String argument2) {
		boolean sent = false;
		OutputStream out = null;
		ObjectOutputStream objOut = null;
		try {
			makePOSTServerConnection(getServerURL());
			out = getOutputStream();
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(command);
			if ( (argument1 != null) && (argument1.length() > 0) ) {
				objOut.writeObject(argument1);
			}
			if ( (argument2 != null) && (argument2.length() > 0) ) {
				objOut.writeObject(argument2);
			}
			sent = true;
		} catch (Exception e) {
		} finally {
			try {
				if (objOut != null) {
					objOut.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		return sent;
	}
}
