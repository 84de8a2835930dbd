package com.dranora.gui;

import com.dranora.ortho.figure.OVDisplay;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Extends JLabel to support multi-line strings. Whenever creating an OVLabel or setting its
 * text, multi-line text is converted to an HTML display string.
 */
public class OVLabel extends JLabel
{
    /**
     * Text passes through the same multi-line conversion in every constructor that takes text.
     */
    public OVLabel(String text, Icon icon, int horizontalAlignment)
    {
        super(OVDisplay.convertToHTMLIfMultiLine(text), icon, horizontalAlignment);
    }

    public OVLabel(String text, int horizontalAlignment)
    {
        super(OVDisplay.convertToHTMLIfMultiLine(text), horizontalAlignment);
    }

    public OVLabel(String text)
    {
        super(OVDisplay.convertToHTMLIfMultiLine(text));
    }

    public OVLabel(Icon image, int horizontalAlignment)
    {
        super(image, horizontalAlignment);
    }

    public OVLabel(Icon image)
    {
        super(image);
    }

    public OVLabel()
    {
    }

    /**
     * Overridden so text set after construction is converted the same way as text given to the
     * constructors.
     */
    public void setText(String text)
    {
        super.setText(OVDisplay.convertToHTMLIfMultiLine(text));
    }
}
