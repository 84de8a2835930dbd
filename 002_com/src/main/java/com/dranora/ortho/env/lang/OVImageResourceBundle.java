package com.dranora.ortho.env.lang;

import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * Used to access Icons by their file locations
 */
public class OVImageResourceBundle {

   // -----------------------------------------------------------------------------
   //                                   C O N S TA N T S 
   // -----------------------------------------------------------------------------
   static final String RESOURCE_NOT_FOUND_EXCEPTION =
         "Icon Resource not found";

   // -----------------------------------------------------------------------------
   //                             I N S T A N C E       S E T T I N G S
   // -----------------------------------------------------------------------------

   /** ResourceBundle-style locator path */
   private String mBundleName;

   /** The ResourceBundle file contents */
   private OVResourceBundle mResBundle;

   // -----------------------------------------------------------------------------
   //                                         M E T H O D S
   // -----------------------------------------------------------------------------

   /**
    * Map the given ResourceBundle path to the object.
    *
    * @param   bundleName    The path of the ResourceBundle describing the icons files 
    *                        for use by this object
    *
    * @param   locale        The user locale determines which language-specific file will be used. If locale
    *                        is null, we'll use the LANGUAGE_PREFERENCE locale.
    *
    * @exception MissingResourceException if the ResourceBundle file cannot be found
    */
   public OVImageResourceBundle(String bundleName, Locale locale) {
      mBundleName = bundleName;
      // A null locale is passed on unchanged. OVResourceBundle then defers loading to first use,
      // so a missing bundle throws at the first lookup rather than here.
      mResBundle  = OVResourceBundle.getBundle(bundleName, locale);
   }

      
   /**
    * Map the given ResourceBundle path to the object.
    *
    * @param   bundlePath    The path of the ResourceBundle describing the locales for
    *                        which this object is responsible
    *
    * @exception MissingResourceException if the ResourceBundle file cannot be found
    */
   public static OVImageResourceBundle getBundle(String bundlePath) throws MissingResourceException {
      return getBundle(bundlePath, (Locale)null);
   }
   
   
   /**
    * Static method for creating an OVImageResourceBundle with a bundle path and
    * a Locale.
    *
    * @param   bundlePath    ResourceBundle path
    * @param   locale        locale to be used for initialising the resource bundle. If locale
    *                        is null, we'll use the LANGUAGE_PREFERENCE Locale.
    * @exception MissingResourceException if the ResourceBundle file cannot be found
    */
   public static OVImageResourceBundle getBundle(String bundlePath, Locale locale)
         throws MissingResourceException {
      return new OVImageResourceBundle(bundlePath, locale);
   }
 
   
   /**
    * The strict accessors throw MissingResourceException when the key or the icon file is missing,
    * instead of generating a placeholder.
    */
   public ImageIcon getIcon_strict(String path) throws MissingResourceException {
      return getIconHolder_strict(path).getIcon();
   }

   public Image getImage_strict(String path) throws MissingResourceException {
      return getIconHolder_strict(path).getIcon().getImage();
   }

   /**
    * Return the image specified by the given <code>key</code>, scaled to the
    * given dimension.
    *
    * <p>If the image is not found in this ResourceBundle, a dummy Image
    * showing the first character of the key will be returned.
    *
    * @param key the key of the image to be returned.
    * @param dimension the size of the image to be returned.
    *
    */
   public Image getImage(String key, Dimension dimension) {
      // The placeholder text is the key's first character. An empty key throws
      // StringIndexOutOfBoundsException and a null key throws NullPointerException.
      String text = key.substring(0, 1);
      return getImage(key, text, dimension);
   }

   /**
    * Return the image specified by the given <code>key</code>, scaled to the
    * given dimension.
    *
    * If the image is not found in this ResourceBundle, a dummy Image
    * with the given text will be returned.
    *
    * @param key the key of the image to be returned.
    * @param text The text to overlay on top of a generated image to be returned in case
    * the actual image is not present.
    * @param dimension the size of the image to be returned.
    *
    */
   public Image getImage(String key, String text, Dimension dimension) {
      return getIcon(key, text, dimension).getImage();
   }

   public ImageIcon getIcon(String key, int dimension) {
      String text = key.substring(0, 1);
      return getIcon(key, text, dimension);
   }

   /**
    * Square icon: the single dimension is used for both width and height.
    */
   public ImageIcon getIcon(String key, String text, int dimension) {
      return getIcon(key, text, new Dimension(dimension, dimension));
   }

   public ImageIcon getIcon(String key, String text, Dimension dimension) {
      return getIconHolder(key, text, dimension, OVHolderLoaderType.NOW).getIcon();
   }

   /**
    * The holder does the fallback. Because a size is given, it scales a found icon to that size,
    * and it draws a text placeholder when the icon is missing.
    */
   public OVIconHolder getIconHolder(String key, String text, Dimension dimension, OVHolderLoaderType holderType) {
      return new OVImageResourceIconHolder(mResBundle, key, text, dimension, holderType);
   }

   public OVIconHolder getIconHolder_strict(String key) throws MissingResourceException {
      return new OVImageResourceIconHolder(mResBundle, key);
   }

}
