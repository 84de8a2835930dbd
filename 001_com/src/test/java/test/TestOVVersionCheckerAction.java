/*
 * Gives OVVersionCheckerAction an expected build id and the path of an installed jar through a
 * mocked InstallerProxy, and expects it to set $OV_BUILD_ID_RESULT$ to PASS.
 */
package test;

import com.dranora.installer.OVVersionCheckerAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVVersionCheckerAction extends MockObjectTestCase
	{
	
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    
    static Class installerProxyClass;
    
	public void testOVVersionCheckerAction()
		{
		Class proxyClass = installerProxyClass;
        if (proxyClass == null)
        	{
            try
            	{
				proxyClass = Class.forName("com.zerog.ia.api.pub.InstallerProxy");
				}
			catch (ClassNotFoundException e)
				{
				throw new NoClassDefFoundError(e.getMessage());
				}
				
            installerProxyClass = proxyClass;
        	}
        final InstallerProxy ip = (InstallerProxy) context.mock(proxyClass);
		context.checking(new Expectations() {{
            one (ip).substitute("$OV_EXPECTED_ID$");
            will(returnValue("800.1"));
            // The requested string is built with File.separator, so on Windows the action must ask
            // for "$OV_CURRENT_HOME$\DranoRa.jar" exactly; any other separator is an unexpected
            // call.
            one (ip).substitute("$OV_CURRENT_HOME$"+File.separator+"DranoRa.jar");
            will(returnValue("C:\\Program Files\\DranoRa\\Workstation\\DranoRa.jar"));
            // A single call with PASS is expected; any other value or a second call does not
            // match.
            one (ip).setVariable("$OV_BUILD_ID_RESULT$", "PASS");
	       }
		});
		
			OVVersionCheckerAction ovAction = new OVVersionCheckerAction();
			try
				{
				ovAction.install(ip);
				}
			catch (InstallException e)
				{
				e.printStackTrace();
				}
		}
	}
