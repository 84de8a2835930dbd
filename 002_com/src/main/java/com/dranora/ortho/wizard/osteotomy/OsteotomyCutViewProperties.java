/*
 * Builds the properties-dialog entries for an osteotomy cut view: a locked-to-CORA flag, delete
 * and unlink actions, and manual angle and size values, each a PropertyKey with a localized label.
 * createEntries adds these keys after the inherited entries, and the getters read the stored
 * values back through the boolean and double property types. setPositionLockedToCora hides and
 * clears the inherited lock entry while the CORA lock is on, so the two locks are never both set.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.DoublePropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.io.IOException;

public class OsteotomyCutViewProperties extends ItemProperties {

    /**
     * Shared by every key label and by the dialog title, so all of them are looked up when the
     * class is initialized.
     */
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

    /**
     * The suppression marks that this static field hides an inherited field of the same name; code
     * reaching it through this class gets this key.
     */
    @SuppressWarnings("hiding")
    public static final PropertyKey ENTRY_KEY_DELETE =
            new PropertyKey("delete_key", mResBundle.getString("Cut_Delete"),
                    ItemPropertyType.ACTION, 7100);

    /**
     * Boolean entry read by isPositionLockedToCora; it has no inherited counterpart, so no hiding
     * suppression is needed.
     */
    public static final PropertyKey ENTRY_KEY_LOCKED_CORA =
            new PropertyKey("locked_cora_key", mResBundle.getString("Cut_Locked_Cora"),
                    ItemPropertyType.BOOLEAN, 7104);

    @SuppressWarnings("hiding")
    public static final PropertyKey ENTRY_KEY_ANGLE =
            new PropertyKey("angle_key", mResBundle.getString("Cut_Angle"),
                    ItemPropertyType.CUT_ANGLE, 7102);

    @SuppressWarnings("hiding")
    public static final PropertyKey ENTRY_KEY_DOME_RADIUS_SIZE =
            new PropertyKey("manual_size_key", mResBundle.getString("Cut_Dome_Radius_Size"),
                    ItemPropertyType.CUT_SIZE, 7103);

    @SuppressWarnings("hiding")
    public static final PropertyKey ENTRY_KEY_UNLINK =
            new PropertyKey("unlink_key", mResBundle.getString("Cut_Unlink"),
                    ItemPropertyType.ACTION, 7101);

    /**
     * Constructor.
     */
    public OsteotomyCutViewProperties(final OsteotomyCutView item) {
        // The item's string form becomes the name, the localized CutView text the title, and the
        // osteotomy-cut help context is attached; the leading number is passed through unchanged.
        super(110, item.toString(),
                mResBundle.getString("CutView"),
                Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                        HelpContextSectionID.OSTEOTOMY_CUT));
    }

    /**
     * Constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public OsteotomyCutViewProperties() {
        // Attaches the same help context as the one-argument constructor, so both ways of building
        // the dialog show the same help page.
        setHelpContext(Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                HelpContextSectionID.OSTEOTOMY_CUT));
    }

    @Override
    public void createEntries() {
        // The inherited entries go in first, including ENTRY_KEY_LOCK, which
        // setPositionLockedToCora changes later.
        super.createEntries();
        addEntry(ENTRY_KEY_LOCKED_CORA, true);
        addEntry(ENTRY_KEY_DELETE, true);
        addEntry(ENTRY_KEY_ANGLE, true);
        addEntry(ENTRY_KEY_DOME_RADIUS_SIZE, true);
        addEntry(ENTRY_KEY_UNLINK, true);
    }

    public boolean isPositionLockedToCora() {
        return BooleanPropertyType.getValue(this, ENTRY_KEY_LOCKED_CORA);
    }

    public void setPositionLockedToCora(final boolean locked) {
        // Locking to CORA hides the general lock and forces it to "false". Unlocking shows it
        // again but leaves it false, so the user must set it again.
        setVisible(ENTRY_KEY_LOCK, !locked);
        if (locked) {
            setEntry(ENTRY_KEY_LOCK, "false");
        }
        // Values are stored as the strings "true" and "false", the form BooleanPropertyType reads
        // back in isPositionLockedToCora.
        setEntry(ENTRY_KEY_LOCKED_CORA, locked ? "true" : "false");
    }

    @SuppressWarnings("unused")
    public double getCutThicknessManualMm() {
        return DoublePropertyType.getValue(this, ENTRY_KEY_DOME_RADIUS_SIZE);
    }

    public double getCutAngleManual() {
        return DoublePropertyType.getValue(this, ENTRY_KEY_ANGLE);
    }

    @Override
    public boolean isDefaultProperties() {
        return false;
    }

    public void saveObjectArchive(final ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        // Writes this object under the cut-view archive ID, so a restore can tell it apart from
        // other archived objects.
        save.writeComplexObject(this, PROPERTIES_OSTEOTOMY_CUTVIEW_ARC);
    }

    @Override
    public void restoreProperties() {
        // no-op
    }
}
