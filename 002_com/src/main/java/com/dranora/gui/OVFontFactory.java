package com.dranora.gui;

import com.dranora.feature.FeatureManager;
import com.dranora.ortho.env.HDimension;

import java.awt.Font;
import java.awt.Graphics;

    /**
     * The {@code OVFontFactory} class sets the fonts to be used throughout the application.
     */
public class OVFontFactory {
    protected static final int NORMAL_FONT_TYPE = 0;
    protected static final int INTERNATIONAL_FONT_TYPE = 1;
    protected static final int DEMO_FONT_TYPE = 2;
    /**
     * Each font comes from OVUIManager under its key, with the given default otherwise. Derived
     * fonts read FONT_SMALL, FONT_STANDARD, FONT_MEDIUM and FONT_BIG, so those must stay declared
     * first, and the factory constants further down must follow all of them.
     */
    private static final Font FONT_SMALL = OVUIManager.getFont("DranoRa.Small.font", new Font("Arial", Font.PLAIN, 11));
    private static final Font FONT_RULER = OVUIManager.getFont("DranoRa.Ruler.font", new Font(FONT_SMALL.getFamily(), Font.PLAIN, 10));
    private static final Font FONT_STANDARD = OVUIManager.getFont("DranoRa.Standard.font", new Font("Arial", Font.PLAIN, 12));
    private static final Font FONT_TOOLTIP = OVUIManager.getFont("DranoRa.Tooltip.font", FONT_STANDARD);
    private static final Font FONT_TYPELIST = OVUIManager.getFont("DranoRa.Typelist.font", FONT_STANDARD);
    private static final Font FONT_MEDIUM = OVUIManager.getFont("DranoRa.Medium.font", new Font("Arial", Font.PLAIN, 13));
    private static final Font FONT_DISCLAIMER = OVUIManager.getFont("DranoRa.Disclaimer.font", new Font(FONT_MEDIUM.getFamily(), Font.PLAIN, 13));
    private static final Font FONT_WARNING = OVUIManager.getFont("DranoRa.Warning.font", new Font(FONT_MEDIUM.getFamily(), Font.PLAIN, 13));
    private static final Font FONT_BIG = OVUIManager.getFont("DranoRa.Big.font", new Font("Arial", Font.PLAIN, 15));
    private static final Font FONT_PANELHEADER = OVUIManager.getFont("DranoRa.PanelHeader.font", new Font(FONT_BIG.getFamily(), Font.PLAIN, 16));
    private static final Font FONT_XRAYMARKER = OVUIManager.getFont("DranoRa.XrayMarker.font", new Font(FONT_BIG.getFamily(), Font.PLAIN, 24));
    private static final Font FONT_CLINICALUSE = OVUIManager.getFont("DranoRa.ClinicalUse.font", new Font(FONT_BIG.getFamily(), Font.PLAIN, 16));
    private static final Font FONT_INTERNATIONAL = OVUIManager.getFont("DranoRa.International.font", new Font("SansSerif", Font.PLAIN, 9));
    private static final Font FONT_DEMO = OVUIManager.getFont("DranoRa.Demo.font", new Font("Serif", Font.BOLD, 14));

