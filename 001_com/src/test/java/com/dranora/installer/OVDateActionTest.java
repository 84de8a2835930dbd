/*
 * Runs the date action on a fresh installer proxy and checks that the variable it sets parses back
 * to a time close to now.
 */
package com.dranora.installer;

import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class OVDateActionTest
	{
	/**
	 * $LAST_INSTALLED_DATE$ holds the time of the installation, as Date.toString() writes it.
	 */
	@Test
	public void lastInstalledDateIsNow() throws Exception
		{
		InstallerProxy ip = new InstallerProxy();
		new OVDateAction().install(ip);
		Date installed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)
				.parse(ip.substitute("$LAST_INSTALLED_DATE$"));
		// The tolerance is 60000 ms, so the parsed time may lie up to one minute either side of
		// the clock.
		assertTrue(Math.abs(System.currentTimeMillis() - installed.getTime()) < 60000);
		}
	}
