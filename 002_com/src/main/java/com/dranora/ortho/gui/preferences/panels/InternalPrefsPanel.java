package com.dranora.ortho.gui.preferences.panels;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVTabbedPanel;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.preferences.PreferencesDialog;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;

/** Parent of the more specific tabbed panels of the preferences editor. */
@SuppressWarnings("all")
public abstract class InternalPrefsPanel extends OVTabbedPanel {
    /** Internationalization resources. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.preferences.panels.ResBundle");

    /** Field width for text input, like for IP address or port numbers. */
    protected static final int PORT_FIELD_SIZE = 100;

    /**
     * Shared empty array meaning no labels or no tooltips.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];


    // Variables

    /** Tracks components which should be locked if in admin mode. */
    private List<JComponent> mAdminPanels = new ArrayList<JComponent>();


    /** The persistent settings model used behind the scenes to store user/admin preferences. */
    protected EditPrefsControl mEditPrefsControl;


    /**
     * Flag to indicate whether the panel is displayed
     * initially false.
     */
    protected boolean mEnablePanel = false;


    /**
     * First-time flag for use by derived classes.
     */
    protected boolean mFirstTime = true;


    /**
     * Parent tab panel container.
     */
    protected PreferencesTab mParentTab;


    /**
     * Simplifies placement of components.
     */
    private GridBagLayout mGridbag = new GridBagLayout();
    /**
     * The constraints object is shared by every addItem call, so fields set by one call persist
     * into the next. Each call resets gridx, gridy, gridwidth, weightx and anchor. Fill, padding
     * and insets from the constructor apply to every row.
     */
    private GridBagConstraints mGridBagConst = new GridBagConstraints();
    /**
     * Next free grid row. Every addItem call uses exactly one row.
     */
    private int mRow = 0;


    /**
     * Constructor.<br>
     * @param parent The parent tabbed panel container.
     * @param title The title of the panel.
     * @param tooltip The tooltip of the panel.
     * @param editPrefsControl Persistence for preference changes.
     */
    public InternalPrefsPanel(final PreferencesTab parent, final String title, final String tooltip, final EditPrefsControl editPrefsControl) {
        super(title, tooltip);

        mParentTab = parent;
        mEditPrefsControl = editPrefsControl;

        setLayout(mGridbag);

        mGridBagConst.fill = GridBagConstraints.HORIZONTAL;
        // This anchor lasts only until the first addItem, which sets CENTER for all later rows.
        mGridBagConst.anchor = GridBagConstraints.NORTHWEST;
        mGridBagConst.ipady = 3;
        mGridBagConst.ipadx = 3;
        mGridBagConst.insets = new Insets(2, 2, 2, 2);

        // A 5 pixel empty margin is put outside whatever border the panel already has.
        setBorder(new CompoundBorder(OVBorderFactory.createEmptyBorder(5), this.getBorder()));
    }


    /**
     * Convenience method that adds a component with no text label.
     * @param component Component to add.
     * @param isAdminField If true, component is considered part of the
     * admin fields.
     */
    public void addItem(final JComponent component, final boolean isAdminField) {
        addItem(EMPTY_STRING_ARRAY, EMPTY_STRING_ARRAY, component, isAdminField);
    }


    /**
     * Convenience method that adds a component with a single text label.
     * @param label The text label, may be null or empty.
     * @param component Component to add.
     * @param isAdminField If true, component is considered part of the
     * admin fields.
     */
    public void addItem(final String label, final JComponent component, final boolean isAdminField) {
        String[] strings = EMPTY_STRING_ARRAY;

        // Null or empty labels produce no label column, so the component starts at column 0.
        if (label != null && label.length() > 0) {
            strings = new String[]{label};
        }

        addItem(strings, component, isAdminField);
    }


    /**
     * Breaks big strings into two or more separate HTML lines.
     * @param str Original big string.
     * @return Two or more lines.
     */
    private String shrinkBigString(final String str) {
        final StringBuffer output = new StringBuffer("<html>");
        final int LINE_WIDTH = 60;
        final int inputLength = str.length();

        // Strings under 60 characters come back without <html>, so they render as plain text.
        if (inputLength < LINE_WIDTH) {
            return str;
        }

        // Text is cut into inputLength / 60 + 1 lines, each break at the first space at or after
        // an even share of the length. Example: 130 characters give 3 lines, with breaks searched
        // from index 43, 86 and 130. The search from 130 finds nothing, so the last line runs to
        // the end and closes the HTML. Text with no spaces stays on one line.
        final int chunks = inputLength / LINE_WIDTH + 1;
        int oldChop = 0;

        for (int x = 1; x <= chunks; x++) {
            // Math.max stops a break from landing before the previous one.
            int chop = str.indexOf(" ", Math.max(oldChop, inputLength * x / chunks));

            if (chop < 0) {
                chop = inputLength;
            }

            output.append(str.substring(oldChop, chop));

            if (chop == inputLength) {
                output.append("</html>");
                break;
            } else {
                output.append("<br>");
            }

            oldChop = chop + 1; // skip space
        }

        return output.toString();
    }


