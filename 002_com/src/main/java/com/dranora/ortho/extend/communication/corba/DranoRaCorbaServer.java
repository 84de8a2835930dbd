package com.dranora.ortho.extend.communication.corba;

import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Runs the DranoRa CORBA server on its own thread.
 */
public class DranoRaCorbaServer {


   private volatile boolean mServerRunning   = false;
   private ActionSet     mActions;

   // The CORBA stuff follows
    private byte[] 
                          m_strManagerID;
    private ORB 
                                m_orb;

    private POA
                                m_poaDranoRaCorbaInterface;

    public DranoRaCorbaServer( ActionSet actions ) {
      super();
      mActions = actions;
      mServerRunning = false;
    }

    /**
     * @return false if server not running or start fails
     */
    public boolean start() {
       // ORB loop has to be on its own thread
       try {
          Runnable objectActivator = new ObjectActivator( this );
          Thread objectActivatorThread = new Thread( objectActivator, "CorbaActivator" );
          mServerRunning = true;
          objectActivatorThread.start();
       } catch ( Exception e ) {
          // If server can't start it's reported inside ObjectActivator on the object activator thread.
          mServerRunning = false;
       }
       return mServerRunning;
    }

    /**
     * @return false if server not running or start fails
     */
    public boolean isRunning() {
       return mServerRunning;
    }

    public synchronized void deactivateCorbaServer() {
       try {
          if ( m_poaDranoRaCorbaInterface != null ) {
            m_poaDranoRaCorbaInterface.deactivate_object( m_strManagerID );
            Log.getUsageLog().println( "Server shutting down: m_poaCorbaInterface" );
          }
          m_orb.shutdown( false );
       } catch ( Exception e ) {
          Log.reportException( "Exception while deactivating the corba server", e);
       } finally {
          mServerRunning = false;
       }
    }

    /**
     * @return String -  DranoRaCorbaInterface_poa + host IP address or "invalid PoaReference" where invalid
     */
    public  String getPoaReference(){
       String strPoaReference = "invalid PoaReference";
       try { 
          InetAddress inet = InetAddress.getLocalHost();
          String strIPAddress = inet.getHostAddress();
          strPoaReference = "DranoRaCorbaInterface_poa" + strIPAddress;
       } catch ( UnknownHostException exception ) {
          Log.reportException( "Exception while trying to find host", exception );
       }
       return strPoaReference;
     }

 

    /**
     * Encapsulates all the CORBA activation stuff.
     */
    private static class ObjectActivator implements Runnable {

       private  DranoRaCorbaServer  mParentDranoRaCorbaServer;

       public  ObjectActivator( DranoRaCorbaServer parentDranoRaCorbaServer ) {
          mParentDranoRaCorbaServer = parentDranoRaCorbaServer;
       }

      /**
       *  Sets up the POA, activates the servant and runs the ORB loop.
       */
      public void run() {
         String[] args = new String[] {};
         try {
            if ( System.getProperty("vbroker.agent.port") == null ) {
               System.getProperty(  "vbroker.agent.port", "14000"  );
            }
            if ( System.getProperty("org.omg.CORBA.ORBClass") == null ) {
               System.getProperty(  "org.omg.CORBA.ORBClass", 
                                             "com.inprise.vbroker.orb.ORB"  );
            }
            if ( System.getProperty("org.omg.CORBA.ORBSingletonClass") == null ) {
               System.getProperty(  "org.omg.CORBA.ORBSingletonClass", 
                                             "com.inprise.vbroker.orb.ORB"  );
               }

            mParentDranoRaCorbaServer.m_orb = 
                                 ORB.init( args, System.getProperties() );
            // Bind the PortableServer root POA
            POA rootPOA =
                  POAHelper.narrow( mParentDranoRaCorbaServer.m_orb
                                                                     .resolve_initial_references(
                                                                                                      "RootPOA" ) );
            // Specify the policies of your private POA
            Policy[] policies =
               new Policy[] {
                  rootPOA.create_lifespan_policy(
                     LifespanPolicyValue.PERSISTENT )
               };
            // Get the POA reference.
            String strPoaReference = mParentDranoRaCorbaServer.getPoaReference();
            // Create the private POA
            mParentDranoRaCorbaServer.m_poaDranoRaCorbaInterface =  
                                             rootPOA.create_POA( 
                                                            strPoaReference,
                                                            rootPOA.the_POAManager(), 
                                                            policies );
            DranoRaCorbaServerGuts dranoRaCorbaServerGuts 
                                   = new DranoRaCorbaServerGuts( mParentDranoRaCorbaServer.mActions );
            //Create DranoRa CORBA Servant Object
            DranoRaCorbaInterfacePOATie managerServant = new DranoRaCorbaInterfacePOATie( dranoRaCorbaServerGuts ); 
            // Activate the Id using the poa
            mParentDranoRaCorbaServer.m_strManagerID = dranoRaCorbaServerGuts.getObjectReference().getBytes();
            mParentDranoRaCorbaServer.m_poaDranoRaCorbaInterface.activate_object_with_id( 
                                                            mParentDranoRaCorbaServer.m_strManagerID, managerServant );
            // Activate the POA manager
            rootPOA.the_POAManager().activate();
            // Run the ORB Loop 
            synchronized ( mParentDranoRaCorbaServer ) {
               if ( !mParentDranoRaCorbaServer.mServerRunning ) {
                  mParentDranoRaCorbaServer.m_orb.shutdown( false );
                  return;
               }
            }
            mParentDranoRaCorbaServer.m_orb.run(); 
         } catch (Exception e) {
              mParentDranoRaCorbaServer.mServerRunning = false;
              Log.reportException ("Can't start Corba Server", e);
         }
      }  
   }
}
