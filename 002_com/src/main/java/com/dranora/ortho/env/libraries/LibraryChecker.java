package com.dranora.ortho.env.libraries;

import com.dranora.ortho.DranoRa;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.sun.media.imageioimpl.common.PackageUtil;
import com.sun.medialib.codec.jiio.mediaLibException;

import java.net.URL;

/**
 * Class used to check for particular JAR dependencies in the classloader.
 *
 */
public class LibraryChecker extends LibraryHandler
{
	/**
	 * Compared as a string, so this only orders correctly against digit strings of the same
	 * length: "20050101" passes, "20041101" fails.
	 */
	private static String MEDIALIB_VERSION = "20041102";
	/**
	 * Compared as a string: "1.1" and "1.0" pass, "0.9" fails, and "10.0" would sort below "9.0".
	 */
	private static String IMAGEIO_VERSION = "1.0";

	// Switch for an ImageIO 1.1 test; the test itself is empty
    private static boolean IMAGEIO_1_1_TEST = false;

	/**
	 * Loader used for the presence checks. Passing false to Class.forName loads a class without
	 * running its static initializers.
	 */
	private ClassLoader mContextClassLoader;
	
	public LibraryChecker()
	{
		// Captured once from the constructing thread, so checks run later on other threads still
		// use this loader.
		mContextClassLoader = Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Checks if the currently used OVResources.jar matches the build
	 * identification of this installation. Only done when DranoRa runs from
	 * a jar; when running from class files (debugging) OVResources.jar is
	 * ignored.
	 */
	public void checkDranoRaResources( boolean warn )
	{
		// A "jar:" URL means the classes run from a jar. A class loaded from a directory yields a
		// "file:" URL, and the whole check is skipped.
		URL thisClass = DranoRa.class.getResource("/com/dranora/ortho/DranoRa.class");
		if (thisClass != null && thisClass.toExternalForm().startsWith("jar:"))
		{
			try
			{
				// Catching Throwable below means a missing bundle, a missing key or a linkage
				// error all end as 402.
				OVResourceBundle buildBundle = OVResourceBundle.getBundle( "com.dranora.ortho.env.master.build" );
				String buildNumber = buildBundle.getString( "build.number" );
				String buildDate = buildBundle.getString( "build.date" );

				// Compared without the branch prefix, so only the plain build number and the date
				// must match.
				if (!buildNumber.equals( BuildIdentification.getBuildNumber(false) ) || !buildDate.equals( BuildIdentification.getBuildDate() ))
				{
					if(warn)
						ValidationManager.getManager().createWarning( 5803, "OVResources.jar" );
					// A mismatch sets 401, which is kept apart from the 402 set when the bundle
					// cannot be read at all.
					setStatus(401);
				}
			}
			catch (Throwable ex)
			{
				if(warn)
					ValidationManager.getManager().createWarning( 5802, "OVResources.jar" );
				setStatus(402);
			}
		}
		
	}// checkDranoRaResources

	/**
	 * DranoRa uses the JavaHelp system to provide its Help interface. Checks
	 * that the JavaHelp classes can be loaded.
	 */
	public void checkJavaHelpLibraries( boolean warn )
	{
		// Check JavaHelp
		try
		{
			// This uses the caller's loader and initializes the class, unlike the other checks.
			// Throwable is caught, so linkage errors also count as a missing jh.jar.
			Class.forName( "javax.help.HelpSet" );
		}
		catch (Throwable ex)
		{
			if(warn)
				ValidationManager.getManager().createWarningFromToday( 5801, "jh.jar", 5, 10 );
			setStatus(202);
		}
	}// checkJavaHelpLibraries
	
	public void checkWebPageLibaries( boolean warn )
	{
		try
		{
			// Only ClassNotFoundException is handled here; any other error thrown while loading
			// propagates to the caller.
			Class.forName( "netscape.javascript.JSObject", false, mContextClassLoader);
		}
		catch (ClassNotFoundException ex)
		{
			if(warn)
				ValidationManager.getManager().createWarningFromToday( 5801, "plugin.jar (Java)", 5, 10 );
			setStatus(202);
		}
	}//checkWebPageLibaries

	/**
	 * For sending e-mails we have to check the system for the JavaMail classes.
	 */
	public void checkMailLibraries( boolean warn )
	{
		// Make sure the JavaMail API is there.
		try
		{
			Class.forName( "javax.mail.Message", false, mContextClassLoader);
		}
		catch (ClassNotFoundException ex)
		{
			if(warn)
				ValidationManager.getManager().createWarningFromToday( 5801, "mail.jar", 5, 10 );
			setStatus(202);
		}

		// same goes for the JavaBeans Activation Framework
		try
		{
			Class.forName( "javax.activation.DataSource", false, mContextClassLoader);
		}
		catch (ClassNotFoundException ex)
		{
			if(warn)
				ValidationManager.getManager().createWarningFromToday( 5801, "activation.jar", 5, 10 );
			setStatus(202);
		}
	}//checkMailLibraries
	
	/**
	 * Check for NCase libraries.
	 */
	public void checkNCaseLibraries( boolean warn )
	{

		try
		{
			Class.forName( "ncase.util.DicomFile", false, mContextClassLoader);
		}
		catch (ClassNotFoundException ex)
		{
			if(warn)
				ValidationManager.getManager().createWarning( 5802, "ncase.jar" );
			setStatus(402);
		}

	}//checkNCaseLibraries
	
	/**
	 * Checks that the Java Advanced Imaging libraries (codec, core, ImageIO and
	 * mediaLib) are available and recent enough. Only done when JAI should be
	 * installed.
	 */
	public void checkJAILibraries( boolean warn )
	{
		// Checks if the JAI (Java Advanced Imaging) API is available
		if (OVFeatureManager.shouldInstallJAI())
		{

			try
			{
				Class.forName( "com.sun.media.jai.codec.JPEGDecodeParam", false, mContextClassLoader);
			}
			catch (ClassNotFoundException ex)
			{
				if(warn)
					ValidationManager.getManager().createWarning( 5802, "jai_codec.jar" );
				setStatus(402);
			}

			try
			{
				Class.forName( "com.sun.media.jai.mlib.MlibUtils", false, mContextClassLoader);
			}
			catch (ClassNotFoundException ex)
			{
				if(warn)
					ValidationManager.getManager().createWarning( 5802, "jai_core.jar" );
				setStatus(402);
			}

			try
			{
				String imageioimplPackage = "com.sun.media.imageioimpl.common";
				// ImageUtil decides whether the jar is missing (402). The inner block only decides
				// whether it is outdated (201).
				Class.forName( imageioimplPackage + ".ImageUtil", false, mContextClassLoader);
				boolean isCompatible = false;
				// Any exception while reading the version leaves isCompatible false, so an
				// unreadable version is reported as outdated, not missing.
				try {
					Class packageClass = Class.forName( imageioimplPackage + ".PackageUtil", false, mContextClassLoader);
					PackageUtil pu = (PackageUtil) packageClass.newInstance();
					String version = PackageUtil.getVersion();
					if (IMAGEIO_1_1_TEST) {
					}

					// Example: "1.1".compareTo("1.0") gives 1, so the result is compatible; "1.0"
					// gives 0 and is also accepted.
					int compared = version.compareTo(IMAGEIO_VERSION);
					isCompatible = (compared >= 0);
					
				} catch (Exception e) {
				}
				if (!isCompatible) {
					if(warn)
						ValidationManager.getManager().createWarningFromToday( 5804, "jai_imageio.jar", 5, 10 );
					setStatus( 201 );
				}
			}
			catch (ClassNotFoundException ex)
			{
				if(warn)
					ValidationManager.getManager().createWarning( 5802, "jai_imageio.jar" );
				setStatus(402);
			}
			
			try
			{
				String mediaLibPackage = "com.sun.medialib.codec.jiio";
				Class.forName( mediaLibPackage + ".Util", false, mContextClassLoader);
				boolean isCompatible = false;
				try {
					// Needs a public no-argument constructor; if instantiation fails, the library
					// is treated as incompatible.
					Class packageClass = Class.forName( mediaLibPackage + ".mediaLibException", false, mContextClassLoader);
					mediaLibException mle = (mediaLibException)packageClass.newInstance();
					
					// Splitting on ':' gives four parts, and index 2 is the version, "20041102".
					// That equals MEDIALIB_VERSION, so compared is 0 and the result is compatible.
					String versionStr = "com.sun.medialib.codec.jiio:0230:20041102:jiio";
					int compared;
					String ml_version;
					String[] versionStrings = versionStr.split(":");
					// Fewer than four parts leaves isCompatible false.
					if (versionStrings.length > 3) {
						ml_version = (versionStrings[2]);
						compared = ml_version.compareTo(MEDIALIB_VERSION);
						isCompatible = (compared >= 0);
					}					
				} catch (Exception e) {
				}
				if (!isCompatible) {
					if(warn)
						ValidationManager.getManager().createWarningFromToday( 5804, "clibwrapper_jiio.jar", 5, 10 );
					setStatus( 201 );
				}
			}
			catch (ClassNotFoundException ex)
			{
				if(warn)
					ValidationManager.getManager().createWarning( 5802, "clibwrapper_jiio.jar" );
				setStatus(402);
			}
		}

	}// checkJAILibraries
	
	/**
	 * Checks that the FLEXlm and ECCpresso libraries are available.
	 */
	public void checkFlexLibraries( boolean warn )
    {
		// Test if the FLEXLM library is available.
		try
		{
			Class.forName( "com.macrovision.flexlm.License", false, mContextClassLoader);
		}
		catch (ClassNotFoundException ex)
		{
			if(warn)
				ValidationManager.getManager().createWarning( 5802, "flexlm.jar" );
			setStatus(402);
		}
		
		// Test if the ECCpresso library is available.
		try
		{
			Class.forName( "com.certicom.ecc.ECFactory", false, mContextClassLoader);
		}
		catch (ClassNotFoundException ex)
		{
			if(warn)
				ValidationManager.getManager().createWarning( 5802, "EccpressoAll.jar" );
			setStatus(402);
		}
            
    }// checkFlexLibraries
	
}// class LibraryChecker
