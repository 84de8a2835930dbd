package com.dranora.util;

import com.pellarix.os.OSFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

/**
 * Helper class to open a URL in the web browser.
 */


public class WebBrowser {
    
    /**
     * This is the mark-of-the-web comment, which lets Internet Explorer treat the local file as
     * internet content. 0013 is the length of "about:internet".
     */
    private static final String XP2_HEADER = "<!-- saved from url=(0013)about:internet -->";
    private static final String HEADER =   "<html><head><title>...</title>"
                                         + "<SCRIPT LANGUAGE=\"JavaScript\">";
    private static final String REDIRECT = "document.URL = ";
    private static final String FOOTER = "</script></head><BODY></body></html>";

    // language resource bundle
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
        "com.dranora.util.ResBundle");
    
    /**
   * Writes a temporary html document which redirects to the passed url
   * and launches it.
   * Note: Windows uses default browser
   * @param url to launch
   * @throws exception
   */  
  public static void openURL(String redirectURL) throws Exception {
    String title = "redirect.html";
    int attempts = 10;                
    boolean uniqueFile = true;
    File temporaryFile = FileManagement.createTemporaryFile(title, attempts, uniqueFile);    
    // A null temporary file means none could be created. The user then gets an error dialog and no
    // browser is started.
    if (temporaryFile != null) {      
      PrintStream ps = null;
      FileOutputStream fos = null;
      
      
      // add a protocol if missing; reject a bare protocol
      if (redirectURL.startsWith("http://") || redirectURL.startsWith("https://")) {
        if (redirectURL.equals("http://") || redirectURL.equals("https://")) {
          throw new IOException();
        }  
      }
      else {         
         redirectURL = "http://" + redirectURL;        
      }
      // create url to get rid of any potential %5C (backslash) problems
      URL url = new URL(redirectURL);
      String untranslated = url.toExternalForm();
      // translate (double up the backslash for html/javascript)
      StringBuilder translatedSB = new StringBuilder();
      // Backslashes are doubled so the JavaScript string literal keeps them. Example: a\b is
      // written as a\\b.
      for (int i=0; i < untranslated.length(); i++) {
        String character = untranslated.substring(i, i + 1);
        if (character.equals("\\")) {
          character = "\\\\";
        }
        translatedSB.append(character);
      }

      try {

        fos = new FileOutputStream(temporaryFile, true);
        ps = new PrintStream(fos, true);    
        ps.println(XP2_HEADER);
    
        ps.println(HEADER);
        ps.println(REDIRECT + "\"" + translatedSB.toString() + "\";");
        ps.println(FOOTER);
      } 
      finally {
        try {
          if (ps != null) {
            ps.close();
          }
        } 
        catch (Exception ex) {/*ignore*/}
        try {
          if (fos != null) {
            fos.close();
          }
        } 
        catch (Exception ex) {/*ignore*/}
      }
        
      // This launches only after both streams are closed, so the page is complete on disk.
      OSFactory.getCurrentOS().runCommand(temporaryFile.toString(), false);      
              
    } 
    else {
        OVDialogFactory.showMessage(
            mResBundle.getString("WebBrowser_LaunchError"),
            OVDialogType.ERROR);
    }
  }     
}
