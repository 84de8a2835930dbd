/*
 * Builds a Swing panel of regulatory notices and supplies the icons and help context that go with
 * it. getPanel stacks up to three messages in a GridBagLayout, one row per message, with an icon
 * in column 0 and text in column 1. It passes a single constraints object and a row counter
 * through addMessage, so rows are appended strictly in call order. Which messages appear, and
 * their wording, depend on product species, country locale and release type as reported by
 * OVFeatureManager. The two nested Icon classes draw their images with Graphics calls, and main
 * opens a frame that shows them for inspection.
 */
package com.dranora.ortho.env;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.plaf.UIResource;

public class Regulatory
{
    /**
     * Both bundles load once at class initialisation: the legal bundle holds the notice texts by
     * key, and the image bundle maps icon keys to resource paths for ResourceLoaderJAR.
     */
    private static final OVResourceBundle mLegalBundle = OVResourceBundle.getLegalBundle( "com.dranora.ortho.ResLegalBundle" );
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle( "com.dranora.ortho.env.ResImages" );

    /**
     * Each shown message takes two grid rows, a spacer row and then the message row. For a HUMAN
     * product in the US the rows run 0 to 5; for an ANIMAL product only the warning appears, in
     * rows 0 and 1.
     */
    public static JPanel getPanel() {
        JPanel regulatoryPanel = new JPanel();
        regulatoryPanel.setOpaque( false );
        GridBagLayout gridbag = new GridBagLayout();
        regulatoryPanel.setBorder( OVBorderFactory.createEmptyBorder( 4 ) );
        regulatoryPanel.setLayout( gridbag );
        GridBagConstraints gridConstraints = new GridBagConstraints();
        // Horizontal fill lets the wrapping text areas take the panel's width, and the NORTHWEST
        // anchor keeps each icon at the top of a tall row.
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridConstraints.ipadx = 0;
        gridConstraints.ipady = 0;
        // The 2-pixel left and right insets keep the icon column from touching the text column.
        gridConstraints.insets = new Insets( 0, 2, 0, 2 );

        int gridBagRow = 0;

        // The order of these three checks sets the top-to-bottom order of the messages.
        if( displayFDAMessages() ) {
            gridBagRow = addMessage( regulatoryPanel, gridbag, gridConstraints, gridBagRow, getWarningIcon(), getFDABollox() );
        }

        if( displayWarningMessages() ) {
            gridBagRow = addMessage( regulatoryPanel, gridbag, gridConstraints, gridBagRow, getWarningIcon(), getWarningMessages() );
        }

        if( displayCEMessages() ) {
            gridBagRow = addMessage( regulatoryPanel, gridbag, gridConstraints, gridBagRow, getCEIcon(), getCEMessages() );
        }

        return regulatoryPanel;
    }

    /**
     * True only for a HUMAN product whose locale's country code equals that of Locale.US.
     */
    private static final boolean displayFDAMessages() {
        return ( OVFeatureManager.getProductSpecies() == Species.HUMAN &&
                 LocaleFactory.getCountryInstance().getLocale().getCountry().equals( Locale.US.getCountry() ) );
    }

    /**
     * Always true, so the warning block appears for every species and release type.
     */
    private static final boolean displayWarningMessages() {
        return true;
    }

    private static final boolean displayCEMessages() {
        return ( OVFeatureManager.getProductSpecies() == Species.HUMAN );
    }

    /**
     * Returns Help.NONE unless all three conditions hold: a final or final-candidate release, a
     * species other than ANIMAL, and no launch by an integrator.
     */
    public static HelpContext getHelpContext() {
        HelpContext helpContext = Help.NONE;

        if( ( OVFeatureManager.isFinalCandidateRelease() || OVFeatureManager.isFinalRelease() ) &&
                OVFeatureManager.getProductSpecies() != Species.ANIMAL &&
                !OVFeatureManager.isLaunchedByIntegrator() ) {

            helpContext = Help.getContextInstance( HelpContextCategoryID.REGULATORY,
                    HelpContextSectionID.DECLARATION_OF_CONFORMITY );
        }
        return helpContext;
    }

