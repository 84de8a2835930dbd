/*
 * Models one screw: diameter, length, head protrusion and two tilt angles, plus a selected screw
 * option and an option list held in ScrewProperties. The numeric values are plain fields saved and
 * restored one archive tag each. The option and the list are transient and reach the properties
 * only through initialiseProperties. restoreToAction turns a stored screw type into the matching
 * option, and getInitialProtrusion gives a starting protrusion from the type, the hole length and
 * the screw length.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.propertiesdialog.ItemPropertiesItem;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.templating.screws.AbstractScrewProperties;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class ScrewSpec extends ItemPropertiesItem {
    private static final OVResourceBundle mResBundle;

    private static final String SCREW_KEY = "Screw_Name";

    static {
        // Supplies the localised label that setupProperties looks up under getKeyName().
        mResBundle = OVResourceBundle.getBundle(
                "com.dranora.ortho.trauma.screws.ResBundle");
    }

    protected float mDiameter;
    protected float mLength;

    private double mProtrusion;

    protected double mMLAngle;
    protected double mAPAngle;

    /**
     * Transient, so Java serialization skips them and the archive methods never write them; after
     * the no-arg constructor both are null and initialiseProperties leaves the option entries
     * alone.
     */
    private transient ScrewType.ScrewOption mOption;
    private transient ScrewType.ScrewOption[]
            mAvailableOptions;

    public ScrewSpec(ScrewType.ScrewOption theOption,
                     ScrewType.ScrewOption[] theAvailableOptions) {
        mOption = theOption;
        mAvailableOptions = theAvailableOptions;
    }

    public ScrewSpec() {
    }

    protected void setupProperties() {
        // The label is read from the screws bundle under getKeyName(), so a subclass that
        // overrides getKeyName needs a matching bundle entry.
        setProperties(new ScrewProperties(
                getKeyName(),
                mResBundle.getString(getKeyName()),
                Help.NONE));
    }

    protected void initialiseProperties() {
        // The option list is set before the selected option, the same order restoreToAction uses.
        if (mAvailableOptions != null) {
            getProperties().setEntry(AbstractScrewProperties.ENTRY_KEY_OPTION,
                    mAvailableOptions,
                    false);
        }
        if (mOption != null) {
            getProperties().setEntry(AbstractScrewProperties.ENTRY_KEY_OPTION,
                    mOption,
                    false);
        }
        // The insertion order starts as the text "0", the string form of UNSPECIFIED_ORDER.
        getProperties().setEntry(AbstractScrewProperties.ENTRY_KEY_INSERTION,
                ScrewProperties.UNSPECIFIED_ORDER.toString(),
                false);

        // With the type entry removed, the screw type is reached only through the selected option,
        // as getType does.
        getProperties().removeEntry(AbstractScrewProperties.ENTRY_KEY_TYPE);

        // The base initialisation runs last, after the screw entries are in place.
        super.initialiseProperties();
    }

    public final ScrewProperties getScrewProperties() {
        // Unchecked cast; it holds only while the installed properties are a ScrewProperties, as
        // setupProperties provides.
        return (ScrewProperties)getProperties();
    }

    public void updateFromProperties(Observable theObservable, Object theArgument) {

    }

    public String getKeyName() {
        return SCREW_KEY;
    }

    public String getInsertionOrder() {
        return getScrewProperties().getInsertionOrder();
    }

    public void setInsertionOrder(int insertionOrder) {
        getScrewProperties().setInsertionOrder(insertionOrder, true);
    }

    public void setDiameter(float theDiam) {
        mDiameter = theDiam;
    }

    public void setLength(float theLength) {
        mLength = theLength;
    }


    public float getDiameter() {
        return mDiameter;
    }

    public float getLength() {
        return mLength;
    }

    public ScrewType getType() {
        // The type comes from the selected option, because initialiseProperties and
        // restoreToAction both remove the stored type entry.
        return getScrewProperties().getScrewOption().getScrewType();
    }

    public ScrewType.ScrewOption getScrewOption() {
        return getScrewProperties().getScrewOption();
    }

    public String toString() {
        return "<Screw " + getType() + ", D=" + getDiameter() + ", L=" + getLength() + ">";
    }

    public void setHeadProtrusion(double p) {
        mProtrusion = p;
    }

    public final double getHeadProtrusion() {
        return mProtrusion;
    }

    public double getMLAngle() {
        return mMLAngle;
    }

    public double getAPAngle() {
        return mAPAngle;
    }


    public void setAPAngle(double angle, float maxSideExcursion) {
        // maxSideExcursion is in degrees and is turned into radians for the bound; for example 15
        // degrees gives a range of about -0.2618 to 0.2618 rad, and a locking screw gets the range
        // 0 to 0.
        double aLimit = Math.toRadians(maxSideExcursion);

        // locking screws have no angular freedom in the hole
        if (getType().isLocking()) {
            aLimit = 0.0;
        }

        // Geometry.limitAngle receives the symmetric range, so a free screw can tilt by up to the
        // same amount either way.
        mAPAngle = Geometry.limitAngle(angle, -aLimit, aLimit);
    }

    public void setMLAngle(double angle, float maxSideExcursion) {
        // Same bounding as setAPAngle, applied to the ML angle.
        double aLimit = Math.toRadians(maxSideExcursion);

        // locking screws have no angular freedom in the hole
        if (getType().isLocking()) {
            aLimit = 0.0;
        }

        mMLAngle = Geometry.limitAngle(angle, -aLimit, aLimit);
    }

    public void saveObjectArchive(ObjectArchiveStream theOutputStream)
            throws IOException, ClassNotFoundException {
        theOutputStream.writeComplexObject(this, SCREWSPEC_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream theOutputStream)
      throws IOException, ClassNotFoundException {

       // Writes the five screw values, each under its own tag, before the inherited data; every
       // tag written here needs a matching case in restoreObjectArchiveData.
       theOutputStream.writeFloat(mDiameter, SCREWSPEC_DIAM_ARC);
       theOutputStream.writeFloat(mLength,   SCREWSPEC_LENGTH_ARC);
       theOutputStream.writeDouble(mProtrusion, SCREWSPEC_PROTRUSION_ARC);
       theOutputStream.writeDouble(mMLAngle, SCREWSPEC_ML_ANGLE_ARC);
       theOutputStream.writeDouble(mAPAngle, SCREWSPEC_AP_ANGLE_ARC);

       super.saveObjectArchiveData(theOutputStream);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream theRestoreStream)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Runs once per archived record: the record's class ID picks the field to read, and any
        // tag not listed here, such as the inherited data written by super.saveObjectArchiveData,
        // goes to the superclass.
        switch (theRestoreStream.getClassID()) {
            case SCREWSPEC_DIAM_ARC:
                mDiameter = theRestoreStream.readFloat();
                break;
            case SCREWSPEC_LENGTH_ARC:
                mLength   = theRestoreStream.readFloat();
                break;
            case SCREWSPEC_PROTRUSION_ARC:
                mProtrusion = theRestoreStream.readDouble();
                break;
            case SCREWSPEC_ML_ANGLE_ARC:
                mMLAngle = theRestoreStream.readDouble();
                break;
            case SCREWSPEC_AP_ANGLE_ARC:
                mAPAngle = theRestoreStream.readDouble();
                break;

            default:
                super.restoreObjectArchiveData(theRestoreStream);
                break;
        }
    }

    public void restoreToAction(Object theActions) {
        // Only an array of screw options triggers the type-to-option conversion; any other
        // argument goes to the base class.
        if (theActions instanceof ScrewType.ScrewOption[]) {

            ScrewProperties    aScrewProperties
                               = getScrewProperties();

            // convert a stored screw type into the matching screw option
            if (aScrewProperties.isValueSet(AbstractScrewProperties.ENTRY_KEY_TYPE)) {
                ScrewType.ScrewOption[] anOriginalOptions
                                       = (ScrewType.ScrewOption[])theActions;
                ScrewType               aScrewType =
                                             aScrewProperties.getScrewType();

                // Stays null when no option has the stored type, and the selected option is then
                // set to null.
                ScrewType.ScrewOption   aScrewOption
                                      = null;
                for (int i           = 0; i < anOriginalOptions.length; i++) {
                    ScrewType.ScrewOption anOption = anOriginalOptions[i];
                    // Compares by identity and takes the first option whose type is the stored
                    // one.
                    if (anOption.getScrewType() == aScrewType) {
                        aScrewOption = anOption;
                        break;
                    }
                }
                aScrewProperties.setEntry(AbstractScrewProperties.ENTRY_KEY_OPTION,
                                          anOriginalOptions, false);
                aScrewProperties.setScrewOption(aScrewOption, false);

                // Once the type entry is removed, a second call with the same options finds no
                // type and leaves the entries unchanged.
                aScrewProperties.removeEntry(AbstractScrewProperties.ENTRY_KEY_TYPE);
            }
        } else {

            super.restoreToAction(theActions);
        }
    }

    public static double getInitialProtrusion(ScrewType theType,
                                              double theHoleLength,
                                              float theScrewLength) {
        // Picks a starting head protrusion. A hole length of exactly 0 gives 0 before anything
        // else is checked. A positive screw length gives half of it, e.g. 40 gives 20, whatever
        // the type.
        if (theHoleLength == 0f) {
            return 0f;
        }

        if (theScrewLength > 0f) {
            return theScrewLength / 2f;
        }
        // With no positive screw length, the listed shaft, nail locking, DHS, unset and none types
        // give half the hole length, e.g. 10 gives 5.
        if (theType == ScrewType.CANCELLOUS_SHAFT
         || theType == ScrewType.CORTICAL_SHAFT
         || theType == ScrewType.NAIL_LOCKING_SCREW
         || theType == ScrewType.DHS
         || theType == ScrewType.DHS_HELICAL_BLADE
         || theType == ScrewType.NOT_SET
         || theType == ScrewType.NONE) {
            return theHoleLength / 2f;
        }

        // Every other type gives 2.5 times the hole length, e.g. 10 gives 25.
        return theHoleLength * 2.5;
    }
}