    /**
     * Adds a labeled component to the container. The labels are stacked
     * on top of one another.
     * @param labels Text labels.
     * @param component Accompanying component.
     * @param isAdminField If true, component is considered part of the
     * admin fields.
     */
    public void addItem(final String[] labels, final JComponent component, final boolean isAdminField) {
        addItem(labels, EMPTY_STRING_ARRAY, component, isAdminField);
    }


    /**
     * Adds a labeled component to the container.
     * @param labels Text labels.
     * @param tooltips Tooltips for the labels, may be empty.
     * @param component Accompanying component.
     * @param isAdminField If true, component is considered part of the
     * admin fields.
     */
    public void addItem(final String[] labels, final String[] tooltips, final JComponent component, final boolean isAdminField) {
        int colPosition = 0;

        mGridBagConst.gridx = colPosition;
        mGridBagConst.gridy = mRow;
        mGridBagConst.gridwidth = 1;
        mGridBagConst.weightx = 0.0;
        mGridBagConst.anchor = GridBagConstraints.CENTER;

        JPanel labelPanel = null;

        // Labels
        if (labels != null && labels.length > 0) {
            labelPanel = new JPanel();
            labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
            labelPanel.add(Box.createVerticalStrut(5));

            if (labels != null) {
                for (int i = 0; i < labels.length; i++) {
                    final PreferenceLabel label = new PreferenceLabel(shrinkBigString(labels[i]), isAdminField, mEditPrefsControl);

                    // A non-empty tooltips array is read by label index, so it must be at least as
                    // long as labels.
                    if (tooltips != null && tooltips.length > 0) {
                        label.setToolTipText(tooltips[i]);
                    }

                    labelPanel.add(label);
                }
            }
        }

        if (labelPanel != null) {
            mGridbag.setConstraints(labelPanel, mGridBagConst);
            add(labelPanel);
            colPosition++;
        }

        // Component
        mGridBagConst.gridx = colPosition;
        // The component takes the rest of the row and all extra width. The label column got weight
        // 0.
        mGridBagConst.gridwidth = GridBagConstraints.REMAINDER;
        mGridBagConst.weightx = 1.0;

        mGridbag.setConstraints(component, mGridBagConst);
        add(component);

        mRow++;

        // Track admin panels
        if (isAdminField) {
            // Only the component is tracked. Its label is not disabled by lockAdminFields.
            mAdminPanels.add(component);
        }
    }


    /** {@inheritDoc} */
    public boolean displayPanel() {
        // Subclasses set this when they add components during construction.
        return mEnablePanel;
    }


    /** {@inheritDoc} */
    public boolean hasAdminFields() {
        return !mAdminPanels.isEmpty();
    }


    /** {@inheritDoc} */
    public void lockAdminFields(final boolean lock) {
        for (JComponent component : mAdminPanels) {
            component.setEnabled(!lock);
        }
    }


    /** {@inheritDoc} */
    public boolean isPanelOK() {
        // To be overridden by derived classes to check error cases.
        return true;
    }


    /**
     * Goes through panel recalculating anything necessary for
     * the application to be happy.
     * To be implemented in derived classes.
     */
    public abstract void becomingVisible();

    /**
     * @return reference to parent dialog
     */
    public JDialog getParentDialog() {
        return mParentTab.getParentDialog();
    }


    // Inner Classes

    /**
     * Convenience class for creating box panel of radio buttons, checkbox, etc...
     */
    public static class PreferencePanel extends JPanel {
        /**
         * Only components added through add(JComponent) are recorded, so setEnabled reaches just
         * those.
         */
        private List mList = new ArrayList();

        /**
         * Default Constructor.
         */
        public PreferencePanel() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }

        /**
         * Adds component to panel.
         * @param component Component to add.
         */
        public void add(final JComponent component) {
            mList.add(component);
            super.add(component);
        }

