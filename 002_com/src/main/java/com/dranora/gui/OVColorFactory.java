package com.dranora.gui;

import java.awt.Color;

/**
 * This class creates colors of various types.
 */
public abstract class OVColorFactory {
    private static final double BRIGHTNESS_FACTOR = .6;
    /**
     * Each color is read from OVUIManager once, when this class loads, so later changes under
     * these keys are not seen.
     */
    private static final Color BACKGROUND_COLOR =
            OVUIManager.getColor("DranoRa.background", Color.WHITE);
    private static final Color FOREGROUND_COLOR =
            OVUIManager.getColor("DranoRa.foreground", Color.BLACK);
    private static final Color TOOLTIP_BACKGROUND_COLOR =
            OVUIManager.getColor("DranoRa.Tooltip.background", Color.LIGHT_GRAY);
    private static final Color DRANORA_COLOR =
            OVUIManager.getColor("DranoRa.standard", new Color(0, 115, 174));
    private static final Color DRANORA_DARK_COLOR =
            OVUIManager.getColor("DranoRa.darker", new Color(0, 63, 95));
    private static final Color SELECTED_COLOR =
            OVUIManager.getColor("DranoRa.selected", new Color(200, 0, 0));
    private static final Color DISABLED_COLOR =
            OVUIManager.getColor("DranoRa.disabled", Color.LIGHT_GRAY);
    /**
     * A fully transparent color.
     */
    public static final Color TRANSPARENT = new Color(1, 1, 1, 0);


    /**
     * checkBrightness passes this buffer to getColorComponents, which refills it on every pass.
     * Despite the name, it holds RGB components from 0 to 1, not HSB.
     */
    private static float[] tHSBVals = new float[3];

    /**
     * DranoRa's basic background color.
     */
    public static Color getBackgroundColor() {
        return BACKGROUND_COLOR;
    }

    /**
     * DranoRa's background color but a bit lighter.
     */
    public static Color getBackgroundLighterColor() {
        return paler(BACKGROUND_COLOR);
    }

    /**
     * The tooltip background color, made much paler.
     */
    public static Color getTooltipBackgroundColor() {
        return paler(paler(paler(TOOLTIP_BACKGROUND_COLOR)));
    }

    /**
     * DranoRa's basic font color.
     */
    public static Color getForegroundColor() {
        return FOREGROUND_COLOR;
    }

    /**
     * DranoRa's another font color.
     */
    public static Color getForegroundLighterColor() {
        return paler(paler(FOREGROUND_COLOR));
    }

    /**
     * Basic font color for disabled components.
     */
    public static Color getDisabledColor() {
        return paler(paler(paler(FOREGROUND_COLOR)));
    }

    /**
     * The basic DranoRa color.
     */
    public static Color getDranoRaColor() {
        return DRANORA_COLOR;
    }

    /**
     * The basic DranoRa color, just a bit lighter.
     */
    public static Color getDranoRaLighterColor() {
        return paler(DRANORA_COLOR);
    }

    /**
     * The basic DranoRa color, just a bit darker.
     */
    public static Color getDranoRaDarkColor() {
        return DRANORA_DARK_COLOR;
    }

    public static Color getSelectionBackgroundColor() {
        return paler(DRANORA_COLOR);
    }

    public static Color getSelectionForegroundColor() {
        return BACKGROUND_COLOR;
    }

    /**
     * The color of highlights.
     */
    public static Color getHilightColor() {
        return SELECTED_COLOR;
    }

    /**
     * The color of highlights, but lighter.
     */
    public static Color getHilightLighterColor() {
        return paler(SELECTED_COLOR);
    }

    /**
     *  Color operations all return HSV values (Hue-Saturation-Value). The actual
     * operation involves boosting the lightness value of the color, making it
     * "Paler".
     */
    public static Color paler(Color c) {
        return paler(c, 1);
    }

    /**
     * Makes a color paler multiplier times.
     */
    public static Color paler(Color c, int multiplier) {
        Color returnColor = c;
        // Each pass halves saturation and moves brightness halfway to 1, so brightness 0.6 becomes
        // 0.8, then 0.9. White stays white and black turns mid gray. A multiplier of 0 or less
        // returns c unchanged, and any pass makes the result opaque.
        for(int i = 0; i<multiplier; i++) {
            float[] comp = Color.RGBtoHSB(returnColor.getRed(),
                    returnColor.getGreen(),
                    returnColor.getBlue(),
                    null);
            //These operations return Hue-Saturation-Value.
            comp[1] = comp[1] / 2;
            comp[2] = (comp[2] + 1) / 2;
            returnColor = new Color(Color.HSBtoRGB(comp[0], comp[1], comp[2]));
        }
        return returnColor;
    }

    /**
     * Makes a color darker once.
     */
    public static Color darker(Color c) {
        return darker(c, 1);
    }

    /**
     * Make a color darker multiple times.
     */
    public static Color darker(Color c, int multiplier) {
        Color returnColor = c;
        for(int i = 0; i<multiplier; i++) {
            returnColor = returnColor.darker();
        }
        return returnColor;
    }

    /**
     * Returns the hex value for a color in the format
     * "0xRRGGBB".
     */
    public static String getHexValue(Color color) {
        // getRGB includes alpha, so an opaque color gives eight hex digits and only the last six
        // are kept. Color.RED gives ffff0000, then 0xff0000.
        String rgbString = Integer.toHexString(color.getRGB());
        if (rgbString.length() > 6)
            rgbString = rgbString.substring(rgbString.length() - 6,
                    rgbString.length());
        return "0x" + rgbString;
    }

    /**
     * Gets a color and applies a specified opacity.
     */
    public static Color getAlphaVariationColor(Color color, float visibility) {
        float red = color.getRed()/255f;
        float green = color.getGreen()/255f;
        float blue = color.getBlue()/255f;
        // visibility must lie in 0 to 1, or the Color constructor throws IllegalArgumentException.
        // The input color's own alpha is dropped.
        return new Color(red, green, blue, visibility);
    }

    /**
     * Darkens a given color until its lowest RGB component is at most one
     * half, so that it stays visible on a light background.
     *
     * @param proposed The supplied Color
     * @return The new Color - same hue as that proposed
     */
    public static Color checkBrightness(Color proposed) {
        // Here brightness is 1 minus the lowest RGB component, so the loop darkens until that
        // component is at most 0.5. Each Color.darker scales components by 0.7, keeping the hue.
        // For (230, 240, 250), 230 becomes 161, then 112. Since 112 / 255 is about 0.44, it stops
        // after two darkenings.
        double brightness = 0.0;
        double lastBrightness = 0.0;

        // Iterate until brightness is sufficient
        while (brightness < 0.5) {

            // Get RGB components - consider the lowest of them
            final float[] hsv = proposed.getColorComponents(tHSBVals);
            float minimum = hsv[0];
            if (hsv[1] < minimum) {
                minimum = hsv[1];
            }
            if (hsv[2] < minimum) {
                minimum = hsv[2];
            }

            // Work out current brightness
            brightness = 1 - minimum;

            // Darken colour if not bright enough
            if (brightness < 0.5) {
                proposed = OVColorFactory.darker(proposed);
            }

            // Protection against infinite loop
            if (lastBrightness > 0.0
                    && brightness == lastBrightness) {
                // Setting 1.0 ends the loop and returns the last darkened color.
                brightness = 1.0;
            }
            lastBrightness = brightness;
        }
        return proposed;
    }
}
