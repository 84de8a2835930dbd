/*
 * Stores a Java home under the DranoRa preferences node through RegistrySettings and runs
 * OVJavaPathAction against a mocked InstallerProxy that expects $OVJH$ and $SHOW_WARNING$ to be
 * set. Afterwards it puts the user's earlier preference back.
 */
package test;

import com.dranora.installer.OVJavaPathAction;
import com.zerog.ia.api.pub.InstallException;
import com.dranora.util.RegistrySettings;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.prefs.Preferences;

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
        final InstallerProxy ip = (InstallerProxy) context.mock(proxyClass);
		context.checking(new Expectations() {{
            // Exactly one call per variable is expected: the stored JRE path, its backslashes
            // turned into File.separator, for $OVJH$ and "false" for $SHOW_WARNING$.
            one (ip).setVariable("$OVJH$", "C:" + File.separator + "Program Files" + File.separator + "Java"
            		+ File.separator + "jre1.6.0_02");
            one (ip).setVariable("$SHOW_WARNING$", "false");
	       }
		});
		
			// The Java home as the DranoRa installation stores it; any value stored before is put back.
			String stored = RegistrySettings.getRegistry("DranoRa", "java.home");
			RegistrySettings.setRegistry("DranoRa", "java.home", "C:\\Program Files\\Java\\jre1.6.0_02");
			OVJavaPathAction ovAction = new OVJavaPathAction();
			try
				{
				ovAction.install(ip);
				}
			catch (InstallException e)
				{
				e.printStackTrace();
				}
			finally
				{
				// finally runs even when install throws, so the user's real setting is never left
				// with the test value.
				if (stored != null)
					{
					RegistrySettings.setRegistry("DranoRa", "java.home", stored);
					}
				else
					{
					// RegistrySettings has no delete, so the key is removed directly from the same
					// child of the user root that RegistrySettings writes to for the folder
					// "DranoRa".
					Preferences.userRoot().node("DranoRa").remove("java.home");
					}
				}
		}
	}
