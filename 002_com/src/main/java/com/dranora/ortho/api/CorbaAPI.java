package com.dranora.ortho.api;

import com.dranora.ortho.api.corba.DranoRaCorbaAPI;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The Corba API class is used when the application is started
 * as a CORBA service.
 * The CorbaAPI extends the CommonAPI
 */

public class CorbaAPI extends CommonAPI {

	///////////////////////////////////////////////////////
	// CORBA implementation specific stuff
	///////////////////////////////////////////////////////


  public CorbaAPI() {
    super();
  }

  /**
   * Returns false if any step of ORB setup throws. The exception is printed, not rethrown.
   */
  public boolean init() {

	  boolean overallStatus = true;

	  try {
		super.init();

		// Initialize the ORB
		String[] args = null;
		// Don't put any standard port numbers used elsewhere here!
		if ((System.getProperty("vbroker.agent.port") == null)) {
			System.getProperty("vbroker.agent.port", "14000");
		}

		if ((System.getProperty("org.omg.CORBA.ORBClass") == null)) {
			System.getProperty("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
		}

		if ((System.getProperty("org.omg.CORBA.ORBSingletonClass") == null)) {
			System.getProperty("org.omg.CORBA.ORBSingletonClass", "com.inprise.vbroker.orb.ORB");
		}

		ORB orb = ORB.init(args, System.getProperties());

		POA poaRoot = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

		String name = "DranoRaCorbaInterface";

		// Persistent lifespan lets object references outlive the POA instance that created them.
		Policy[] DranoRaCorbaInterfacePolicies = {
							poaRoot.create_lifespan_policy(LifespanPolicyValue.PERSISTENT)
			};


		POA poaDranoRaCorbaInterface = poaRoot.create_POA(name + "_poa", poaRoot.the_POAManager(),DranoRaCorbaInterfacePolicies);

		// The object id is the bytes of the fixed interface name, so the id is the same on every
		// start.
		poaDranoRaCorbaInterface.activate_object_with_id(name.getBytes(), new DranoRaCorbaAPI());

		// Requests are only dispatched once the POA manager is active, so this comes after the
		// servant is registered.
		poaRoot.the_POAManager().activate();

	  } catch (Exception ex) {
	  	overallStatus = false;
      	System.err.println(ex);
      }
    return overallStatus;
  }
}
