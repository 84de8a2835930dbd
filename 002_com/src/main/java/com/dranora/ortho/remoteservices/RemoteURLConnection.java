package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

/**
 * Wraps a {@code URLConnection}; when an HTTP connection fails with an
 * unknown host, redirection is turned off and a fresh connection is tried.
 */
public class RemoteURLConnection {
    /**
     * The URL is kept so a fresh connection can be opened after an unknown-host failure.
     */
    private URL mURL;
    private URLConnection mConn;


    /**
     * Creates a new connection to the specified URL.
     */
    public RemoteURLConnection(final URL theURL) throws IOException {
        mURL = theURL;
        mConn = theURL.openConnection();
    }

    /*
     * --------------------------
     * Connection Support Methods
     * --------------------------
     */

    /**
     * Connects to the resource specified.
     * <p>
     * On an unknown host for an HTTP connection, redirection is turned
     * off and the connection is retried once.
     */
    public void connect() throws IOException {
        try {
            // Only UnknownHostException is handled here. Any other IOException reaches the caller
            // unchanged.
            mConn.connect();
        } catch (UnknownHostException ex) {
            // Turn off redirection and try again with a fresh connection.
            if (mConn instanceof HttpURLConnection) {
                DebugUtils.println(DranoRaDebugControl.PATHS, "Unknown Host Exception - turning redirection off " + mURL);
                // This is a JVM-wide setting. Every HttpURLConnection created afterwards, anywhere
                // in the process, also stops following redirects.
                HttpURLConnection.setFollowRedirects(false);
                // A new connection is needed because an existing one keeps the redirect setting it
                // was created with.
                mConn = mURL.openConnection();
                // A second UnknownHostException here is not caught and reaches the caller.
                mConn.connect();
            } else {
                throw ex;
            }
        }
    }

    /**
     * Return the size that the server claims the content
     * will be.
     */
    public int getContentLength() {
        // The value is -1 when the server gives no length, or when the length exceeds
        // Integer.MAX_VALUE.
        return mConn.getContentLength();
    }

    /**
     * Return the InputStream for reading data from the
     * resource pointed to by this URLConnection.
     * <p>
     * On an unknown host for an HTTP connection, redirection is turned
     * off and a fresh connection is used.
     */
    public InputStream getInputStream()
            throws IOException {
        InputStream is = null;

        // getInputStream connects implicitly, so an unknown host can surface here even if
        // connect() was never called.
        try {
            is = mConn.getInputStream();
        } catch (UnknownHostException ex) {
            // Start a fresh connection without redirection.
            if (mConn instanceof HttpURLConnection) {
                HttpURLConnection.setFollowRedirects(false);
                mConn = null;
                mConn = mURL.openConnection();
                // connect() has its own unknown-host retry. A failure there may open one more
                // connection before an exception reaches the caller.
                connect();
                is = mConn.getInputStream();
            } else {
                throw ex;
            }
        }

        return is;
    }


}