    /**
     * Each call creates a new icon instance, and the same holds for
     * getRegulatorySoftwareVersionIcon.
     */
    public static Icon getRegulatoryManufacturingDateIcon() {
        return new ManufacturingDateIcon();
    }

    public static Icon getRegulatorySoftwareVersionIcon() {
        return new REFIcon();
    }

    /**
     * Looks up the resource path under "icons_warning" and loads it eagerly (NOW); a new holder is
     * fetched on every call. getCEIcon does the same with "icons_ceMark".
     */
    public static Icon getWarningIcon() {
        OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder( mImgBundle.getString( "icons_warning" ),
                                      OVHolderLoaderType.NOW );
        return ( resourceHolder.getIcon() );
    }

    public static Icon getCEIcon() {
        OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder( mImgBundle.getString( "icons_ceMark" ),
                                      OVHolderLoaderType.NOW );
        return ( resourceHolder.getIcon() );
    }

    /**
     * Convenience form that always puts a spacer row above the message.
     */
    private static int addMessage(
        JPanel regulatoryPanel,
        GridBagLayout gridbag,
        GridBagConstraints gridConstraints,
        int gridBagRow,
        Icon icon,
        Component message ) {
        return addMessage( regulatoryPanel, gridbag, gridConstraints, gridBagRow, icon, message, true );
    }

    /**
     * Returns the next free row. A null message adds nothing and returns the row unchanged, which
     * also skips the spacer.
     */
    private static int addMessage(
        JPanel regulatoryPanel,
        GridBagLayout gridbag,
        GridBagConstraints gridConstraints,
        int gridBagRow,
        Icon icon,
        Component message,
        boolean addSeperator ) {

        if( message != null ) {
            if( addSeperator ) {
                // The spacer is a 10-pixel vertical strut placed through this same method with no
                // icon and addSeperator false, so the recursion stops after one level.
                gridBagRow = addMessage( regulatoryPanel, gridbag, gridConstraints, gridBagRow, null, Box.createVerticalStrut( 10 ), false );
            }

            // The constraints object is shared across calls, so every field that varies between
            // the two cells is set again here.
            gridConstraints.gridx = 0;
            gridConstraints.gridy = gridBagRow;
            gridConstraints.gridwidth = 1;
            gridConstraints.weightx = 0;

            // A JLabel is added even when the icon is null, so column 0 still holds a cell in each
            // row.
            JLabel iconPanel = new JLabel();
            if( icon != null ) {
                iconPanel.setIcon( icon );
            }

            gridbag.setConstraints( iconPanel, gridConstraints );
            regulatoryPanel.add( iconPanel );

            gridConstraints.gridx = 1;
            // Column 0 has weight 0 and column 1 has weight 1, so all extra width goes to the
            // message and the icons stay at their own size.
            gridConstraints.weightx = 1;

            gridbag.setConstraints( message, gridConstraints );
            regulatoryPanel.add( message );
            ++gridBagRow;
        }
        return gridBagRow;
    }

    /**
     * Fixed English text that is not read from the legal bundle. Each part is a non-editable,
     * transparent, word-wrapping JTextArea, so it acts as a multi-line label, with a bold header
     * above a plain body after a 5-pixel top strut.
     */
    private static JPanel getFDABollox() {
        JPanel cont = new JPanel();
        cont.setOpaque( false );
        cont.setLayout( new BoxLayout( cont, BoxLayout.Y_AXIS ) );
        cont.add( Box.createVerticalStrut( 5 ) );

        JTextArea header = new JTextArea( "" );
        header.setOpaque( false );
        header.setFont( OVFontFactory.SMALL_BOLD_FONT.getFont() );
        header.setLineWrap( true );
        header.setWrapStyleWord( true );
        header.setEditable( false );
        header.setText( "Caution: USA Federal law restricts this device to sale by or on the order of a physician." );

        JTextArea message = new JTextArea( "" );
        message.setOpaque( false );
        message.setFont( OVFontFactory.SMALL_FONT.getFont() );
        message.setLineWrap( true );
        message.setWrapStyleWord( true );
        message.setEditable( false );
        message.setText( "Indications for use:\nDranoRa(tm) is indicated for use when a suitably licensed and qualified healthcare professional requires access to medical images with the intention of using such images, in conjunction with templates for prosthetic and fixation devices, for the purposes of choosing the nature and characteristics of the prosthetic/fixation device to be used when planning a potential surgical procedure. In addition, Trauma and Osteotomy Modules and Trauma Templates are provided to extend the range of functionality available to the healthcare professional." );

        cont.add( header );
        cont.add( message );

        return cont;
    }

