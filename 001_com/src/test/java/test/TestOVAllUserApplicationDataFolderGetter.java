package test;

import com.dranora.installer.OVAllUserApplicationDataFolderGetter;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVAllUserApplicationDataFolderGetter extends MockObjectTestCase
	{
	
    /**
     * ClassImposteriser lets jMock mock InstallerProxy, which is a class rather than an interface.
     */
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    
    static Class installerProxyClass;
    
	public void testOVAllUserApplicationDataFolderGetter()
		{
		// The proxy class is looked up by name only once and then cached in a static field.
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
		// The action reads ALLUSERSPROFILE and APPDATA through "cmd.exe /c set"; where they (or
		// cmd.exe) are missing it gives ERROR. On Windows XP this is
		// C:\Documents and Settings\All Users\Application Data.
		String allUsers = System.getenv("ALLUSERSPROFILE");
		String appData = System.getenv("APPDATA");
		final String expected = (allUsers == null || appData == null) ? "ERROR"
				: allUsers + File.separator + appData.substring(appData.lastIndexOf(File.separator) + 1);
		context.checking(new Expectations() {{
            // Expects exactly one setVariable call, with the folder path.
            one (ip).setVariable("$OV_ALL_USERS_APPLICATION_FOLDER$", expected);
	       }
		});
		
			OVAllUserApplicationDataFolderGetter ovAction = new OVAllUserApplicationDataFolderGetter();
			try
				{
				ovAction.install(ip);
				}
			catch (InstallException e)
				{
				// An InstallException is only printed, so it does not fail the test.
				e.printStackTrace();
				}
		}
	}
