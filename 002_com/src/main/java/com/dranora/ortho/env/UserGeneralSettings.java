/*
 * Holds per-user general preferences: patient detail level, national ID label, DICOM import flags,
 * the DICOM field used for national IDs and a language number. A new instance takes its starting
 * values from the general settings held at index 1 of Settings, and the copy constructor then
 * overwrites them from another instance. Setters mark the set dirty, and the DICOM getters hide
 * their values when DICOM is not permitted. Serialization uses a custom fixed-order layout that
 * writeObject and readObject must keep in step.
 */
package com.dranora.ortho.env;

import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * This package is used to hold all the information saved from the 
 * general user settings.
 * 
 * 
 */
public class UserGeneralSettings extends SettingsSet
{
    /** Resources bundle for text translation */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");
    
    /**
     * Version marker written at the start of the serialized form.
     */
    private static final Integer PREFS_VERSION_1 = new Integer(1);    

    private static final Integer PREFS_VERSION_2 = new Integer(2); 
    private static final Integer PREFS_VERSION_3 = new Integer(3);    

    /**
     * Fixed value so that streams written under the same identifier still deserialise after the
     * class changes.
     */
    static final long serialVersionUID = -1082544481224907068L;
        
    private int mPatientDetails;
    
    private String mNationalIDLabel;
    
    private boolean mDicomAutoImport;
    
    private boolean mDicomDeleteAfterImport;
    
    private DicomElementTag mDicomNationalIDField;
    
    /**
     * Application language preference, kept in the serialized form.
     */
    private int mApplicationLanguage;
    
    /**
     * Replaced in every constructor by the shared instance from Settings; writeObject does not
     * write it, so a deserialised instance has it null.
     */
    private GeneralSettings mGeneralSettings = new GeneralSettings();

    /**
     * Seeds each value from the general settings; mApplicationLanguage is not seeded and starts at
     * 0.
     */
    public UserGeneralSettings() {
        super(10);
        DebugUtils.println("UserGeneralSettings.new(): class descriptor="+ObjectStreamClass.lookup(getClass()));
        // getSettings(1) must return a GeneralSettings or the cast throws ClassCastException.
        mGeneralSettings = (GeneralSettings)Settings.getSettings().getSettings(1);
        mPatientDetails = mGeneralSettings.getPatientDetailLevel();
        mNationalIDLabel = mGeneralSettings.getNationalIDLabel();
        mDicomAutoImport = mGeneralSettings.getDicomAutoImport();
        mDicomDeleteAfterImport = mGeneralSettings.getDicomDeleteAfterImport();
        mDicomNationalIDField = mGeneralSettings.getDicomNationalIDField();
    }
    
    /**
     * Runs this() first, so the shared values are loaded and then replaced; a null argument keeps
     * them. A non-null argument must be a UserGeneralSettings or the cast fails, and unlike the
     * setters this does not mark the set dirty.
     */
    public UserGeneralSettings(SettingsSet settings) {
        this();
        if(settings != null) {
            UserGeneralSettings s = (UserGeneralSettings) settings;
            mPatientDetails = s.mPatientDetails;           
            mNationalIDLabel = s.mNationalIDLabel;
            mDicomAutoImport = s.mDicomAutoImport;
            mDicomDeleteAfterImport = s.mDicomDeleteAfterImport;
            mDicomNationalIDField = s.mDicomNationalIDField;
            mApplicationLanguage = s.mApplicationLanguage;
        }
    }

    public final int getPatientDetailLevel() {
        return mPatientDetails;
    }

    public final void setPatientDetailLevel(int level) {
        setDirty(true);
        mPatientDetails = level;
    }
    
    /**
     * Falls back in order: the stored label, then the DICOM field's text when it is set, then the
     * translated National_ID string, so an empty label with no DICOM field yields the bundle text.
     * The field is read directly, so this fallback applies even when getDicomNationalIDField would
     * return null.
     */
    public final String getNationalIDLabel() {
        if((mNationalIDLabel == null) || "".equals(mNationalIDLabel)) {
            if(mDicomNationalIDField != null && mDicomNationalIDField.isSet()) {
                return mDicomNationalIDField.toString();
            } else {
                return mResBundle.getString("National_ID");
            }
        } else {
            return mNationalIDLabel;
        }
    }

    public final void setNationalIDLabel(String label) {
        setDirty(true);
        mNationalIDLabel = label;
    }

    public final boolean getDicomAutoImport() {
        // Reports false without DICOM permission but keeps the stored value for when permission is
        // granted.
        if(!OVFeatureManager.permitDicom())
            return false;
        return mDicomAutoImport;
    }

    public final void setDicomAutoImport(boolean dicom) {
        setDirty(true);
        mDicomAutoImport = dicom;
    }

    public final boolean getDicomDeleteAfterImport() {
        return mDicomDeleteAfterImport;
    }

    public final void setDicomDeleteAfterImport(boolean deleteAfter) {
        setDirty(true);
        mDicomDeleteAfterImport = deleteAfter;
    }

    public final DicomElementTag getDicomNationalIDField() {
        // Hidden when we do not have permission to access the DICOM settings
        if(!OVFeatureManager.permitDicom())
            return null;
        return mDicomNationalIDField;
    }

    public final void setDicomNationalIDField(DicomElementTag dicom) {
        setDirty(true);
        mDicomNationalIDField = dicom;
    }

     
    /**
     * Order must match readObject exactly: version, detail level, language, label, the two flags
     * autoboxed to Boolean, then the tag; a non-null tag must be serializable or writing fails.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(PREFS_VERSION_1);
        
        out.writeObject(new Integer(mPatientDetails));
        
        out.writeObject(new Integer(mApplicationLanguage));
        
        out.writeObject(mNationalIDLabel);
        
        out.writeObject(mDicomAutoImport);
        
        out.writeObject(mDicomDeleteAfterImport);
        
        out.writeObject(mDicomNationalIDField);        
    }
    
    /**
     * Reads fields in writeObject's order; the version is read and ignored, so every stream is
     * read with this one layout.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        /** Format version, read but not used */
        ((Integer)in.readObject()).intValue();
        
        mPatientDetails = ((Integer)in.readObject()).intValue();
        
        mApplicationLanguage = ((Integer)in.readObject()).intValue();
        
        mNationalIDLabel = (String)in.readObject();
        
        mDicomAutoImport = (Boolean)in.readObject();
        
        mDicomDeleteAfterImport = (Boolean)in.readObject();
        
        mDicomNationalIDField = (DicomElementTag)in.readObject();     
    }
}
