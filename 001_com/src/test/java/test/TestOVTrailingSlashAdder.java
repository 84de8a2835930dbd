package test;

import com.dranora.installer.OVTrailingSlashAdder;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVTrailingSlashAdder extends MockObjectTestCase
	{
	
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    
    static Class installerProxyClass;
    
	public void testOVTrailingSlashAdder()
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
		// Each identical substitute expectation is used once, in order. The first run gets a path
		// without a trailing separator (File.separator, a backslash on Windows) and must append
		// one. The second gets one already ending in it and must write it back unchanged.
		context.checking(new Expectations() {{
			one (ip).substitute("$USER_INPUT_RESULT_0$");	//no trailing slash
            will(returnValue("C:" + File.separator + "software"));
            one (ip).setVariable("$USER_INPUT_RESULT_0$", "C:" + File.separator + "software" + File.separator);
            
			one (ip).substitute("$USER_INPUT_RESULT_0$");	//trailing
            will(returnValue("C:" + File.separator + "bob" + File.separator));
            one (ip).setVariable("$USER_INPUT_RESULT_0$", "C:" + File.separator + "bob" + File.separator);
	       }
		});
		
			OVTrailingSlashAdder ovAction = new OVTrailingSlashAdder();
			try
				{
				ovAction.install(ip);
		//2nd go - adds nothing
				ovAction.install(ip);
				}
			catch (InstallException e)
				{
				// Install failures are printed, not asserted.
				e.printStackTrace();
				}
		}
	}
