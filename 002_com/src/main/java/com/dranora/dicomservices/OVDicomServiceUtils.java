package com.dranora.dicomservices;

import com.dranora.dicomservices.pukkaj.PukkaJDicomServices;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class OVDicomServiceUtils {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
		"com.dranora.dicomservices.ResBundle");

	public static OVDicomServices getOVDicomServices() {
		// Every caller gets the same PukkaJDicomServices.getInstance() result.
		return PukkaJDicomServices.getInstance();
	}

	public static String getConnectionDisplayName(OVDicomConnection connection) {
		// Fills the template with name, IP address, port and AE title in that order. The port is
		// passed as its digits, for example 11249, without a thousands separator.
		return mResBundle.getString("Connection_Full_Display",
			new I18NString[]{I18NString.getI18NString(connection.getName()),
			I18NString.getI18NString(connection.getIPAddress()),
			I18NString.getI18NString(String.valueOf(connection.getPort())),
			I18NString.getI18NString(connection.getAETitle())});
	}
}