    /**
     * The first matching branch wins: dev, internal or alpha release, then beta, then demo, then
     * everything else.
     */
    private static JPanel getWarningMessages() {
        Species species = OVFeatureManager.getProductSpecies();

        JPanel cont = new JPanel();
        cont.setOpaque( false );
        cont.setLayout( new BoxLayout( cont, BoxLayout.Y_AXIS ) );
        cont.add( Box.createVerticalStrut( 5 ) );

        JTextArea header = new JTextArea( "" );
        header.setOpaque( false );
        header.setFont( OVFontFactory.SMALL_BOLD_FONT.getFont() );
        header.setLineWrap( true );
        header.setWrapStyleWord( true );
        header.setEditable( false );

        JTextArea message = new JTextArea( "" );
        message.setOpaque( false );
        message.setFont( OVFontFactory.SMALL_FONT.getFont() );
        message.setLineWrap( true );
        message.setWrapStyleWord( true );
        message.setEditable( false );

        if( OVFeatureManager.isDevRelease() ||
                OVFeatureManager.isInternalRelease() ||
                OVFeatureManager.isAlphaRelease() ) {
            header.setText( mLegalBundle.getString( "This_software_internal" ) );
            message.setText( mLegalBundle.getString( "Your_feedback_is" ) );
        }
        else if( OVFeatureManager.isBetaRelease() ) {
            header.setText( mLegalBundle.getString( "This_software_beta" ) );
            message.setText( mLegalBundle.getString( "Your_feedback_is" ) );
        }
        else if( OVFeatureManager.isDemo() ) {
            // A demo build whose restrictGenericUsage value equals 55 uses "It_is_fully"; any
            // other value uses "It_is_fully1".
            if( OVFeatureManager.restrictGenericUsage() == 55 ) {
                header.setText( mLegalBundle.getString( "This_software_is_for" ) );
                message.setText( mLegalBundle.getString( "It_is_fully" ) );
            }
            else {
                header.setText( mLegalBundle.getString( "This_software_is_for" ) );
                message.setText( mLegalBundle.getString( "It_is_fully1" ) );
            }
        }
        else {
            // ANIMAL products, and human products launched by an integrator, set only the header;
            // the message is set only for a human product not launched by an integrator.
            if( species == Species.ANIMAL ) {
                header.setText( mLegalBundle.getString( "Use_this_software_for_VET" ) );
            }
            else {
                if( OVFeatureManager.isLaunchedByIntegrator() ) {
                    header.setText( mLegalBundle.getString( "Use_this_software_for" ) );
                }
                else {
                    header.setText( mLegalBundle.getString( "If_this_software_is" ) );
                    message.setText( mLegalBundle.getString( "Use_this_software_for" ) );
                }
            }
        }

        cont.add( header );

        // The message area starts as an empty string, so in the header-only branches it is left
        // out and no blank wrapped area is added.
        if( message.getText().length() > 0 ) {
            cont.add( message );
        }

        return cont;
    }

    /**
     * One plain-font text block from the legal bundle, with no header.
     */
    private static JPanel getCEMessages() {
        JPanel cont = new JPanel();
        cont.setOpaque( false );
        cont.setLayout( new BoxLayout( cont, BoxLayout.Y_AXIS ) );
        cont.add( Box.createVerticalStrut( 5 ) );

        JTextArea message = new JTextArea( "" );
        message.setOpaque( false );
        message.setFont( OVFontFactory.SMALL_FONT.getFont() );
        message.setLineWrap( true );
        message.setWrapStyleWord( true );
        message.setEditable( false );
        message.setText( mLegalBundle.getString( "Class_two_a_medical_device" ) );

        cont.add( message );

        return cont;
    }

