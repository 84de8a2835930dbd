/*
 * Runs OVProcessWait's install once against a mocked InstallerProxy; an InstallException is
 * printed rather than failing the test.
 */
package test;

import com.dranora.installer.OVProcessWait;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVProcessWait extends MockObjectTestCase
	{
	
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    
    static Class installerProxyClass;
    
	public void testOVProcessWait()
		{
		// Loaded once and kept in the static field for later runs.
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
		// The empty block allows no calls on the proxy. Any call install makes is unexpected, so
		// jMock raises an error that the InstallException catch does not stop.
		context.checking(new Expectations() {{
	       }
		});
		
			OVProcessWait ovAction = new OVProcessWait();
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
