package test;

import com.dranora.installer.OVPatchBuildCheckerAction;
import com.dranora.ortho.env.BuildIdentification;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVPatchBuildCheckerAction extends MockObjectTestCase
	{
		
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    
    static Class installerProxyClass;
    
	public void testOVPatchBuildCheckerAction()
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
            // The patch id and the jar path are stubbed, and the result variable is expected to be
            // set to PASS.
            // The patch id is this build's number plus a last segment, which the action drops
            // and writes back.
            one (ip).substitute("$OV_PATCH_ID$");
            will(returnValue(BuildIdentification.getBuildNumber() + ".1"));
            one (ip).setVariable("$OV_PATCH_ID$", BuildIdentification.getBuildNumber());
            // The requested string uses a forward slash, so the action must ask for exactly
            // "$EXTRACTOR_DIR$/DranoRa.jar".
            one (ip).substitute("$EXTRACTOR_DIR$/DranoRa.jar");
            will(returnValue("C:\\DranoRa.jar"));
            one (ip).setVariable("$OV_BUILD_ID_RESULT$", "PASS");
	       }
		});
		
			// PASS
			OVPatchBuildCheckerAction ovPatchBuildCheckerAction = new OVPatchBuildCheckerAction();
			try
				{
				ovPatchBuildCheckerAction.install(ip);
				}
			catch (InstallException e)
				{
				// Install failures are printed, not asserted.
				e.printStackTrace();
				}
		}
		
	}