    /**
     * A 20 by 20 icon drawn entirely with Graphics calls. The drawing is shifted by (2, 3) inside
     * those bounds and restores the caller's colour afterwards, so the shared Graphics keeps its
     * state.
     */
    public static class ManufacturingDateIcon
        implements Icon, UIResource
    {
        public int getIconHeight() {
            return 20;
        }

        public int getIconWidth() {
            return 20;
        }

        public void paintIcon( Component c, Graphics g, int x, int y ) {
            Color savedColor = g.getColor();

            x += 2;
            y += 3;

            // White fills go first so that the black outline drawn later sits on top of them.
            g.setColor( Color.WHITE );
            g.fillRect( x + 1, y + 6, 14, 6 );
            g.fillRect( x + 11, y + 2, 4, 5 );

            // Alpha 20 out of 255 gives a faint shade one pixel to the right of the black
            // right-hand edge.
            g.setColor( new Color( 0, 0, 0, 20 ) );
            addVerticalLine( g, x + 16, y + 2, 11 );

            g.setColor( Color.BLACK );

            addHorizontalLine( g, x + 1, y + 12, 14 );

            addVerticalLine( g, x + 15, y + 1, 11 );

            addHorizontalLine( g, x + 12, y, 2 );
            addVerticalLine( g, x + 11, y + 2, 4 );
            addHorizontalLine( g, x + 10, y + 6, 2 );

            // These short segments alternate between y+5 and y+6, which steps the top edge up and
            // down between x+2 and x+9.
            addHorizontalLine( g, x + 8, y + 5, 2 );
            addHorizontalLine( g, x + 6, y + 6, 2 );

            addHorizontalLine( g, x + 4, y + 5, 2 );
            addHorizontalLine( g, x + 2, y + 6, 2 );

            addVerticalLine( g, x + 1, y + 6, 6 );


            g.setColor( savedColor );
        }

        /**
         * drawRect covers width+1 by height+1 pixels, so a width of 1 draws a line two pixels
         * thick and height+1 pixels long; addHorizontalLine works the same way across.
         */
        private void addVerticalLine( Graphics g, int x, int y, int height ) {
            g.drawRect( x, y, 1, height );
        }

        private void addHorizontalLine( Graphics g, int x, int y, int width ) {
            g.drawRect( x, y, width, 1 );
        }
    }

    /**
     * A 24 by 20 icon that draws the text "REF" in black with the Graphics' current font. The
     * baseline sits 5 pixels above the bottom, at y+15.
     */
    public static class REFIcon
        implements Icon, UIResource
    {
        public int getIconHeight() {
            return 20;
        }

        public int getIconWidth() {
            return 24;
        }

        public void paintIcon( Component c, Graphics g, int x, int y ) {
            Color savedColor = g.getColor();

            g.setColor( Color.BLACK );
            g.drawString( "REF", x + 2, y + getIconHeight() - 5 );

            g.setColor( savedColor );
        }
    }

    /**
     * A test frame shows the two icons in 100 by 25 labels on the west and east, a red strip at
     * the south and a cyan background, so icon edges and offsets are easy to see. Closing the
     * window disposes of it.
     */
    public static void main( String[] args ) {
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout( new BorderLayout() );

        JLabel label = new JLabel( new ManufacturingDateIcon() );
        label.setPreferredSize( new Dimension( 100, 25 ) );
        label.setMinimumSize( new Dimension( 100, 25 ) );

        JLabel label2 = new JLabel( new REFIcon() );
        label2.setPreferredSize( new Dimension( 100, 25 ) );
        label2.setMinimumSize( new Dimension( 100, 25 ) );

        JPanel line = new JPanel();
        line.setBackground( Color.RED );

        frame.getContentPane().setBackground( Color.CYAN );
        frame.getContentPane().add( label, BorderLayout.WEST );
        frame.getContentPane().add( label2, BorderLayout.EAST );
        frame.getContentPane().add( line, BorderLayout.SOUTH );

        frame.pack();

        frame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        frame.setVisible( true );
    }
}
