/*
 * Defines the selector's two tabs, each with a display name read once from the resource bundle.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.dranora.ortho.env.lang.OVResourceBundle;

enum ProsthesisSelectorTabTypes
{
  FAVORITE,
  ALL;
  
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.selector.ResBundle");
  
  private static final String FAVORITE_NAME = mResBundle.getString("tab_favorite");
  private static final String ALL_NAME = mResBundle.getString("tab_all");

  /**
   * Maps each constant to its bundled name; the empty default is reached only by constants that
   * have no case.
   */
  public String getName()
  {
    String name = "";
    
    switch (this)
    {
      case FAVORITE:
        name = FAVORITE_NAME;
        break;
      case ALL:
        name = ALL_NAME;
        break;
      default:
        break;
    }
    
    return name;
  }
}
