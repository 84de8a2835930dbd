/*
 * Dispatches CORBA requests for the Exam interface to abstract operations that a subclass
 * supplies. _invoke matches the operation name, reads any string argument from the request, calls
 * the method, and only then creates the reply and writes the result into it. Strings go back as
 * strings, PatientInfo and Image as object references, and booleans as booleans. The setters and
 * openExam send an empty reply. _all_interfaces reports the one repository id below.
 */
package com.dranora.ortho.api.corba;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Servant base of the CORBA Exam interface, as an IDL compiler would make it: it unmarshals each
 * request, calls the operation of the same name and marshals the reply. Written by hand, as the
 * IDL is not in the project; it holds the operations ExamCorbaAPI implements.
 */
public abstract class ExamPOA extends Servant implements InvokeHandler
{
	/**
	 * The single repository id this servant reports as its interface.
	 */
	private static final String[] REPOSITORY_IDS = { "IDL:com/dranora/ortho/api/corba/Exam:1.0" };

	public abstract void setExamID(String examID);

	public abstract void setExamName(String examName);

	public abstract void setExamFolder(String path);

	public abstract void openExam();

	public abstract String getExamID();

	public abstract String getExamName();

	public abstract PatientInfo getPatientInfo();

	public abstract Image newImage();

	public abstract Image getCurrentImage();

	public abstract Image[] getImageList();

	public abstract boolean isSave();

	public abstract boolean isArchive();

	public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
	{
		OutputStream out;
		// Each branch calls the operation before createReply, so an exception thrown by the
		// operation leaves no reply started.
		if (method.equals("setExamID"))
		{
			setExamID(in.read_string());
			out = handler.createReply();
		}
		else if (method.equals("setExamName"))
		{
			setExamName(in.read_string());
			out = handler.createReply();
		}
		else if (method.equals("setExamFolder"))
		{
			setExamFolder(in.read_string());
			out = handler.createReply();
		}
		else if (method.equals("openExam"))
		{
			openExam();
			out = handler.createReply();
		}
		else if (method.equals("getExamID"))
		{
			String result = getExamID();
			out = handler.createReply();
			out.write_string(result);
		}
		else if (method.equals("getExamName"))
		{
			String result = getExamName();
			out = handler.createReply();
			out.write_string(result);
		}
		else if (method.equals("getPatientInfo"))
		{
			PatientInfo result = getPatientInfo();
			out = handler.createReply();
			out.write_Object(result);
		}
		else if (method.equals("newImage"))
		{
			Image result = newImage();
			out = handler.createReply();
			out.write_Object(result);
		}
		else if (method.equals("getCurrentImage"))
		{
			Image result = getCurrentImage();
			out = handler.createReply();
			out.write_Object(result);
		}
		else if (method.equals("getImageList"))
		{
			Image[] result = getImageList();
			out = handler.createReply();
			// The array goes out as a ulong count followed by one object reference per element;
			// e.g. two images write 2, then two references.
			out.write_ulong(result.length);
			for (int i = 0; i < result.length; i++)
			{
				out.write_Object(result[i]);
			}
		}
		else if (method.equals("isSave"))
		{
			boolean result = isSave();
			out = handler.createReply();
			out.write_boolean(result);
		}
		else if (method.equals("isArchive"))
		{
			boolean result = isArchive();
			out = handler.createReply();
			out.write_boolean(result);
		}
		else
		{
			// Any name not matched above ends here, marked COMPLETED_MAYBE.
			throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
		}
		return out;
	}

	public String[] _all_interfaces(POA poa, byte[] objectId)
	{
		// Hands out a copy, so a caller that changes the array cannot alter the shared constant.
		return REPOSITORY_IDS.clone();
	}
}
