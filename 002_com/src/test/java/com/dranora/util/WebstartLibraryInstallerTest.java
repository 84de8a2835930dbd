/*
 * One handler serves both JNLP service proxies. It logs every call with its single argument and
 * answers only the codebase URL and the installed JRE path. The test checks the result by reading
 * the copied bytes back from the JRE folder and by checking the last recorded call.
 */
package com.dranora.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.jnlp.BasicService;
import javax.jnlp.ExtensionInstallerService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Run as a JNLP extension installer, main copies the listed DLLs and jars from the
 * codebase into the JRE the host names. The test plays the Java Web Start host through
 * javax.jnlp's ServiceManagerStub; the codebase is a local folder.
 */
public class WebstartLibraryInstallerTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void mainInstallsListedLibrariesIntoTheJre() throws Exception {
		final File web = mTemp.newFolder("web");
		// Not created here, so main must make jre/bin and jre/lib/ext itself for the asserts below
		// to find the files.
		final File jre = new File(mTemp.getRoot(), "jre");
		byte[] dll = {1, 2, 3};
		byte[] jar = {4, 5, 6, 7};
		Files.write(new File(web, "native.dll").toPath(), dll);
		new File(web, "Lib").mkdirs();
		// The jar sits under Lib/ while the property gives only "helper.jar", so the installer
		// looks for jars in that folder.
		Files.write(new File(web, "Lib/helper.jar").toPath(), jar);
		final List<String> calls = new ArrayList<String>();
		InvocationHandler host = (proxy, method, args) -> {
			// Records entries such as "installSucceeded(false)"; calls with no arguments or
			// several arguments are logged by name alone.
			calls.add(method.getName() + (args != null && args.length == 1 ? "(" + args[0] + ")" : ""));
			if (method.getName().equals("getCodeBase")) {
				return web.toURI().toURL();
			}
			if (method.getName().equals("getInstalledJRE")) {
				// The path of the java program, jre/bin/java, from which the installer works out
				// the JRE root.
				return new File(jre, "bin/java").getPath();
			}
			// Every other call, such as a void one, gets null.
			return null;
		};
		final Object installer = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ExtensionInstallerService.class}, host);
		final Object basic = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BasicService.class}, host);
		ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
			public Object lookup(String name) {
				return name.equals("javax.jnlp.ExtensionInstallerService") ? installer : basic;
			}

			public String[] getServiceNames() {
				return new String[] {"javax.jnlp.ExtensionInstallerService", "javax.jnlp.BasicService"};
			}
		});
		System.setProperty("install.dll", "native.dll");
		System.setProperty("install.jar", "helper.jar");

		WebstartLibraryInstaller.main(new String[0]);

		assertArrayEquals(dll, Files.readAllBytes(new File(jre, "bin/native.dll").toPath()));
		assertArrayEquals(jar, Files.readAllBytes(new File(jre, "lib/ext/helper.jar").toPath()));
		assertEquals("installSucceeded(false)", calls.get(calls.size() - 1));
	}
}