    /**
     * Font used for all menu bar items and tree items
     */
    public static final OVFontFactory SMALL_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_SMALL);
    public static final OVFontFactory SMALL_BOLD_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_SMALL, Font.BOLD);
    public static final OVFontFactory SMALL_ITALIC_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_SMALL, Font.ITALIC);

    /**
     * Font used for dialog boxes
     */
    public static final OVFontFactory STANDARD_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_STANDARD);
    public static final OVFontFactory STANDARD_BOLD_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_STANDARD, Font.BOLD);
    public static final OVFontFactory STANDARD_ITALIC_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_STANDARD, Font.ITALIC);

    /**
     * Font used for combo boxes and empty contour table
     */
    public static final OVFontFactory MEDIUM_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_MEDIUM);
    public static final OVFontFactory MEDIUM_BOLD_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_MEDIUM, Font.BOLD);

    /**
     * Big font
     */
    public static final OVFontFactory BIG_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_BIG);
    public static final OVFontFactory BIG_BOLD_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_BIG, Font.BOLD);

    /**
     * Font for rulers in dialog boxes with arrow keys
     */
    public static final OVFontFactory RULER_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_RULER);

    /**
     * Font for warnings on dialog boxes ('Component not found')
     */
    public static final OVFontFactory WARNING_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_WARNING);

    /**
     * Font for the disclaimer
     */
    public static final OVFontFactory DISCLAIMER_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_DISCLAIMER);

    /**
     * Font for sentences in demo
     */
    public static final OVFontFactory DEMO_FONT = new OVFontFactory(DEMO_FONT_TYPE, FONT_DEMO);

    /**
     * Font for panel header on dialog boxes
     */
    public static final OVFontFactory PANELHEADER_FONT = new OVFontFactory(NORMAL_FONT_TYPE,
            FONT_PANELHEADER);

    /**
     * Font of xray markers
     */
    public static final OVFontFactory XRAY_MARKER_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_XRAYMARKER);

    /**
     * Font of clinical use warning strings found in diagnosis validation panel
     */
    public static final OVFontFactory CLINICAL_USE_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_CLINICALUSE);

    /**
     * Font of typelist
     */
    public static final OVFontFactory TYPELIST_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_TYPELIST);

    /**
     * Font of tooltips
     */
    public static final OVFontFactory TOOLTIP_FONT = new OVFontFactory(NORMAL_FONT_TYPE, FONT_TOOLTIP);

    /**
     * Holds a font description and builds the Font lazily. The size is scaled through
     * HDimension.size and the family may be replaced by the FeatureManager's family.
     */
    private boolean m_featureManagerUsed;
    private boolean m_i18nFeatureManagerUsed;
    private int m_fontType;
    private int m_fontStyle;
    private int m_fontSize;
    private String m_defaultBaseFontFamily;
    private Font m_font;
    private Font m_internationalFont;

    /**
     * Creates OVFontFactory object. Font Style is taken from the
     * specified font object.
     */
    protected OVFontFactory(int fontType, Font font) {
        this(fontType, font, font.getStyle());
    }

    /**
     * Creates OVFontFactory object.
     */
    public OVFontFactory(int fontType, Font font, int fontstyle) {
        this(fontType, font, fontstyle, font.getSize());
    }

    /**
     * Creates OVFontFactory object.
     */
    public OVFontFactory(int fontType, Font font, int fontstyle, int fontsize) {
        setFontType(fontType);
        setDefaultFontFamily(font.getFamily());
        setFontStyle(fontstyle);
        setFontSize(fontsize);
    }


    /**
     * Returns true if the font can display the whole string.
     */
    public boolean canDisplayString(String stringToDisplay) {
        Font font = getFont();
        boolean canDisplay = true;

        // canDisplayUpTo returns -1 when every character can be shown, otherwise the index of the
        // first one that cannot. A null or empty string therefore counts as displayable.
        if (stringToDisplay != null && font.canDisplayUpTo(stringToDisplay) >= 0) {
            canDisplay = false;
        }

        return canDisplay;
    }

    /**
     * given a string, returns the font that can be used to display that string.
     * @param stringToDisplay String that will be dislayed.
     * @return Font The font that can be used to display the string properly. Most
     * likely either be the FEATURE font or the internationalFont.
     */
    public Font getAppropriateFont(String stringToDisplay) {
        Font appropriateFont = getFont();
        if (stringToDisplay != null &&
                (appropriateFont.canDisplayUpTo(stringToDisplay) >= 0))
            appropriateFont = getI18NFont();
        return appropriateFont;
    }

    public Font getFont(final Graphics g) {
        Font f = g.getFont();
        // The family comes from the Graphics' current font, and only style and scaled size come
        // from this factory. The cache and FeatureManager are bypassed.
        return f.deriveFont(m_fontStyle, HDimension.size(m_fontSize));
    }

    public Font getFont() {
        // The family is resolved before the cache check so the first successful FeatureManager
        // lookup clears m_font. The font is then rebuilt with that family.
        String fontFamily = getFontFamily(m_fontType, m_defaultBaseFontFamily);
        if (m_font == null) {
            m_font = new Font(fontFamily, m_fontStyle, HDimension.size(m_fontSize));
        }
        return m_font;
    }

    public Font getI18NFont() {
        String fontFamily = getFontFamily(INTERNATIONAL_FONT_TYPE, FONT_INTERNATIONAL.getFamily());
        if (m_internationalFont == null) {
            m_internationalFont = new Font(fontFamily, m_fontStyle, HDimension.size(m_fontSize));
        }
        return m_internationalFont;
    }

    @Override
    public String toString() {
        String retVal = null;
        // The unscaled size is used, e.g. Arial, bold, size 12 gives "Arial-1-12".
        retVal = getFont().getFamily() + "-" + m_fontStyle + "-" + m_fontSize;
        return retVal;
    }

    private String getFontFamily(int fontType, String defaultFontFamily) {
        String fontFamily = defaultFontFamily;
        // FeatureManager is queried, separately for the international family and the other one,
        // until the first call that does not throw. After that, the passed default family is returned.
        boolean international = fontType == INTERNATIONAL_FONT_TYPE;
        if (international ? !m_i18nFeatureManagerUsed : !m_featureManagerUsed) {
            try {
                if (international) m_i18nFeatureManagerUsed = true; else m_featureManagerUsed = true;
                switch (fontType) {
                    case NORMAL_FONT_TYPE:
                        fontFamily = FeatureManager.getDefaultFont();
                        break;
                    case INTERNATIONAL_FONT_TYPE:
                        fontFamily = FeatureManager.getInternationalFont();
                        break;
                    case DEMO_FONT_TYPE:
                        fontFamily = FeatureManager.getDemoFont();
                        break;
                    default:
                        break;
                }
                // Clears the font cached with the default family so it is rebuilt, and reapplies
                // UI defaults.
                if (international) m_internationalFont = null; else m_font = null;
                OVUIManager.setFontDefaults();
            } catch (NullPointerException nexp) {
                // feature manager not available yet, try again on the next call
                if (international) m_i18nFeatureManagerUsed = false; else m_featureManagerUsed = false;
            }
        }
        return fontFamily;
    }

    private void setFontType(int type) {
        m_fontType = type;
    }

    private void setFontSize(int size) {
        m_fontSize = size;
    }

    private void setDefaultFontFamily(String defaultBaseFontFamily) {
        m_defaultBaseFontFamily = defaultBaseFontFamily;
    }

    private void setFontStyle(int style) {
        m_fontStyle = style;
    }
}
