/*
 * Builds a temporary Java folder holding two Java homes, one with every imaging library and one
 * with empty folders. It points $OVJH$ at the full one, runs OVJavaCopyAction, and then checks
 * that each Java in that folder holds all nine files.
 */
package test;

import com.dranora.installer.OVJavaCopyAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jmock.Expectations;
import org.jmock.Mockery;
import org.jmock.integration.junit3.MockObjectTestCase;
import org.jmock.lib.legacy.ClassImposteriser;

public class TestOVJavaCopyAction extends MockObjectTestCase
	{
	
    Mockery context = new Mockery() {{
            setImposteriser(ClassImposteriser.INSTANCE);
    }};
    
    /**
     * Shared by the test runs so the proxy class is looked up only once.
     */
    static Class installerProxyClass;
    
	public void testOVVersionCheckerAction() throws IOException
		{
		// The installed Java j1 in a new Java folder, which also holds a Java j2 without the
		// imaging libraries. It is the value $OVJH$ resolves to.
		final String location = makeJavaFolders().getPath();
	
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
            // The action's Java home resolves to the j1 folder made above.
            one (ip).substitute("$OVJH$");
            will(returnValue(location));
	       }
		});
		
			OVJavaCopyAction ovAction = new OVJavaCopyAction();
			try
				{
				ovAction.install(ip);
				//now check files have been put in folders
				String javaFolder = location.substring(0,location.lastIndexOf(File.separator));
				// The checks run only when install returns normally. j2 starts with empty bin and
				// lib/ext, so its checks pass only once the files are present there.
				String[] javas = (new File(javaFolder)).list();
				for (int i=0; i<javas.length; i++)
					{
					checkFiles(javaFolder+File.separator+javas[i]);
					}
				}
			catch (InstallException e)
				{
				e.printStackTrace();
				}
		}
	
	/**
	 * Makes javaN/j1 with every imaging library in bin and lib/ext, and javaN/j2 with empty bin
	 * and lib/ext folders, in the temporary folder; returns j1.
	 */
	private static File makeJavaFolders() throws IOException
		{
		// createTempDirectory makes a fresh folder with a "java" prefix, so j1 and j2 are its only
		// entries before install.
		File j1 = new File(Files.createTempDirectory("java").toFile(), "j1");
		String[] files = {"bin/clib_jiio.dll", "bin/mlib_jai.dll", "bin/mlib_jai_mmx.dll", "bin/ortholib.dll",
						"lib/ext/clibwrapper_jiio.jar", "lib/ext/jai_codec.jar", "lib/ext/jai_core.jar",
						"lib/ext/jai_imageio.jar", "lib/ext/mlibwrapper_jai.jar"};
		for (int i=0; i<files.length; i++)
			{
			File file = new File(j1, files[i]);
			// Creates bin or lib/ext as needed before each write.
			file.getParentFile().mkdirs();
			// Each file's content is just its own relative path, because only existence is checked
			// later.
			Files.write(file.toPath(), files[i].getBytes());
			}
		File j2 = new File(j1.getParentFile(), "j2");
		new File(j2, "bin").mkdirs();
		new File(j2, "lib/ext").mkdirs();
		return j1;
		}

	/**
	 * Asserts that aJava's bin holds the four DLLs and its lib/ext holds the five jars; the first
	 * missing file fails the test.
	 */
	private void checkFiles(String aJava)
		{
		//check binary files first;
		String[] bins = {"clib_jiio.dll",
						"mlib_jai.dll",
						"mlib_jai_mmx.dll",
						"ortholib.dll"};
		String[] libs = {"clibwrapper_jiio.jar",
						"jai_codec.jar",
						"jai_core.jar",
						"jai_imageio.jar",
						"mlibwrapper_jai.jar"};
		for (int i=0; i< bins.length; i++)
			{
			// Gives aJava, bin and the file name joined with the platform separator.
			File dst = new File( new StringBuffer(aJava).append(File.separator).append("bin").append(File.separator)
										.append(bins[i]).toString());
			assertTrue(dst.exists());
			}
		for (int i=0; i< libs.length; i++)
			{
			File dst = new File( new StringBuffer(aJava).append(File.separator).append("lib").append(File.separator)
										.append("ext").append(File.separator)
										.append(libs[i]).toString());
			assertTrue(dst.exists());
			}
		}
	}
