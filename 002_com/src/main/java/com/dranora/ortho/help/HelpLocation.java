/*
 * Works out the root URL under which help pages and smart help are found. When the class loads,
 * one instance takes the root from PathSettings. If a text file in the user's home directory names
 * an existing directory on its first line, that directory takes precedence instead. initalise may
 * later replace the root with codeBase plus Help/, but only when no redirect is in effect. The
 * getters add a trailing slash if needed, then a fixed subfolder.
 */
package com.dranora.ortho.help;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.PathSettings;
import com.dranora.util.DebugUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class HelpLocation {
   private static final File HELP_LOCATION_DIRECTOR =
      new File(System.getProperty("user.home"),"HelpPath.TXT");

   /**
    * Created eagerly, so the redirect file is read once when the class initialises and later edits
    * to it are not seen.
    */
   private static HelpLocation mHelpLocation = new HelpLocation();

   private URL mHelpRoot = null;
   private boolean mUsingRedirectedLocation = false;

   HelpLocation() {
      setHelpLocation();
      }

   public static void initalise(URL codeBase) {
      // A working redirect always wins over the code base, and a null codeBase leaves the current
      // root unchanged.
      if (! mHelpLocation.mUsingRedirectedLocation && codeBase != null) {
         try {
            mHelpLocation.mHelpRoot = new URL( codeBase.toExternalForm() + "Help/");
            }
         catch (MalformedURLException ex) {
            DebugUtils.println(DranoRaDebugControl.HELP,
               "HelpLocation.initalise(" + codeBase.toExternalForm() + ") couldn't set helpRoot");
            }
         }
      }

   public static String getHelpPagesLocation() {
      return getHelpRoot() + "HelpPages/";
      }

   public static String getSmartHelpLocation() {
      return getHelpRoot() + "SmartHelp/";
      }

   private static String getHelpRoot() {
      // Throws NullPointerException if the root could not be turned into a URL, because mHelpRoot
      // then stays null.
      String path = mHelpLocation.mHelpRoot.toExternalForm();
      if (! path.endsWith("/")) {
         path = path + "/";
         }
      return path;
      }

   private void setHelpLocation() {
      File helpRoot = PathSettings.getHelpRoot();

      if (HELP_LOCATION_DIRECTOR.exists()) {
         File redirectedHelpLocation = null;
         try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(HELP_LOCATION_DIRECTOR));
            try {
                 // Only the first line is read; an empty file leaves no redirect.
                 String helpPath = bufferedReader.readLine();
                 if (helpPath != null) {
                    redirectedHelpLocation = new File(helpPath);
                    }
               }
            finally {
              if (bufferedReader != null) {
                try {
                  bufferedReader.close();
                }
                catch (IOException ex) {}
              }
            }
            
            // A redirect path that is missing or is not a directory is logged, and the
            // PathSettings root is kept.
            if (redirectedHelpLocation != null && redirectedHelpLocation.exists() && redirectedHelpLocation.isDirectory()) {
               helpRoot = redirectedHelpLocation;
               mUsingRedirectedLocation = true;
               }
            else {
               DebugUtils.println(DranoRaDebugControl.HELP, "Help Redirection failed because path is not a valid directory path:" + HELP_LOCATION_DIRECTOR.getAbsolutePath());
               }
            }
         catch (IOException ex) {
            Log.reportException("Help Redirection failed because:",ex);
            }
         }

      try {
        mHelpRoot = helpRoot.toURL();
      }
      catch (MalformedURLException ex) {}
      }
}
