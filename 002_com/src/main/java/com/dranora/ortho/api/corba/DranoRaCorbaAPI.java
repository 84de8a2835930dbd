package com.dranora.ortho.api.corba;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * The DranoRa CORBA API object that CorbaAPI activates as "DranoRaCorbaInterface", the host's way
 * to the exams. The IDL is not in the project; written by hand as an IDL compiler would make it,
 * with repository id IDL:com/dranora/ortho/api/corba/DranoRaCorbaAPI:1.0 and one operation:
 * <pre>
 *   Exam newExam(in string name);   // a new ExamCorbaAPI (IDL:com/dranora/ortho/api/corba/Exam:1.0),
 *                                   // activated on this object's POA
 * </pre>
 * Any other operation answers BAD_OPERATION.
 */
public class DranoRaCorbaAPI extends Servant implements InvokeHandler
{
	private static final String[] REPOSITORY_IDS = { "IDL:com/dranora/ortho/api/corba/DranoRaCorbaAPI:1.0" };

	public DranoRaCorbaAPI()
	{
	}

	public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
	{
		if (!method.equals("newExam"))
		{
			throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_NO);
		}
		ExamCorbaAPI exam = new ExamCorbaAPI(in.read_string());
		OutputStream out = handler.createReply();
		try
		{
			out.write_Object(_poa().id_to_reference(_poa().activate_object(exam)));
		}
		catch (UserException e)
		{
			throw new UNKNOWN(e.toString(), 0, CompletionStatus.COMPLETED_NO);
		}
		return out;
	}

	public String[] _all_interfaces(POA poa, byte[] objectId)
	{
		return REPOSITORY_IDS.clone();
	}
}
