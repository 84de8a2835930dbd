/*
 * Builds XML readers whose XML and DTD are remote resources named by keys in a shared resource
 * bundle, with the DTD resolved through a ResourceDTDEntityResolver.
 */
package com.dranora.ortho.help;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.XMLReader;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class HelpXMLReader
    extends XMLReader {

  /**
   * A key absent from this bundle makes getObject throw MissingResourceException. A value that is
   * not a RemoteResource fails the cast with ClassCastException.
   */
  private static final ResourceBundle mFileBundle = ResourceBundle.getBundle("com.dranora.ortho.env.lang.HelpRemoteResourceBundle");

  public HelpXMLReader(String dtdFilepath, String xmlFilepath)
      throws MissingResourceException {
    super(new ResourceDTDEntityResolver( (RemoteResource) mFileBundle.getObject(dtdFilepath)),
          (RemoteResource) mFileBundle.getObject(xmlFilepath));
  }

  public HelpXMLReader(String dtdFilepath, RemoteResource xmlResource)
      throws MissingResourceException {
    super(new ResourceDTDEntityResolver( (RemoteResource) mFileBundle.getObject(dtdFilepath)), xmlResource);
  }
}
