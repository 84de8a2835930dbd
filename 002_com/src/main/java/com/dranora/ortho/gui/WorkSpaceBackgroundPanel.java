/*
 * Builds a workspace backdrop: a layered pane with a stretched, brand-tinted background image
 * under a transparent panel that holds the logo and the regulatory panel. The constructor renders
 * the background once into a 1000x1000 image, taken from the image bundle or drawn as a gradient,
 * and then recolours it with a tritone filter. A component listener then rescales that finished
 * image to the pane size each time the pane is shown or resized.
 */
package com.dranora.ortho.gui;

import com.pellarix.swing.images.filters.TritoneFilter;
import com.pellarix.swing.layout.SuperimposeLayout;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.DranoRaLogo;
import com.dranora.gui.stackablepanels.StackablePanel;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Regulatory;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.util.MissingResourceException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class WorkSpaceBackgroundPanel extends StackablePanel {

private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.ResImages");

private JLayeredPane mPanel = new JLayeredPane();
private JLabel mBackgroundLayer;
/**
 * Tinted 1000x1000 source image, built once; every resize scales from this copy, so repeated
 * resizes do not lose quality.
 */
private BufferedImage mBackgroundImage;

	public WorkSpaceBackgroundPanel() {
		mPanel.setBorder(OVBorderFactory.createEmptyBorder());
		mPanel.setLayout(new SuperimposeLayout());
	    
		// Create background layer
		mBackgroundLayer = new JLabel();
		mBackgroundLayer.setBorder(OVBorderFactory.createEmptyBorder());
		
		// Layer 10 is below the content panel's layer 100, so the JLayeredPane paints the
		// background behind the logo panel, while SuperimposeLayout lays both over the same area.
		mPanel.add(mBackgroundLayer, new Integer(10));
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());
		panel.setBorder(OVBorderFactory.createEmptyBorder());
		panel.setPreferredSize(new HDimension(500, 400));
        panel.add(getWorkspaceLogo(), BorderLayout.CENTER);
        panel.add(Regulatory.getPanel(), BorderLayout.SOUTH);
        
		panel.addMouseListener(Help.makeMouseListener(Regulatory.getHelpContext(), false));
		
		mPanel.add(panel, new Integer(100));
		
		setDisplayComponent(mPanel);
		
	    mBackgroundImage = new BufferedImage(1000, 1000, BufferedImage.TYPE_INT_ARGB); 
		Graphics2D g = mBackgroundImage.createGraphics();
		try {
			// If the image exists from the imagebundle then use it....
			Image image = mImgBundle.getImage_strict("background");
			// The bundled image is stretched to fill the full 1000x1000 square, whatever its own
			// size.
			g.drawImage(image, 0, 0, 1000, 1000, null);
		} catch(MissingResourceException mre) {
			// or make up a pretty background
			g.setPaint(new GradientPaint(0,0, Color.white, 0, 25, Color.darkGray));
			g.fillRect(0, 0, 1000, 25);
			g.setPaint(new GradientPaint(0,25, Color.darkGray, 0, 950, Color.darkGray));
			g.fillRect(0, 25, 1000, 950);
			g.setPaint(new GradientPaint(0,950, Color.darkGray, 0, 1000, Color.white));
			g.fillRect(0, 950, 1000, 1000);
		}
		g.dispose();
		
		// and then filter it so its matches with our predefined colours
	    TritoneFilter filter = new TritoneFilter();
	    // Shadows, midtones and highlights map to the brand colour made paler by 2, 3 and 4 steps,
	    // so the bundled image and the fallback end up in the same palette.
	    filter.setShadowColor(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2));
	    filter.setMidColor(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 3));
	    filter.setHighColor(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4));
	    mBackgroundImage = filter.filter(mBackgroundImage, null);
	    
	    // Add component listener so we can scale the background accordingly
		mPanel.addComponentListener(new ComponentListener() {

			/**
			 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
			 */
			public void componentHidden(ComponentEvent e) {
			}

			/**
			 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
			 */
			public void componentMoved(ComponentEvent e) {
			}

			/**
			 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
			 */
			public void componentResized(ComponentEvent e) {
				// Rescales the filtered image to the pane's current size and replaces the label's
				// icon each time.
				updateBackground(mPanel.getWidth(), mPanel.getHeight());
			}

			/**
			 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
			 */
			public void componentShown(ComponentEvent e) {
				updateBackground(mPanel.getWidth(), mPanel.getHeight());
			}
		});
	}
	
	@Override
	public boolean shouldDisplay() {
		return true;
	}
	
	public void updateBackground(int width, int height) {
		// A pane that has not been laid out yet reports 0 for a dimension; no icon is built then,
		// and the label keeps whatever icon it already had.
		if (width == 0 || height == 0) {
			return;
		}
		// The aspect ratio is not kept: an 800x600 pane stretches the 1000x1000 image to 800x600,
		// and SCALE_FAST favours speed over smoothness during live resizing.
		Image scaledImage = mBackgroundImage.getScaledInstance(width,height, Image.SCALE_FAST); 
		mBackgroundLayer.setIcon(new ImageIcon(scaledImage));
	}
	
	private JPanel getWorkspaceLogo() {
		JPanel cont = new JPanel();
		cont.setLayout(new BorderLayout());
		cont.setOpaque(false);
		
		JLabel logo = null;
	    
	    // Uses the coloured logo icon when one is available, otherwise a text label made of two
	    // bundle strings joined together.
	    Icon icon = DranoRaLogo.getColoured();
        if(icon != null) {
       		logo = new JLabel(icon); 
       		logo.setOpaque(false);
        }
        // Default return a label
        	
        if(logo == null) {
    		logo = new JLabel(mResBundle.getString("DranoRa") + mResBundle.getString("text_tm"));
        }
		
		cont.add(logo, BorderLayout.CENTER);
        	
        return cont;
	}

}
