/*
 * Writes a JNLP descriptor to a temporary file that launches the application in DICOM-sender mode
 * from the given codebase, then has the operating system open it. The jars, extensions, main class
 * and arguments in the descriptor come from the codebase URL, the product species and sender
 * memory settings of the feature manager, and the caller's extra arguments, which follow
 * -DICOMSENDER in order. When autoLaunch is set, the file is then moved into the folder the OS
 * layer reports as its auto-run folder. Otherwise, or when the move fails, the file is marked for
 * deletion at JVM exit. A missing temporary file, a missing folder and OS errors are logged rather
 * than thrown.
 */
package com.dranora.dicomservices.pukkaj;

import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSException;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.FileManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;

class JNLPSenderLaunch
{
	public static void launchJNLP(boolean autoLaunch, URL codebaseURL, String[] args) throws Exception
	{
		// When no temporary file can be made, nothing is written or launched and the failure is
		// only logged.
		File tempfile = FileManagement.createTemporaryFile("redirect.jnlp", 10, true);

		if (tempfile != null)
		{
			String codebase = codebaseURL.toExternalForm();
			
			FileOutputStream fos = null;
			PrintStream pWriter = null;

			try
			{
				fos = new FileOutputStream(tempfile, true);
				// The stream is opened in append mode, and autoflush pushes each println out to
				// the file.
				pWriter = new PrintStream(fos, true);

				// write launch code to file
				pWriter.println(" <?xml version=\"1.0\" encoding=\"utf-8\"?>");
				pWriter.println(" <!-- JNLP File for DranoRa Application -->");
				// The embedded newline puts the spec attribute on its own line, which XML allows
				// inside a start tag; main-class is split the same way below.
				pWriter.println(" <jnlp \nspec=\"1.0+\"");
				pWriter.println("\t codebase=\"" + codebase + "\">");
				pWriter.println("   <information>");
				pWriter.println("     <title>DranoRa</title>");
				pWriter.println("     <vendor>Example Vendor Ltd</vendor>");
				pWriter.println("     <homepage href=\"http://www.vendor.example\"/>");
				pWriter.println("     <description kind=\"short\">DranoRa</description>");
				pWriter.println("     <description>DranoRa - Orthopaedic Planning Solution</description>");
				pWriter.println("     <icon href=\"" + codebase + "HtmlFiles/icon.jpg\"/>");
				pWriter.println("     <offline-allowed/>");
				pWriter.println("   </information>");
				pWriter.println("   <security>");
				pWriter.println("     <all-permissions/>");
				pWriter.println("   </security>");
				pWriter.println("   <resources>");
				// The JVM heap limit, in megabytes, comes from the sender memory setting of the
				// feature manager.
				pWriter.println("     <j2se version=\"1.4+\" max-heap-size=\"" + OVFeatureManager.getDicomSenderMemory() + "M\" href=\"http://java.sun.com/products/autodl/j2se\"/>");
				pWriter.println("      <jar href=\"" + codebase + "/OVWebstart.jar\"/> ");
				// Animal-species products add an extra jar here and use a different main class
				// below; both checks read the same setting.
				if (OVFeatureManager.getProductSpecies() == Species.ANIMAL)
				{
					pWriter.println("     <jar href=\"Parent/DranoRa.jar\"/>");
				}
				pWriter.println("      <jar href=\"" + codebase + "/Lib/Patch/OVPatch.jar\" />");
				pWriter.println("      <extension name=\"DranoRa\"   \thref=\"" + codebase + "/JNLP_DranoRaLibraries.jnlp\"/> ");
				pWriter.println("      <extension name=\"PukkaJ\" \t\t\thref=\"" + codebase + "/JNLP_PukkaJ.jnlp\"/> ");
				pWriter.println("      <extension name=\"Sun\"         \thref=\"" + codebase + "/JNLP_Sun.jnlp\"/> ");
				pWriter.println("   </resources>");
				if (OVFeatureManager.getProductSpecies() == Species.ANIMAL)
				{
					pWriter.println("   <application-desc\nmain-class=\"com.dranora.orthovet.DranoRaVET\" >");
				}
				else
				{
					pWriter.println("   <application-desc\nmain-class=\"com.dranora.ortho.DranoRaWebstart\" >");
				}
				
				pWriter.println("     <argument>-CONFIGFOLDER</argument>");
				pWriter.println("     <argument>" + codebase + "Config</argument>");
				pWriter.println("     <argument>-CODEBASE</argument>");
				pWriter.println("     <argument>" + codebase + "</argument>");
				pWriter.println("     <argument>-DICOMSENDER</argument>");

				// Each caller argument becomes its own argument element after -DICOMSENDER, in
				// array order and written as given.
				for (int i =0; i < args.length; i++)
				{
					pWriter.println("     <argument>" + args[i] + "</argument>");
				}
				pWriter.println("   </application-desc>");
				pWriter.println(" </jnlp>");
			}
			finally
			{
				// Both streams are closed even if writing throws; closing the PrintStream already
				// closes the file stream, so the second close has no further effect.
				try
				{
					if (pWriter != null)
					{
						pWriter.close();
					}
				}
				catch (Exception ex)
				{
				}

				try
				{
					if (fos != null)
					{
						fos.close();
					}
				}
				catch (Exception ex)
				{
				}
			}
			
			try
			{
				// execute file
				OSFactory.getCurrentOS().runCommand("\"" + tempfile.toString() + "\"", true);

				if (autoLaunch)
				{
					File startupFolder = null;
					try
					{
						// A failure to look up the folder is handled the same as having no folder.
						startupFolder = OSFactory.getCurrentOS().getAutoRunFolder();
					}
					catch (OSException ex)
					{
					}
					
					if (startupFolder != null)
					{
						File installFile = new File(startupFolder, "DranoRaSender.jnlp");
						Log.getUsageLog().println("Auto Installing Dicom Sender into" + installFile.getPath());
						// If the move fails, the file stays where it is and is deleted at JVM
						// exit.
						if (!tempfile.renameTo(installFile))
						{
							Log.reportError("Failed to install sender into startup folder " + installFile.getPath());
							tempfile.deleteOnExit();
						}
					}
					else
					{
						Log.reportError("Failed to find startup folder for autoLaunch of sender");
						tempfile.deleteOnExit();
					}
				}
				else
				{
					tempfile.deleteOnExit();
				}
			}
			catch (OSException ex)
			{
				// An OSException from opening the file is logged, and both the move and the
				// deletion marking are skipped.
				Log.reportException("Failed to setup autoLaunch of sender", ex);
			}
		}
		else
		{
			Log.reportError("Failed to setup autoLaunch of sender: Temporary File not created.");
		}
	}
}
