// Stand-in for ncase.dicom.DicomServiceManager of the ncase DICOM toolkit (commercial, not
// obtainable): one association with a peer over a connected socket. Only the verification service
// (C-ECHO, "ping") is offered; it is done with PixelMed's VerificationSOPClassSCU.
package ncase.dicom;

import com.pixelmed.network.VerificationSOPClassSCU;

import java.io.IOException;
import java.net.Socket;

public class DicomServiceManager
{
	private final Socket mSocket;
	private DicomPDU mPDU;
	private boolean mEchoed;

	public DicomServiceManager(Socket socket, boolean secure)
	{
		mSocket = socket;
	}

	public void setDebug(Object debug)
	{
	}

	/**
	 * Opens the association and does the echo.
	 * @return true when the peer rejected or could not be reached, false when it answered
	 */
	public boolean associate(DicomPDU pdu)
	{
		mPDU = pdu;
		String host = mSocket.getInetAddress().getHostAddress();
		int port = mSocket.getPort();
		try
		{
			mSocket.close();
			new VerificationSOPClassSCU(host, port, pdu.mCalledAE, pdu.mCallingAE, false, 0);
			mEchoed = true;
		}
		catch (Exception ex)
		{
			mEchoed = false;
		}
		return !mEchoed;
	}

	/** The echo request; it was made and answered in associate. */
	public void ping() throws IOException
	{
		if (!mEchoed)
			throw new IOException("No association with " + (mPDU == null ? "peer" : mPDU.mCalledAE));
	}

	public Object readServiceObject()
	{
		return mEchoed ? "C-ECHO-RSP" : null;
	}

	public void release()
	{
	}
}
