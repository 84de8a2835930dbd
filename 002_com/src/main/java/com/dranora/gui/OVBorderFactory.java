/*
 * Static helpers that build Swing borders and thin line panels in the application's colour scheme,
 * mostly delegating to javax.swing.BorderFactory with colours from OVColorFactory. Default line
 * thickness is BORDER_SIZE, fixed once when the class loads. The line-panel helpers pin minimum,
 * maximum and preferred sizes so layouts cannot stretch them, and createVerticalLine sets a solid
 * strip beside a faint copy of the same colour. Colours are fetched on every call, so lighter
 * variants are derived afresh each time.
 */
package com.dranora.gui;

import com.pellarix.swing.border.DottedBorder;
import com.dranora.ortho.env.HDimension;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This class creates borders of various types.
 */
public abstract class OVBorderFactory {
    /**
     * Taken as the width of an HDimension built from 1 by 1; every default line thickness and
     * line-panel breadth uses it.
     */
    private final static int BORDER_SIZE =
            new HDimension(1, 1).width;

    /**
     * Every method is static; being abstract, the class cannot be instantiated directly, so this
     * constructor only serves subclasses.
     */
    public OVBorderFactory() {
    }

    public static Border createRaisedBevelBorder() {
        return BorderFactory.createBevelBorder(BevelBorder.RAISED);
    }

    public static Border createLoweredBevelBorder() {
        return BorderFactory.createBevelBorder(BevelBorder.LOWERED);
    }

    public static Border createEmptyBorder() {
        // Zero insets on all four sides, so the border takes up no space.
        return BorderFactory.createEmptyBorder(0, 0, 0, 0);
    }

    public static Border createEmptyBorder(int all) {
        return BorderFactory.createEmptyBorder(all, all, all, all);
    }

    public static Border createEmptyBorder(int top, int left, int bottom,
                                           int right) {
        return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border createLoweredEtchedBorder() {
        return BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    }

    public static Border createRaisedEtchedBorder() {
        return BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
    }

    public static Border createLineBorder() {
        // Thickness is always BORDER_SIZE here; the int or Color and int overloads let the caller
        // choose it.
        return BorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(),
                BORDER_SIZE);
    }

    public static Border createLineLighterBorder() {
        // getDranoRaLighterColor derives a new colour on each call by halving the standard
        // colour's saturation and moving its brightness halfway toward full.
        return BorderFactory.createLineBorder(OVColorFactory.getDranoRaLighterColor(),
                BORDER_SIZE);
    }

    public static Border createLineBorder(int thickness) {
        // Delegates to the two-argument overload with the standard colour.
        return createLineBorder(OVColorFactory.getDranoRaColor(), thickness);
    }

    public static Border createLineBorder(Color color, int thickness) {
        return BorderFactory.createLineBorder(color, thickness);
    }

    public static Border createForegroundLineBorder(int thickness) {
        return BorderFactory.createLineBorder(OVColorFactory.getForegroundColor(),
                thickness);
    }

    public static Border createLineHilightBorder() {
        // The highlight colour is OVColorFactory's selected colour, which defaults to red when the
        // UI manager has no DranoRa.selected entry.
        return BorderFactory.createLineBorder(OVColorFactory.getHilightColor(),
                BORDER_SIZE);
    }

    public static Border createBoxHilightBorder() {
        // Arguments run outer highlight, inner highlight, outer shadow, inner shadow; being
        // raised, the top and left edges get light grey then white and the bottom and right get
        // dark grey then white.
        return  BorderFactory.createBevelBorder(BevelBorder.RAISED,
                Color.LIGHT_GRAY ,
                Color.WHITE,
                Color.DARK_GRAY,
                Color.WHITE);
    }

    public static JPanel createHorizontalLine(int horizontalSize) {
        JPanel linedPanel = new JPanel();
        linedPanel.setBorder(OVBorderFactory.createLineBorder());
        // Equal minimum, maximum and preferred sizes pin the panel to horizontalSize by
        // BORDER_SIZE, so size-respecting layouts keep it a thin strip.
        linedPanel.setMaximumSize(new HDimension(horizontalSize, BORDER_SIZE));
        linedPanel.setMinimumSize(new HDimension(horizontalSize, BORDER_SIZE));
        linedPanel.setPreferredSize(new HDimension(horizontalSize, BORDER_SIZE));
        return linedPanel;
    }

