package com.dranora.ortho.remoteservices.srvl.connection;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper around the HttpURLConnection class that handles communication with a DranoRaServlet.
 * Used to execute a DranoRa command and return the response passed back to that command.
 * Class is abstract, so all real communication must be done through JavaServletConnection or ASPNETServletConnection subclasses.
 * Java versions of the class reads the POST as an Object and parses the commands manually.
 * ASP.NET versions of the class reads the POST as a String and parses the commands manually.
 *
 */
abstract public class DranoRaServletConnection {

	// http address we are connected to
	private URL mServerAddress;
	// the Java connection to the server
	private HttpURLConnection mConnection;
	// the error message for if the HttpConnection could not find the servlet on the server address
	private static volatile String mHttpConnectionErrorMessage = new String();

	/**
	 * Initializes a DranoRa connection to the server. It can be Java or ASP.NET depending on the subclass.
	 * Constructor intructured to accept a text http address. If the http address is malformed a MalformedURLException is thrown.
	 * @param serverAddress - full path for the servlet on the server. (ex: http://localhost:9080/DranoRa/servlet/DranoRaServlet
	 * @throws MalformedURLException thrown if serverAddress is malformed
	 */
	public DranoRaServletConnection(String serverAddress) throws MalformedURLException {
		mServerAddress = new URL(serverAddress);
	}

	/**
	 * Initializes a DranoRa connection to the server. It can be Java or ASP.NET depending on the subclass.
	 * Constructor instructured to accept a java URL. Use if you know the serverAddress is valid.
	 * @param serverAddress - full path for the servlet on the server. (ex: http://localhost:9080/DranoRa/servlet/DranoRaServlet)
	 */
	public DranoRaServletConnection(URL serverAddress) {
		mServerAddress = serverAddress;
	}

	/**
	 * @return the name of the subclass. (ex: DranoRa Java Servlet or DranoRa ASP.NET Servlet)
	 */
	abstract public String getName();

	/**
	 * A new http connection that is the same subclass as the current connection, but not the same actual object.
	 * It just uses the same server address.
	 * @return a copy of the HTTPConnection subclass we are currently using with the same server address.
	 */
	abstract public DranoRaServletConnection makeNewHttpConnection();

	/**
	 * @return the current server URL.
	 */
	public URL getServerURL() {
		return mServerAddress;
	}

	/**
	 * @return the output stream for the server that we are POSTing to.
	 * @throws IOException generic exception thrown because getOutputStream throws an IOException.
	 */
	protected OutputStream getOutputStream() throws IOException {
		// mConnection is null until a make...ServerConnection call. Each such call replaces it, so
		// an instance carries one request at a time.
		return mConnection.getOutputStream();
	}

	/**
	 * @return the input stream for the servlet response to our POST.
	 * @throws IOException generic exception thrown because getInputStream throws an IOException.
	 * @throws NullPointerException no connection has been made yet, so there is no input stream.
	 */
	protected InputStream getInputStream() throws IOException, NullPointerException {
		return mConnection.getInputStream();
	}

	/**
	 * Retrieves the Servlet String response to a Http POST(command, argument1) from the server.
	 * @param command - command to send to the server to execute.
	 * @param argument1 - first command argument send-able as a String with a value of null or "".
	 * @return the Response to executing the command with argument1 as a String.
	 */
	public String retrievePOSTResponse(String command, String argument1) {
		// The cast picks the String overload; a bare null would match both the String and byte[]
		// overloads and not compile.
		return retrievePOSTResponse(command, argument1, (String) null);
	}

	/**
	 * Retrieves the Servlet String response to a Http POST(command, argument1, argument2) from the server.
	 * @param command - command to send to the server to execute.
	 * @param argument1 - first command argument send-able as a String with a value of null or "".
	 * @param argument2 - second command argument send-able as a String with a value of null or "".
	 * @return the Response to executing the command with argument1 and argument2 as a String.
	 */
	public String retrievePOSTResponse(String command, String argument1, String argument2) {
		String response = retrievePOST(command, argument1, argument2);
		DebugUtils.println(DranoRaDebugControl.SERVLET, "DranoRaHttpConnection.retrievePOSTResponse(" + 
				command + ", " + argument1 + ", " + argument2 + ") [response=" + response + "]", 
				response.startsWith("FAIL"));
		return response;
	}

