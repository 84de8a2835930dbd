package com.dranora.orthovet.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.wizard.WizardProperties;

import java.io.IOException;

/**
 * ORTHOVET-specific wizard properties for Tibial Plateau Lateral axis.
 */
public class TibPlateauAxisLatVETProperties extends WizardProperties {

    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.orthovet.wizard.osteotomy.axes.ResBundle");

    /**
     * The resource string is this entry's label. Both keys in this class are boolean entries with
     * their own number.
     */
    public static final PropertyKey ENTRY_KEY_AUTOMATIC_POS =
            new PropertyKey("automatic_key",
                            mResBundle.getString("Saw_Automatic_Pos"),
                            ItemPropertyType.BOOLEAN,
                            7103);

    public static final PropertyKey ENTRY_KEY_LOCK_SIZE =
            new PropertyKey("lock_size_key",
                            mResBundle.getString("Saw_Lock_Size"),
                            ItemPropertyType.BOOLEAN,
                            7104);

    /**
     * Constructor.
     * @param wiz
     */
    public TibPlateauAxisLatVETProperties(final TibPlateauAxisLatVET wiz) {
        super(wiz);
    }

    /**
     * Constructor.
     */
    public TibPlateauAxisLatVETProperties() {
        super();
    }

    /*
     * @see com.dranora.ortho.wizard.WizardProperties#restoreProperties()
     */
    @Override
    public void restoreProperties() {
        // not needed
    }

    /*
     * @see com.dranora.ortho.wizard.WizardProperties#createEntries()
     */
    @Override
    public void createEntries() {
        super.createEntries();
        // The inherited entries are created first. The true marks both saw entries editable; they
        // start without a value, which reads as false until the user ticks them.
        addEntry(ENTRY_KEY_AUTOMATIC_POS, true);
        addEntry(ENTRY_KEY_LOCK_SIZE, true);
    }

    /*
     * @see com.dranora.ortho.wizard.WizardProperties#isDefaultProperties()
     */
    @Override
    public boolean isDefaultProperties() {
        // Always false, whatever the entry values.
        return false;
    }

    /**
     * Returns whether the saw is positioned automatically.
     * @return boolean
     */
    public boolean isAutomaticPosition() {
        return BooleanPropertyType.getValue(this, ENTRY_KEY_AUTOMATIC_POS);
    }

    /**
     * Sets whether the saw is positioned automatically.
     * @param enabled  true if enabled
     */
    public void setAutomaticPosition(final boolean enabled) {
        // Stored as the text "true" or "false". isAutomaticPosition reads it back through
        // BooleanPropertyType.
        setEntry(ENTRY_KEY_AUTOMATIC_POS, enabled ? "true" : "false");
    }

    /**
     * Returns whether the saw is locked to its size.
     * @return boolean
     */
    public boolean isSizeLocked() {
        return BooleanPropertyType.getValue(this, ENTRY_KEY_LOCK_SIZE);
    }

    /**
     * Set to true to lock the saw to its size.
     * @param locked  true if locked
     */
    public void setSizeLocked(final boolean locked) {
        // Same text form as setAutomaticPosition, read back by isSizeLocked.
        setEntry(ENTRY_KEY_LOCK_SIZE, locked ? "true" : "false");
    }

    @Override
    public void saveObjectArchive(final ObjectArchiveStream save)
                                                                 throws IOException,
                                                                 ClassNotFoundException {
        // Archived under class ID 990010010. Restore code picks the reader by class ID, so
        // changing it stops saved archives from restoring as this class.
        save.writeComplexObject(this, PROPERTIES_OSTEOTOMY_SAWSIZE_ARC_VET);
    }

}
