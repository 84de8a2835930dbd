package test;

import com.dranora.installer.OVJavaPathAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVJavaPathAction extends MockObjectTestCase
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
        // Mocked by class through the imposteriser set on this Mockery.
        final InstallerProxy ip = (InstallerProxy) context.mock(proxyClass);
		context.checking(new Expectations() {{
            // Exactly one call per variable is expected: the fixed JRE path for $OVJH$ and "false"
            // for $SHOW_WARNING$.
            one (ip).setVariable("$OVJH$", "C:\\Program Files\\Java\\jre1.6.0_02");
            one (ip).setVariable("$SHOW_WARNING$", "false");
	       }
		});
		
			OVJavaPathAction ovAction = new OVJavaPathAction();
			try
				{
				ovAction.install(ip);
				}
			catch (InstallException e)
				{
				// Install failures are printed, not asserted.
				e.printStackTrace();
				}
		}
	}
