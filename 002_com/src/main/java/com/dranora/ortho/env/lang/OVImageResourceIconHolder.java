/*
 * Looks up an icon location under a bundle key, resolves it to a URL and a parent icon holder
 * through ResourceLoaderJAR, and builds the icon lazily on the first getIcon call. The
 * two-argument constructor is strict: a missing key or an unresolvable location is logged and
 * thrown as MissingResourceException. The sized constructor only logs these cases and leaves the
 * parent holder null, so getIcon draws a placeholder with the given text instead. When a size is
 * set, the result is scaled to it and cached.
 */
package com.dranora.ortho.env.lang;

import com.dranora.ortho.env.Log;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

/**
 * Icon holder for an icon located through an OVResourceBundle key. If a size is given
 * and the icon cannot be found, a generated placeholder icon showing the given text is used.
 */
final class OVImageResourceIconHolder
      implements OVIconHolder {
            
   /**
    * Cached result of getIcon; null until the first call.
    */
   private ImageIcon    mIcon;
   private OVIconHolder mParentHolder;
   private String       mText;
   private URL          mIconLocationURL;
   private Dimension    mSize;

   public OVImageResourceIconHolder(OVResourceBundle _resBundle, String _key) throws MissingResourceException {
      String iconLocation = _resBundle.getString(_key);
      if (iconLocation == null) {
         Log.reportError("OVImageResourceIconHolder()  Cannot find resource \"" + _key
               + "\" in ResourceBundle \"" + _resBundle.toString() + "\"");
         throw new MissingResourceException(OVImageResourceBundle.RESOURCE_NOT_FOUND_EXCEPTION, _key, _key);
      }
      mIconLocationURL = ResourceLoaderJAR.getResourceAsURL(iconLocation);
      if (mIconLocationURL == null) {
         Log.reportError("OVImageResourceIconHolder()  Cannot find icon \"" + iconLocation + "\"");
         throw new MissingResourceException(OVImageResourceBundle.RESOURCE_NOT_FOUND_EXCEPTION, iconLocation, iconLocation);
      } else {
         mParentHolder = ResourceLoaderJAR.getResourceAsIconHolder(iconLocation, OVHolderLoaderType.NOW);
      }
   }

   public OVImageResourceIconHolder(OVResourceBundle _resBundle, String _key, String _text, Dimension _size,
         OVHolderLoaderType _loadType) throws MissingResourceException {
      mText = _text;
      mSize = _size;

      String iconLocation = _resBundle.getString(_key);
      if (iconLocation == null) {
         Log.reportError("OVImageResourceIconHolder()  Cannot find resource \"" 
                        + _key + "\" in ResourceBundle \"" + _resBundle.toString() + "\"");
      } else {
         mIconLocationURL = ResourceLoaderJAR.getResourceAsURL(iconLocation);
         // A failed lookup is logged only when the bundle value differs from the key; in either
         // case the parent holder stays null and getIcon falls back.
         if (mIconLocationURL == null && _key != null && !_key.equals(iconLocation)) {
            Log.reportError("OVImageResourceIconHolder()  Cannot find icon \"" + iconLocation + "\"");
         } else if (mIconLocationURL != null) {
            mParentHolder = ResourceLoaderJAR.getResourceAsIconHolder(iconLocation, _loadType);
         }
      }
   }

	public ImageIcon getIcon() {
		if (mIcon == null) {
			if (mParentHolder != null) {
				mIcon = mParentHolder.getIcon();
			}
			// The placeholder needs a size, so with no size and no parent icon getIcon returns
			// null.
			if (mIcon == null && mSize != null) {
				mIcon = generateDefaultIcon(mText, mSize);
			}
			if (mSize != null) {
				// Runs for a generated placeholder too, and it is safe because at this point mIcon
				// has been set whenever mSize is non-null.
				mIcon = new ImageIcon(mIcon.getImage().getScaledInstance(mSize.width, mSize.height, Image.SCALE_FAST));
			}

		}
		return mIcon;
	}


   private ImageIcon generateDefaultIcon(String text, Dimension thumbSize) {
      BufferedImage thumbnail = new BufferedImage(thumbSize.width, thumbSize.height,
                                BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = thumbnail.createGraphics();
      g2d.setColor(Color.WHITE);
      // The fill and the outline both start at 1, so row 0 and column 0 stay transparent in the
      // ARGB image.
      g2d.fillRect(1, 1, thumbSize.width - 2, thumbSize.height - 2);
      g2d.setColor(Color.BLACK);
      g2d.drawRect(1, 1, thumbSize.width - 2, thumbSize.height - 2);
      // The font size and text position follow the width and height: a 32x32 icon gets a 28pt
      // font, with the text drawn at x = 32/5 = 6 and baseline y = 32 - 6 = 26.
      g2d.setFont(g2d.getFont().deriveFont((float) (thumbSize.width - 4)));
      int x = thumbSize.width/5;
      int y = thumbSize.height - thumbSize.height/5;
      g2d.drawString(text, x, y);
      g2d.dispose();
      return new ImageIcon(thumbnail);
   }


}
