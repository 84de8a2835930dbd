/*
 * Abstract base for the content panels shown inside the splash window. Subclasses build their
 * widgets in addComponents, with the helpers for logo, title and description. retranslateGUI
 * reloads the two shared bundles for the current language, clears the panel and calls
 * addComponents again. The bundles are static, so all splash panels share one locale, and the
 * getters return null until setupResbundles has run. The panel's foreground colour, read at build
 * time, drives label colours and the logo variant.
 */
package com.dranora.ortho.gui.splash;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.DranoRaLogo;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class OVSplashPanel extends JPanel
{
    /**
     * Shared by every splash panel and by callers of the static getters; each setupResbundles call
     * replaces both bundles.
     */
    private static OVResourceBundle mResBundle;
    private static OVImageResourceBundle mImgBundle;
    private OVSplashScreen mSplashScreen;
    
    public OVSplashPanel()
    {
        // Transparent so the splash window's background image shows through.
        setOpaque(false);
    }
    
    abstract protected void addComponents();
    
    public static void setupResbundles(Locale locale)
    {
        mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.splash.ResBundle", locale);
        mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.splash.ResImages", locale);
    }

    public static OVResourceBundle getResourceBundle() 
    { 
        return (mResBundle); 
    }
    public static OVImageResourceBundle getImageBundle() 
    { 
        return (mImgBundle); 
    }

    public void setSplashScreen(OVSplashScreen splashScreen)
    {
        mSplashScreen  = splashScreen;
    }
    
    public OVSplashScreen getSplashScreen()
    {
        return (mSplashScreen);
    }

    public void retranslateGUI()
    {
        // The bundles are reloaded before the rebuild, so addComponents sees strings and images
        // for the new locale.
        setupResbundles(LocaleFactory.getLanguageInstance().getLocale());
        removeAll();
        addComponents();
    }
    
    public JPanel createLogoPanel()
    {
        JPanel panel = new JPanel();
        
        panel.setOpaque(false);

        panel.setLayout(new BorderLayout());

        ImageIcon logoIcon = null;

        // Compares by identity, so only the Color.WHITE constant itself selects the white logo; an
        // equal colour from another Color instance gets the coloured logo.
        if (getForeground() == Color.WHITE)
        {
            logoIcon = DranoRaLogo.getWhite();
        }
        else
        {
            logoIcon = DranoRaLogo.getColoured();
        }
        
        JLabel label = new JLabel(logoIcon);
        panel.add(label, BorderLayout.WEST);

        return (panel);
    }

    protected JPanel createTitlePanel(String title)
    {
        JPanel titlePanel = new JPanel();
        
        titlePanel.setOpaque(false);

        titlePanel.setLayout(new BorderLayout());
        
        JLabel titleLabel = new JLabel(title);
        
        titleLabel.setOpaque(false);
        titleLabel.setHorizontalTextPosition(JLabel.LEFT);

        titleLabel.setFont(OVFontFactory.BIG_BOLD_FONT.getFont());

        // The colour is taken when the label is built; a later foreground change shows only after
        // the panel is rebuilt.
        titleLabel.setForeground(getForeground());

        titlePanel.add(titleLabel, BorderLayout.CENTER);

        return (titlePanel);
    }
    
    protected JPanel createDescriptionPanel(String description)
    {
        JPanel descriptionPanel = new JPanel();
        
        descriptionPanel.setOpaque(false);

        descriptionPanel.setLayout(new BorderLayout());
        
        JLabel descriptionLabel = new JLabel(description);
        
        descriptionLabel.setOpaque(false);
        descriptionLabel.setHorizontalTextPosition(JLabel.LEFT);

        descriptionLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());

        descriptionLabel.setForeground(getForeground());

        // With debugging on, the colour shows whether the panel is attached: yellow after
        // setSplashScreen, red before.
        if (DebugUtils.isEnabled())
        {
            Color color = (mSplashScreen != null) ? Color.YELLOW : Color.RED;
            descriptionLabel.setForeground(color);
        }
        
        descriptionPanel.add(descriptionLabel, BorderLayout.CENTER);

        return (descriptionPanel);
    }
}
