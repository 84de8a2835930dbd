package com.dranora.installer;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.lib.legacy.ClassImposteriser;
import org.junit.Test;

public class OVFolderPermissionsActionTest
	{
	/**
	 * The action asks for the install folder only, and a failing permissions command (a folder
	 * that doesn't exist, or no cmd) doesn't fail the installation.
	 */
	@Test
	public void grantsOnTheInstallFolderWithoutFailing() throws Exception
		{
		Mockery context = new Mockery() {{
			setImposteriser(ClassImposteriser.INSTANCE);
		}};
		final InstallerProxy ip = context.mock(InstallerProxy.class);
		context.checking(new Expectations() {{
			oneOf (ip).substitute("$USER_INSTALL_DIR$");
			will(returnValue(new File(System.getProperty("java.io.tmpdir"), "no-such-dranora-folder").getPath()));
		}});
		new OVFolderPermissionsAction().install(ip);
		context.assertIsSatisfied();
		}
	}
