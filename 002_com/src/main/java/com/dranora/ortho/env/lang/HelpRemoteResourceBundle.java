package com.dranora.ortho.env.lang;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

/**
 * File naming is name_lang_country.xxx, where lang and country fields
 * are replaced by the current Locale data.
 */
public class HelpRemoteResourceBundle extends RemoteResourceBundle {

   /**
    * Supplies help resources. The locale fallback order and the path probing come from
    * RemoteResourceBundle.getFile.
    */
   protected RemoteResource makeResource(String root) {
      return RemoteServices.makeHelpResource(root);
   }
}
