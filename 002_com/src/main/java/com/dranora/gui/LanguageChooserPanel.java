/*
 * Shows a grid of flag toggle buttons, one per supplied locale, and selects the buttons whose
 * locale equals the current one. A press travels through LanguageChangeListener into the panel's
 * private setSelected, which tells every registered LocaleChangeListener the new locale and then
 * re-syncs the buttons through refresh. Each option is bound to the panel by setChooser during
 * construction, and findAvailableLanguages supplies a fixed set of eight options.
 */
package com.dranora.gui;

import com.pellarix.swing.button.MTLIconButton;
import com.dranora.env.i18n.LocaleChangeListener;
import com.dranora.ortho.env.lang.OVImageResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.swing.JPanel;

/**
 * This class lets the user choose which of the available languages DranoRa uses.
 */
public class LanguageChooserPanel extends JPanel {
    /**
     * Used both to size the grid and as the requested flag icon width.
     */
    private static int MIN_FLAG_WIDTH = 16;
    private LanguageOption[] mLanguageOptions;
    private Set mLanguageChangeListeners;

    public LanguageChooserPanel(Locale currentLocale, LanguageOption[] languageOptions) {
        setLayout(new BorderLayout());
        setOpaque(false);
        JPanel internalPanel = new JPanel();
        internalPanel.setOpaque(false);
        mLanguageOptions = languageOptions;
        // Integer division gives 100 / 16 = 6 flags per row at most. With the eight built-in
        // options, numRows = ceil(8/6) = 2 and flagsPerRow = ceil(8/2) = 4, a 2 by 4 grid, so
        // recomputing flagsPerRow balances the rows instead of giving 6 and 2. An empty array
        // gives 0 rows and 0 columns, which GridLayout rejects, so at least one option is
        // required.
        int maxFlagsPerRow = 100 / MIN_FLAG_WIDTH;
        double numRows = Math.ceil((double)mLanguageOptions.length /
                (double)maxFlagsPerRow);
        double flagsPerRow = Math.ceil((double)mLanguageOptions.length / numRows);
        internalPanel.setLayout(new GridLayout((int)numRows, (int)flagsPerRow));
        for(int i = 0; i<mLanguageOptions.length; i++) {
            internalPanel.add(mLanguageOptions[i]);
            // Hands each option an action listener pointing back at this panel; a second
            // setChooser call on the same option would add a second listener.
            mLanguageOptions[i].setChooser(this);
        }
        add(internalPanel, BorderLayout.NORTH);
        refresh(currentLocale);
        // Nothing can be registered until construction ends, so the refresh above notifies nobody;
        // refresh never reads this set.
        mLanguageChangeListeners = new HashSet();
    }

    public void enableOptions(boolean enable) {
        for(int i = 0; i<mLanguageOptions.length; i++)
            mLanguageOptions[i].setEnabled(enable);
    }

    public void refresh(Locale currentLocale) {
        for (int i = 0; i < mLanguageOptions.length; i++) {
            // Locale.equals compares language and country, so fr and fr_CA are distinct; a locale
            // matching no option leaves every button deselected.
            boolean selected = mLanguageOptions[i].mLocale.equals(currentLocale);
            mLanguageOptions[i].setSelected(selected);
        }
        repaint();
    }

    public void addLocaleChangeListener(LocaleChangeListener listener) {
        mLanguageChangeListeners.add(listener);
    }

    public void removeLocaleChangeListener(LocaleChangeListener listener) {
        mLanguageChangeListeners.remove(listener);
    }

    private void setSelected(Locale locale) {
        // Listeners are told first and the buttons are re-synced afterwards; the HashSet drops
        // duplicate registrations and gives no defined notification order.
        for(Iterator i = mLanguageChangeListeners.iterator(); i.hasNext();) {
            LocaleChangeListener lcl = (LocaleChangeListener) i.next();
            lcl.newLocale(locale);
        }
        refresh(locale);
    }


    /**
     * Really all this method does is gather together those LanguageOptions
     * hard coded into DranoRa and return them.
     */
    public static LanguageOption[] findAvailableLanguages() {
        //TODO: search the system for available languages.
        LanguageOption[] options = new LanguageOption[8];
        options[0] = new LanguageOption(Locale.UK);
        options[1] = new LanguageOption(Locale.US);
        options[2] = new LanguageOption(Locale.FRENCH);
        options[3] = new LanguageOption(Locale.GERMAN);
        options[4] = new LanguageOption(new Locale("es"));
        options[5] = new LanguageOption(new Locale("da"));
        options[6] = new LanguageOption(new Locale("nl"));
        // Plain French and French with Canada's country code are separate options, shown with the
        // labels fr and fr_CA.
        options[7] = new LanguageOption(new Locale("fr", Locale.CANADA.getCountry()));
        return options;
    }

    /**
     * This class listens for a flag button press and selects the locale of
     * its language option in the parent panel.
     */
    public static class LanguageChangeListener implements ActionListener {
        private LanguageOption mLanguageOption;
        private LanguageChooserPanel mParentLanguageChooserPanel;

        //Made this constructor private so only the outer class can create one.
        private LanguageChangeListener(LanguageOption languageOption,
                                       LanguageChooserPanel parentLanguageChooserPanel) {
            mLanguageOption = languageOption;
            mParentLanguageChooserPanel = parentLanguageChooserPanel;
        }

        public void actionPerformed(ActionEvent ae) {
            // Always passes the option's own locale, so pressing an already selected flag still
            // notifies every listener.
            mParentLanguageChooserPanel.setSelected(mLanguageOption.mLocale);
        }
    }

    //One selectable language, shown as a toggle button with the locale's flag.
    public static class LanguageOption extends JPanel {
        private Locale mLocale;
        private MTLIconButton mButton;

        private LanguageOption(Locale locale) {
            setOpaque(false);
            mLocale = locale;
            OVImageResourceBundle imgBundle =
                    OVImageResourceBundle.getBundle("com.dranora.gui.ResImages",
                            locale);
            // The icon is looked up under the key flag in this option's own locale bundle at
            // MIN_FLAG_WIDTH; label and tooltip both show Locale.toString(), such as es or fr_CA.
            mButton = new MTLIconButton(imgBundle.getIcon("flag",
                    MIN_FLAG_WIDTH),
                    mLocale.toString(),
                    1,
                    OVColorFactory.getBackgroundColor());
            mButton.setOpaque(false);
            // With toggling on, the button holds the selected state that refresh sets through
            // setSelected.
            mButton.setToogleEnabled(true);
            mButton.setToolTipText(mLocale.toString());
            add(mButton);
        }

        private void setSelected(boolean selected) {
            mButton.setSelected(selected);
        }

        private void setChooser(LanguageChooserPanel languageChooserPanel) {
            mButton.addActionListener(new LanguageChangeListener(this,
                    languageChooserPanel));
        }
    }
}
