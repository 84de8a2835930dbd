package com.dranora.util.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The browser helper applet hands the named system property to the page's script. The
 * test is the applet's host (AppletStub); with no browser JavaScript bridge, init reports the
 * failed call in the status bar. Needs a display (xvfb-run).
 */
public class GetSystemPropertyTest {

	@Test
	public void appletPassesSystemPropertyToPageScript() throws Exception {
		final List<String> status = new ArrayList<String>();
		final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
					if (method.getName().equals("showStatus")) {
						status.add((String) args[0]);
					}
					return null;
				});
		GetSystemProperty applet = new GetSystemProperty();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return name.equals("property") ? "java.version" : name.equals("script") ? "gotVersion" : null;
			}

			public AppletContext getAppletContext() {
				return context;
			}

			public void appletResize(int width, int height) {
			}
		});

		assertEquals(System.getProperty("java.version"), applet.getParameters()[0]);
		applet.init();
		assertEquals(1, status.size());
		assertTrue(status.get(0), status.get(0).startsWith("AppletJavascriptCaller.init() Exception="));
	}
}
