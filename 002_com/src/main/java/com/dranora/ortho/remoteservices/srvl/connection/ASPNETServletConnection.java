package com.dranora.ortho.remoteservices.srvl.connection;

import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wrapper around a HttpURLConnection that handles all communication via a Http POST and on/off GETs.
 * Used to execute a DranoRa command and return the response returned by that command.
 * ASP.NET versions of the class reads the POST as a String and parses the commands manually.
 * The Command, First Argument and Second Argument are separated by COMMAND_SEPARATOR (|) characters.
 *
 */
public class ASPNETServletConnection extends DranoRaServletConnection {

	public static final String TITLE = "DranoRa ASP.NET Servlet";

	public static final String COMMAND_SEPARTOR = "|";

	/**
	 * Initialize the connection with a server URL. If the URL is bad a MalformedURLException will be thrown.
	 * @param serverAddress the full URL path for the Servlet on the server.
	 * @throws MalformedURLException if the server address cannot be read as a URL.
	 */
	public ASPNETServletConnection(String serverAddress) throws MalformedURLException {
		// The page name is appended with no separator, so serverAddress is expected to end in "/"
		// for the result to name a page beneath it.
		super(serverAddress + "default.aspx");
	}

	/**
	 * Initialize the connection with a server URL. Use if you know that the URL is valid.
	 * @param serverAddress - URL object for the address of the servlet.
	 */
	public ASPNETServletConnection(URL serverAddress) {
		super(serverAddress);
	}

	@Override
	public DranoRaServletConnection makeNewHttpConnection() {
		// Passing the stored URL goes through the URL constructor, so "default.aspx" is not
		// appended a second time.
		return new ASPNETServletConnection(getServerURL());
	}

	@Override
	public String getName() {
		return TITLE;
	}

	@Override
	public String retrievePOST(String command, String argument1, byte[] argument2) {
		String response = "FAIL";
		if (sendPOSTRequest(command, argument1, argument2)) {
			response = readResponse();
		}
		return response;
	}

	@Override
	public String retrievePOST(String command, String argument1, String argument2) {
		String response = "FAIL";
		if (sendPOSTRequest(command, argument1, argument2)) {
			response = readResponse();
		}
		return response;
	}

	@Override
	public boolean sendPOST(String command, String argument1, byte[] argument2) {
		boolean sent = false;
		OutputStream out = null;
		try {
			makePOSTServerConnection(getServerURL());
			out = getOutputStream();
			// This variant drops argument1 only when null, so an empty argument1 still writes a
			// separator: command "C", argument1 "" and bytes B give "C||" followed by B.
			out.write(command.getBytes());
			if (argument1 != null) {
				out.write((COMMAND_SEPARTOR + argument1).getBytes());
			}
			if (argument2 != null) {
				out.write(COMMAND_SEPARTOR.getBytes());
				out.write(argument2);
			}
			// Set only after every write succeeded; any exception is discarded and leaves false.
			sent = true;
		} catch (Exception e) {
		} finally {
			try {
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
		try {
			makePOSTServerConnection(getServerURL());
			out = getOutputStream();
			String sendString = command;
			// Null or empty arguments are dropped together with their separator. With argument1 ""
			// and argument2 "x" the body is "C|x", so "x" arrives in the first-argument position.
			// Arguments are not escaped.
			if ( (argument1 != null) && (argument1.length() > 0) ) {
				sendString += COMMAND_SEPARTOR + argument1;
			}
			if ( (argument2 != null) && (argument2.length() > 0) ) {
				sendString += COMMAND_SEPARTOR + argument2;
			}
			out.write(sendString.getBytes());
			sent = true;
		} catch (Exception e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
		return sent;
	}

	/*
	 * Size of each chunk read from the response of the retrievePOST command.
	 */
	private static final int RESPONSE_BUFFER_SIZE = 10000 ;

	private String readResponse() {
		StringBuffer response = new StringBuffer();
		InputStream stream = null;
		try {
			stream = getInputStream();
			int numRead = 0;
			byte[] array = new byte[RESPONSE_BUFFER_SIZE+1]; // padded by one byte beyond the read size
			do {
				numRead = stream.read(array, 0, RESPONSE_BUFFER_SIZE); // read at most RESPONSE_BUFFER_SIZE bytes per chunk
				if (numRead > 0) {
					response.append(new String(array,0,numRead));
				}
			} while (numRead != -1);
		} catch (IOException e) {
			// On a read error "FAIL" is returned and the text gathered so far is discarded.
			DebugUtils.println("IOException: " + e.getMessage());
			return "FAIL";
		} finally {
			if (stream != null) {
				try { 
					stream.close(); 
				} catch (IOException e) {}
			}
		}
		// Trimming strips surrounding whitespace, so an empty or whitespace-only body yields "".
		return response.toString().trim();
	}
}
