package com.dranora.gui;

import com.dranora.ortho.feature.OVFeatureManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Retrieves the coloured (Black and Blue) and the white (just white)
 * DranoRa company logo. It checks the feature manager to see if the application has its own logo
 * which can be used instead of the DranoRaLogo.
 * 
 */
public abstract class DranoRaLogo {
	/**
	 * Folders where images can be found.
	 */
	private final static String PACKAGE_PATH =
			"/com/dranora/resources/images/";

	/**
	 * The default logo to fallback on if the application does not have a logo.
	 */
	private final static String DEFAULT_LOGO_NAME = "DranoRa";

	/**
	 * @return the White DranoRaLogo it knows about, otherwise if there was an error
	 *          loading a static DranoRa Logo from the classpath then a generated
	 *          white logo is returned.
	 */
	public final static ImageIcon getWhite() {
		ImageIcon aIcon = null;
		aIcon = loadFMWhiteLogo();
		if (aIcon == null) {
			aIcon = loadFMColouredLogo();
		}
		if (aIcon == null) {
			aIcon = loadDefaultWhiteLogo();
		}

		if (aIcon == null) {
			// No logo could be loaded, generate one instead
			aIcon = createLogoIcon(Color.WHITE, Color.WHITE);
		}
		return aIcon;
	}

	/**
	 * @return the Coloured DranoRaLogo it knows about, availability is as described
	 *         in the getWhite javadoc
	 */
	public final static ImageIcon getColoured() {
		ImageIcon aIcon = null;
		aIcon = loadFMColouredLogo();
		if (aIcon == null) {
			aIcon = loadDefaultColouredLogo();
		}

		if (aIcon == null) {
			// No logo could be loaded, generate one instead
			aIcon = createLogoIcon(Color.BLACK, OVColorFactory.getDranoRaColor());
		}
		return aIcon;
	}

	/**
	 * Generate the logo as a ImageIcon using the ortho fonts.
	 * 
	 * @param logoColorOne color of "Ortho" and the trade mark
	 * @param logoColorTwo color of "View", or of the product name
	 * @return image icon.
	 */
	private static ImageIcon createLogoIcon(Color logoColorOne, Color logoColorTwo) {
		// scale the image for the length of the product name
		String productName = OVFeatureManager.getProductName();
		int scaleFactor = 23;
		int width = scaleFactor * productName.length();
		if (productName.equals("DranoRa")) {
			// widen the image so "View" and the trade mark fit
			Graphics scratch = new BufferedImage(1, 1,
					BufferedImage.TYPE_INT_ARGB).createGraphics();
			Font bigFont = OVFontFactory.BIG_FONT.getFont().deriveFont(40F);
			width = Math.max(width, 110 + scratch.getFontMetrics(bigFont).stringWidth("View"));
			width = Math.max(width, 190 + scratch.getFontMetrics(bigFont.deriveFont(11F)).stringWidth("TM"));
			scratch.dispose();
		}

		BufferedImage logo = new BufferedImage(width, 115,
				BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = logo.createGraphics();
		Color oldColor = graphics.getColor();
		Font font = OVFontFactory.BIG_FONT.getFont();
		font = font.deriveFont(40F); // make the font size large
		graphics.setFont(font);

		if(productName.equals("DranoRa")) {
			// Draw "Ortho" in the first colour
			graphics.setColor(logoColorOne);
			graphics.drawString("Ortho", 10, 60);

			// Draw "View" in the second colour
			graphics.setColor(logoColorTwo);
			graphics.drawString("View", 110, 60);

			// Draw "TM" in the first colour
			graphics.setColor(logoColorOne);
			font = font.deriveFont(11F); // set the font small for trade mark
			graphics.setFont(font);
			graphics.drawString("TM", 190, 30);
		} else {
			graphics.setColor(logoColorTwo);
			graphics.drawString(productName, 10, 60);
		}

		graphics.setColor(oldColor);
		graphics.dispose();

		return new ImageIcon(logo);
	}

	/**
	 * Tries to load custom white logo from classpath dictated by the feature
	 * manager.
	 * 
	 * @return custom white logo, or null if loading fails
	 */
	private static ImageIcon loadFMWhiteLogo() {
		// Try to grab a white logo from FM
		String logoName = OVFeatureManager.getSplashName();
		return getIcon(PACKAGE_PATH + logoName + "White.png");
	}

	/**
	 * 
	 * @return white logo from the default DranoRaLogo node, or null if loading
	 *         fails
	 */
	private static ImageIcon loadDefaultWhiteLogo() {
		// Grab a white logo from the default DranoRaLogo node
		return getIcon(PACKAGE_PATH + DEFAULT_LOGO_NAME + "White.png");
	}

	/**
	 * Tries to load custom coloured logo from classpath dictated by the feature
	 * manager.
	 * 
	 * @return custom coloured logo, or null if loading fails
	 */
	private static ImageIcon loadFMColouredLogo() {
		// Try to grab a coloured logo from FM
		String logoName = OVFeatureManager.getSplashName();
		return getIcon(PACKAGE_PATH + logoName + "Coloured.png");
	}

	/**
	 * @return coloured logo from a default DranoRaLogo node, or null if loading
	 *         fails
	 */
	private static ImageIcon loadDefaultColouredLogo() {
		return getIcon(PACKAGE_PATH + DEFAULT_LOGO_NAME + "Coloured.png");
	}

	/**
	 * Allocates an ImageIcon from the specified classpath resource
	 * 
	 * @param iconLocation resource location of new icon
	 */
	private final static ImageIcon getIcon(String iconLocation) {
		ImageIcon aIcon = null;
		if (iconLocation != null) {
			URL aURL = DranoRaLogo.class.getResource(iconLocation);
			if (aURL != null) {
				aIcon = new ImageIcon(aURL);
			}
		}
		return aIcon;
	}
}