    public static JPanel createVerticalLine(int verticalSize) {
        return createVerticalLine(verticalSize, OVColorFactory.getDranoRaColor());
    }

    public static JPanel createVerticalLine(int verticalSize,
                                            Color color) {
        JPanel linedPanel = new JPanel();
        // X_AXIS places the two strips side by side, bold one first, so the line is two
        // BORDER_SIZE strips wide.
        linedPanel.setLayout(new BoxLayout(linedPanel, BoxLayout.X_AXIS));
        // TRANSPARENT has alpha 0, so whatever lies behind shows through around the strips.
        linedPanel.setBackground(OVColorFactory.TRANSPARENT);
        JPanel boldLinePanel = new JPanel();
        boldLinePanel.setBorder(OVBorderFactory.createLineBorder(color, BORDER_SIZE));
        boldLinePanel.setMaximumSize(new HDimension(BORDER_SIZE, verticalSize));
        boldLinePanel.setMinimumSize(new HDimension(BORDER_SIZE, verticalSize));
        boldLinePanel.setPreferredSize(new HDimension(BORDER_SIZE, verticalSize));
        boldLinePanel.setBackground(OVColorFactory.TRANSPARENT);
        linedPanel.add(boldLinePanel);
        //A lighter line next to the bold line.
        color = new Color(color.getRed(), color.getGreen(), color.getBlue(), 50);
        JPanel highlightLinePanel = new JPanel();
        highlightLinePanel.setBorder(OVBorderFactory.createLineBorder(color, BORDER_SIZE));
        highlightLinePanel.setMaximumSize(new HDimension(BORDER_SIZE, verticalSize));
        highlightLinePanel.setMinimumSize(new HDimension(BORDER_SIZE, verticalSize));
        highlightLinePanel.setPreferredSize(new HDimension(BORDER_SIZE, verticalSize));
        highlightLinePanel.setBackground(OVColorFactory.TRANSPARENT);
        linedPanel.add(highlightLinePanel);
        return linedPanel;
    }

    public static Border createTitledBorder(String title) {
        // The frame is a one-pixel line in the standard colour, with the title left-justified at
        // the default position.
        return BorderFactory.createTitledBorder(createLineBorder(1),
                title,
                TitledBorder.LEFT,
                TitledBorder.DEFAULT_POSITION);
    }

    public static Border createTitledBorder(String title, Border border) {
        return BorderFactory.createTitledBorder(border,
                title,
                TitledBorder.LEFT,
                TitledBorder.DEFAULT_POSITION);
    }

    public static Border createTextInputBevelBorder() {
        // Same argument order as the raised highlight border; being lowered, the shadow colours
        // grey and black fall on the top and left edges.
        return BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                Color.LIGHT_GRAY,
                Color.WHITE,
                Color.GRAY,
                Color.BLACK);
    }

    /**
     * Matte borders are similar to line borders,
     * but by specifying the four sides you can create box lines.
     */
    public static Border createMatteBorder(int top,
                                           int left,
                                           int bottom,
                                           int right) {
        // Each side's width is its own argument, so zero drops a side: createMatteBorder(0, 0, 1,
        // 0) draws only a bottom line.
        return BorderFactory.createMatteBorder(top, left, bottom, right,
                OVColorFactory.getDranoRaColor());
    }

    /**
     * Matte borders are similar to line borders,
     * but by specifying the four sides you can create box lines.
     * This one is similar to the above but employs the lighter DranoRa color.
     */
    public static Border createMatteLighterBorder(int top,
                                           int left,
                                           int bottom,
                                           int right) {
        // The lighter colour is recomputed from the standard colour on every call.
        return BorderFactory.createMatteBorder(top, left, bottom, right,
                OVColorFactory.getDranoRaLighterColor());
    }

    public static Border createDottedBorder(float[] dashArray) {
        // All three dotted overloads pass their arguments unchanged to DottedBorder's matching
        // constructor.
        return new DottedBorder(dashArray);
    }

    public static Border createDottedBorder(float width,
                                            float[] dashArray) {
        return new DottedBorder(width, dashArray);
    }

    public static Border createDottedBorder(Color color,
                                            float width,
                                            float[] dashArray) {
        return new DottedBorder(color, width, dashArray);
    }
}
