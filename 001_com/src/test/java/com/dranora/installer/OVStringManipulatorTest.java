/*
 * Checks that the manipulator action cuts the last segment off $OV_CURRENT_HOME$, first for a
 * slash path and then for a backslash path, on the same proxy.
 */
package com.dranora.installer;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import org.junit.Test;

public class OVStringManipulatorTest
	{
	/**
	 * $OV_CURRENT_HOME$ loses its last path segment, whichever separator the path uses.
	 */
	@Test
	public void currentHomeBecomesItsParentFolder() throws Exception
		{
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("$OV_CURRENT_HOME$", "/opt/DranoRa/Workstation");
		new OVStringManipulator().install(ip);
		assertEquals("/opt/DranoRa", ip.substitute("$OV_CURRENT_HOME$"));

		// The variable is set again before the second run, so the action starts from the full path
		// and not from the shortened first result.
		ip.setVariable("$OV_CURRENT_HOME$", "C:\\Program Files\\DranoRa\\Workstation");
		new OVStringManipulator().install(ip);
		assertEquals("C:\\Program Files\\DranoRa", ip.substitute("$OV_CURRENT_HOME$"));
		}
	}
