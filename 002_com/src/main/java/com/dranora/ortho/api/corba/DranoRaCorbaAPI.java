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
 * The DranoRa CORBA API object that CorbaAPI activates as "DranoRaCorbaInterface". The IDL of
 * its operations is not in the project and nothing in the program calls one, so it answers
 * every request with BAD_OPERATION; it is reachable (and answers _is_a / _non_existent) only.
 */
public class DranoRaCorbaAPI extends Servant implements InvokeHandler
{
	private static final String[] REPOSITORY_IDS = { "IDL:com/dranora/ortho/api/corba/DranoRaCorbaAPI:1.0" };

	public DranoRaCorbaAPI()
	{
	}

	public OutputStream _invoke(String method, InputStream in, ResponseHandler handler)
	{
		throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_NO);
	}

	public String[] _all_interfaces(POA poa, byte[] objectId)
	{
		return REPOSITORY_IDS.clone();
	}
}