	/**
	 * Retrieves the Servlet String response to a Http POST(command, argument1, argument2) from the server.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument send-able as a String with a value of null or "".
	 * @param argument2 - second command argument sent as a byte[]; null to send nothing.
	 * @return the Response to executing the command with argument1 and argument2 as a String.
	 */
	public String retrievePOSTResponse(String command, String argument1, byte[] argument2) {
		String response = retrievePOST(command, argument1, argument2);
		// A byte[] is logged by its type and identity hash, not by its contents.
		DebugUtils.println(DranoRaDebugControl.SERVLET, "DranoRaHttpConnection.retrievePOSTResponse(" + 
				command + ", " + argument1 + ", " + argument2 + ") [response=" + response + "]", 
				response.startsWith("FAIL"));
		return response;
	}

	/**
	 * Sends a command to the server via a Http POST.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument sent as a String.
	 * @param argument2 - second command argument sent as a byte[]; null to send nothing.
	 * @return true if the POST request was issued correctly, false if some error occured.
	 */
	public boolean sendPOSTRequest(String command, String argument1, byte[] argument2) {
		boolean response = sendPOST(command, argument1, argument2);
		DebugUtils.print(DranoRaDebugControl.SERVLET, "DranoRaHttpConnection.sendPOSTRequest\t\t(" + command + ", " + argument1 + ", " + argument2 + ") [sent=" + response + "]");
		return response;
	}

	/**
	 * Sends a command to the server via a Http POST.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument sent as a String; null or "" will send nothing.
	 * @param argument2 - second command argument send-able as a String; null or "" will send nothing.
	 * @return true if the POST request was issued correctly, false if some error occured.
	 */
	public boolean sendPOSTRequest(String command, String argument1, String argument2) {
		boolean response = sendPOST(command, argument1, argument2);
		DebugUtils.println(DranoRaDebugControl.SERVLET, "DranoRaHttpConnection.sendPOSTRequest\t\t(" + command + ", " + argument1 + ", " + argument2 + ") [sent=" + response + "]");
		return response;
	}

	/**
	 * Retrieves the Servlet String response to a Http POST(command, argument1, argument2) from the server.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument send-able as a String.
	 * @param argument2 - second command argument send-able as a byte[].
	 * @return the Response to executing the command with argument1 and argument2 as a String "FAIL" if an error occured.
	 */
	abstract public String retrievePOST(String command, String argument1, byte[] argument2);

	/**
	 * Retrieves the Servlet String response to a Http POST(command, argument1, argument2) from the server.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument send-able as a String.
	 * @param argument2 - second command argument send-able as a String.
	 * @return the Response to executing the command with argument1 and argument2 as a String or "FAIL" if an error occured.
	 */
	abstract public String retrievePOST(String command, String argument1, String argument2);

	/**
	 * Sends a command to the server via a Http POST.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument sent as a String; null to send nothing.
	 * @param argument2 - second command argument sent as a byte[]; null to send nothing.
	 * @return true if the POST request was issued correctly, false if some error occured.
	 */
	abstract public boolean sendPOST(String command, String argument1, byte[] argument2);

	/**
	 * Sends a command to the server via a Http POST.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument send-able as a String; null or "" will send nothing.
	 * @param argument2 - second command argument send-able as a String; null or "" will send nothing.
	 * @return true if the POST request was issued correctly, false if some error occured.
	 */
	abstract public boolean sendPOST(String command, String argument1, String argument2);

	/**
	 * Retrieves the binary response to a Http POST(command, argument1) from the server.
	 * @param command - command to send to the server to execute as a String.
	 * @param argument1 - first command argument send-able as a String with a value of null or "".
	 * @return the raw InputStream response to executing the command with argument1, or null if the POST was not sent.
	 */
	public InputStream retrievePOSTInputStream(String command, String argument1) throws IOException {
		// (String) null selects the String overload and sends no second argument.
		if (sendPOSTRequest(command, argument1, (String) null)) {
			InputStream stream = getInputStream();
			DebugUtils.println(DranoRaDebugControl.SERVLET,
					"DranoRaHttpConnection.retrieveInputStream (" + command + ", " + argument1 + ") [available=" + stream.available() + "]");
			return stream;
		}
		return null;
	}

