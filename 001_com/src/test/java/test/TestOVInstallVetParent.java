/*
 * Runs OVInstallVetParent's install once against a jMock InstallerProxy that stubs the extractor
 * folder and the parent installer's name. An InstallException is printed rather than failing the
 * test.
 */
package test;

import com.dranora.installer.OVInstallVetParent;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVInstallVetParent extends MockObjectTestCase
	{
	
    /**
     * ClassImposteriser lets the mockery imitate InstallerProxy as a class, not only as an
     * interface.
     */
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    
    static Class installerProxyClass;
    
	public void testOVVersionCheckerAction()
		{
		// The loaded Class is cached in a static field, so later runs skip the lookup.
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
            // Each one(...) allows a single call with exactly this argument, and will sets the
            // value that call returns.
            one (ip).substitute("$EXTRACTOR_DIR$");
            will(returnValue("C:\\software"));
            
          	one (ip).substitute("$OV_INSTALLER_PARENT$");
            will(returnValue("5.0.1_WK5.exe"));
            
	       }
		});
		
			OVInstallVetParent ovAction = new OVInstallVetParent();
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
