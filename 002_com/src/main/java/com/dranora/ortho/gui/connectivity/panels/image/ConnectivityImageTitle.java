/*
 * A label that keeps its full title and, on each paint, shows a copy shortened in the middle with
 * "..." so that it fits its width minus the 4-pixel border on each side. clipStringIfNecessary is
 * static and usable with any component and font metrics.
 */
package com.dranora.ortho.gui.connectivity.panels.image;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ConnectivityImageTitle extends JLabel {

    public ConnectivityImageTitle(String title) {
        mTitle = title;
        this.setText(mTitle);
        this.setFont(DEFAULT_FONT);
        setOpaque(false);
        setFocusable(false);

        setBorder(OVBorderFactory.createEmptyBorder(0, BORDER, 0, BORDER));

    }

    @Override
    public void paint(Graphics g) {
        FontMetrics fontMetrics = g.getFontMetrics();
        // The text is reclipped on every paint, so it follows width changes; the available width
        // subtracts both side borders.
        this.setText(clipStringIfNecessary(this, fontMetrics, mTitle, this.getWidth() - (2 * BORDER)));
        super.paint(g);
    }

    /**
     * Returns "" for null or empty input and the string unchanged if it fits. Otherwise the width
     * of "..." is counted first, then characters are added alternately from the left and right
     * ends until the next one would overflow. Example with 10-pixel characters, "ABCDEFG" and 45
     * available: the running width goes 10, 20 (A), 30 (G), 40 (B), 50 (F, stop), giving "AB...G".
     */
    public static String clipStringIfNecessary(JComponent c, FontMetrics fm, String string, int availTextWidth) {
        String rtnString = "";

        if ((string != null) && (string.length() > 0)) {

            rtnString = string;

            Rectangle2D stringBounds = fm.getStringBounds(string, c.getGraphics());
            int textWidth = stringBounds.getBounds().width;

            if (textWidth > availTextWidth) {
                Rectangle2D clipBounds = fm.getStringBounds(CLIP_STRING, c.getGraphics());
                int width = clipBounds.getBounds().width;
                String leftString = "";
                String rightString = "";
                int leftPosition = 0;
                int rightPosition = string.length() - 1;
                char leftChar = 0;
                char rightChar = 0;

                // take characters alternately from both ends until the space is used up
                while (leftPosition < rightPosition) {
                    leftChar = string.charAt(leftPosition);
                    width += fm.charWidth(leftChar);
                    if (width > availTextWidth) {
                        break;
                    }
                    leftString += leftChar;
                    leftPosition++;

                    rightChar = string.charAt(rightPosition);
                    width += fm.charWidth(rightChar);
                    if (width > availTextWidth) {
                        break;
                    }
                    rightString = rightChar + rightString;
                    rightPosition--;
                }

                rtnString = leftString + CLIP_STRING + rightString;
            }
        }
        return rtnString;
    }

    private static final Font DEFAULT_FONT = OVFontFactory.MEDIUM_FONT.getFont();
    private static final String CLIP_STRING = "...";
    private static final int BORDER = 4;

    private String mTitle;

}