        /**
         * Change the enabled state.
         * @param enable The value to set the enable state to.
         */
        public void setEnabled(final boolean enable) {
            // The panel's own enabled state is not changed, only that of the recorded children.
            for (Iterator i = mList.iterator(); i.hasNext();) {
                ((JComponent) i.next()).setEnabled(enable);
            }
        }
    }


    /**
     * Replacement for JLabel to set a default font and simplify settings.
     */
    public static class PreferenceLabel extends JLabel {
        private String mLabel = "";
        private EditPrefsControl mEditPrefsControlCopy;

        public PreferenceLabel(final String label, final EditPrefsControl editPrefsControl) {
            this(label, false, editPrefsControl);
        }

        public PreferenceLabel(final String label, final boolean adminField, final EditPrefsControl editPrefsControl) {
            super();

            mLabel = label;
            mEditPrefsControlCopy = editPrefsControl;

            setHorizontalTextPosition(JLabel.RIGHT);
            setAdmin(adminField);
            setBold(true);
        }

        public void setBold(final boolean bold) {
            if (bold) {
                setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
            } else {
                setFont(OVFontFactory.STANDARD_FONT.getFont());
            }
        }

        public void setAdmin(final boolean adminField) {
            // The asterisk marks admin fields when admin mode is on or an admin panel password is
            // in use. The bare text is kept in mLabel, so calling setAdmin again never stacks
            // asterisks.
            if (adminField && (PreferencesDialog.isAdminEnabled() || mEditPrefsControlCopy.usesAdminPanelPwd())) {
                setText(mLabel + "*");
            } else {
                setText(mLabel);
            }
        }
    }


    /**
     * Replacement for JButton to simplify settings.
     */
    public static class PreferenceButton extends JButton {
        public PreferenceButton() {
            super();
        }

        public PreferenceButton(final String label, final String tooltip) {
            super();

            setText(label);
            setToolTipText(tooltip);
            // The preferred size is read after setText so the width fits the label. The height is
            // fixed at 15.
            setPreferredSize(new HDimension((int) getPreferredSize().getWidth(), 15));
        }
    }


    /**
     * Replacement for JRadioButton to simplify settings.
     */
    public static class PreferenceRadioButton extends JRadioButton {
        public PreferenceRadioButton() {
            super();
        }

        public PreferenceRadioButton(final String text) {
            super();
            // The leading space only pads the display. The action command keeps the bare text.
            setText(" " + text);
            setActionCommand(text);
        }

        public PreferenceRadioButton(final String text, final String tooltip) {
            this(text);
            setToolTipText(tooltip);
        }
    }


    /**
     * Replacement for JCheckBox to simplify settings.
     */
    public static class PreferenceCheckbox extends JCheckBox {
        public PreferenceCheckbox() {
            super();
        }

        public PreferenceCheckbox(final String label) {
            super();
            setText(" " + label);
        }

        public PreferenceCheckbox(final String label, final String tooltip) {
            super();
            setText(" " + label);
            setToolTipText(tooltip);
        }
    }


    /**
     * Creates YES/NO radiobuttons.
     * @param startState The initial state the buttons should be in.
     * @param yesListener Listener to follow changes of the YES button.
     * @param noListener Listener to follow changes of the NO button.
     * @param yesTooltip Tooltip of the YES button.
     * @param noTooltip Tooltip of the NO button.
     * @return Panel containing radiobuttons.
     */
    public PreferencePanel createYesNoRadioGroup(final boolean startState, final ItemListener yesListener, final ItemListener noListener, final String yesTooltip, final String noTooltip) {
        final PreferencePanel radioButtons = new PreferencePanel();

        final PreferenceRadioButton yesButton = new PreferenceRadioButton(mResBundle.getString("Accept_Yes"), yesTooltip);
        // Selection is set before the listeners are attached, so they are not told about the start
        // state.
        yesButton.setSelected(startState);
        yesButton.addItemListener(yesListener);

        final PreferenceRadioButton noButton = new PreferenceRadioButton(mResBundle.getString("Accept_No"), noTooltip);
        noButton.setSelected(!startState);
        noButton.addItemListener(noListener);

        final ButtonGroup group = new ButtonGroup();
        group.add(yesButton);
        group.add(noButton);

        radioButtons.add(yesButton);
        radioButtons.add(noButton);

        return (radioButtons);
    }
}