	/**
	 * Retrieves the Servlet String response to a Http GET from the server.
	 * @param logError logs to the log it cannot retrieve the GET response.
	 * @return the String response to the GET from the server; particular format depends on the subclass
	 */
	public String retrieveGETResponse(boolean logError) {
		String response = "FAIL";
		if (sendGETRequest()) {
			InputStream stream = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			try {
				stream = getInputStream();
				isr = new InputStreamReader(stream);
				br = new BufferedReader(isr);
				// Only the first line is kept; getHttpConnection checks just the start of this
				// line for a title.
				response = br.readLine();
			} catch (IOException ex) {
				response = "FAIL: " + ex;
			} finally {
				if (br != null) {
					try{br.close();}catch(Exception e){}
				}
				if (isr != null) {
					try{isr.close();}catch(Exception e){}
				}
				if (stream != null) {
					try{stream.close();}catch(Exception e){}
				}
			}
		}
		// readLine gives null for an empty body. Null and any reply starting with "FAIL" both
		// become exactly "FAIL", so callers never receive null.
		if ( (response == null) || (response.startsWith("FAIL")) ) { // failed
			if (logError) {
				String responseMessage = null;
				if (response != null) {
					// Keeps the server's detail after the prefix, e.g. "FAIL: busy" logs ": busy".
					// A null reply logs "null".
					responseMessage = response.substring("FAIL".length());
				}
				Log.getErrorLog().println("Received FAIL to GET from Servlet. Response:" + responseMessage);
			}
			response = "FAIL";
		}
		return response;
	}

	/**
	 * Opens a GET connection to the servlet.
	 * @return true if a connections was available to the server GET.
	 */
	public boolean sendGETRequest() {
		// Opening and configuring does not contact the server, so true only means the connection
		// object was built. Network errors surface later, in getInputStream.
		try {
			makeGETServerConnection(getServerURL());
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	// tries the known servlet types in turn until one answers with its title
	public static DranoRaServletConnection getHttpConnection(String theAddress) {
		// Static and shared by all callers; it is cleared first so a message from an earlier
		// failed probe does not outlive a later success.
		mHttpConnectionErrorMessage = "";
		String errorMessage = "Servlet Not Found ";
		DranoRaServletConnection httpURLConnection = null;
		String response = "";
		try {
			// The Java servlet is probed before the ASP.NET page. The first reply that starts with
			// its title wins, so text after the title is allowed.
			if ( (httpURLConnection == null) && (theAddress != null) ) {
				// this only works for Java servlets
				DranoRaServletConnection javaConnection = new JavaServletConnection(theAddress);
				
				response = javaConnection.retrieveGETResponse(false);
				if (response.startsWith(JavaServletConnection.TITLE)) {
					httpURLConnection = javaConnection;
				} else {
					errorMessage = errorMessage + " [JAVA: " + response + "]";
				}
			}
			if ( (httpURLConnection == null) && (theAddress != null) ) {
				DranoRaServletConnection aspConnection = new ASPNETServletConnection(theAddress);
				response = aspConnection.retrieveGETResponse(false);
				if (response.startsWith(ASPNETServletConnection.TITLE)) {
					httpURLConnection = aspConnection;
				} else {
					errorMessage = errorMessage + " [ASP: " + response + "]";
				}
			}
		} catch (IOException ex) {
			errorMessage = ex.getMessage();
		}
		if (httpURLConnection == null) {
			// With a null address neither probe runs, and the message reads "... on null ...".
			mHttpConnectionErrorMessage = "Valid DranoRa Servlet not found on " + theAddress + ". Reason: " + errorMessage;
		}
		return httpURLConnection;
	}

	public static String getHttpConnectionErrorMessage() {
		return mHttpConnectionErrorMessage;
	}

	protected HttpURLConnection makeGETServerConnection(URL theURL) throws IOException {
		// The previous connection is replaced without closing its streams.
		mConnection = makeServerConnection(theURL, "GET");
		return mConnection;
	}

	protected HttpURLConnection makePOSTServerConnection(URL theURL) throws IOException {
		mConnection = makeServerConnection(theURL, "POST");
		return mConnection;
	}

	/**
	 * returns a http connection that can be used for POSTing or GETting
	 * @param theURL - address of the servlet.
	 * @param connectionType - the request method, "GET" or "POST".
	 * @return a http server connection that can be used to connect the servlet
	 */
	public static HttpURLConnection makeServerConnection(URL theURL, String connectionType) throws IOException {
		// openConnection does not connect yet. setRequestMethod throws ProtocolException, an
		// IOException, for an unknown method name.
		HttpURLConnection conn = (HttpURLConnection) theURL.openConnection();
		conn.setDoInput(true);
		// Both flags are set for either method; the GET path only reads and never opens the output
		// stream.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		// setDefaultUseCaches changes the default for URLConnections created later in the JVM, not
		// only for this one.
		conn.setDefaultUseCaches(false);
		conn.setRequestMethod(connectionType);
		// The same content type is used for the ASP.NET text body and the serialized Java body.
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		return conn;
	}
}
