/*
 * Keeps the settings of one spine measurement (key, type, label key, point IDs, measured vertebra
 * IDs and their default positions), builds a SpineMeasurement from them on first use, and writes
 * and reads them through the archive streams. The setters update both the field and the cached
 * SpineMeasurement, so what is archived matches what the measurement uses. Restoring needs an
 * instance from the no-argument constructor, then restoreObjectArchiveData once per archived item,
 * then restoreToAction to split the collected vertebra IDs into the two arrays.
 */
package com.dranora.ortho.spine;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.StaticMeasurementKey;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VertebraMeasure implements DranoRaArchivable {

    /**
     * Written before mDefaultPosition in the archive. Both arrays must have the same length for a
     * round trip, because restoreToAction splits the restored list in half.
     */
    private VertebraID[] mMeasureVertebra;
    private VertebraID[] mDefaultPosition;
    
    private SpineMeasurement.Type mSpineMeasurementType;
    private MeasurementKey mMeasurementKey;
    /**
     * Archives written without these two restore the no-argument constructor's defaults.
     */
    private String mSpineMeasurementI18NKey;
    private int[] mMeasurementPointIDs;
    
    /**
     * Collects each vertebra ID read during restore, in arrival order. Only the no-argument
     * constructor creates it, so it is null in instances built by the other constructors.
     */
    private List<VertebraID> mRestoredVertebra;
    
    /**
     * Built lazily by getSpineMeasurement and never archived.
     */
    private transient SpineMeasurement mSpineMeasurement;
    
    /**
     * The two getVertebraIDs clones are separate arrays, so the measured IDs and the default
     * position start equal but can change independently.
     */
    public VertebraMeasure (SpineMeasurement sm) {
        this(sm.getMeasurementKey(), sm.getVertebraIDs().clone(), sm.getMeasurementPointIDs().clone(), sm.getVertebraIDs().clone(), sm.getMeasurementType(), sm.getI18NLabelKey());
    }
    
    public VertebraMeasure (MeasurementKey measurementKey, VertebraID[] measureVertebra, int[] spineMeasurementPointIDs, VertebraID[] defaultPosition, SpineMeasurement.Type type, String measurementI18NKey) {
        
        mMeasureVertebra = measureVertebra;
        mDefaultPosition = defaultPosition;
        mSpineMeasurementType = type;
        mMeasurementKey = measurementKey;
        mSpineMeasurementI18NKey = measurementI18NKey;
        mMeasurementPointIDs = spineMeasurementPointIDs;
    }
    
    
    /**
     * Only this constructor creates mRestoredVertebra, which restoreObjectArchiveData appends to.
     */
    public VertebraMeasure() {
        mSpineMeasurementI18NKey = "balance_measurement";
        mMeasurementPointIDs = new int[] {101, 101};
        mRestoredVertebra = new ArrayList<VertebraID>();
    }
    
    /**
     * Changes the built SpineMeasurement and mMeasureVertebra, so the archived IDs follow the
     * change.
     */
    public void setMeasuredVertebra(VertebraID[] array) {
        // Assigned before getSpineMeasurement so that, if the measurement is first built during
        // this call, it is built from the new array.
        mMeasureVertebra = array;
        getSpineMeasurement().setVertebraIDs(array);
    }
    
    public VertebraID[] getMeasuredVertebraIDs() {
        return mMeasureVertebra;
    }
    
    public int[] getMeasurementPointIDs() {
        return mMeasurementPointIDs;
    }
    
    public VertebraID[] getDefaultPosition() {
        return mDefaultPosition;
    }
    
    /**
     * Built once from the current fields and then cached; later field changes reach it only
     * through the setters, which forward to it.
     */
    public SpineMeasurement getSpineMeasurement() {
        if(mSpineMeasurement == null) {
            mSpineMeasurement = new SpineMeasurement(mMeasurementKey, getMeasuredVertebraIDs(), getMeasurementPointIDs(), mSpineMeasurementType, mSpineMeasurementI18NKey);
        }
        return mSpineMeasurement;
    }
    
    public void setMeasurementI18NKey(String spineMeasurementI18NKey) {
        mSpineMeasurementI18NKey = spineMeasurementI18NKey;
        getSpineMeasurement().setI18NLabelKey(spineMeasurementI18NKey);
    }
    
    public void setMeasurementPointIDs(int[] measurementPointIDs) {
        mMeasurementPointIDs = measurementPointIDs;
        getSpineMeasurement().setMeasurementPointIDs(mMeasurementPointIDs);
    }
    
    public void setDefaultMeasurementValue(double defaultMeasurementValue) {
        // This value lives only on the SpineMeasurement, so saveObjectArchiveData does not write
        // it.
        getSpineMeasurement().setDefaultMeasurementValue(defaultMeasurementValue);
    }
    
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, SPINE_WIZARD_MEASUREMENT_ARC);        
    }
    
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // The type, the key and both vertebra arrays must be non-null here, since each is
        // dereferenced while writing.
        save.writeInt(mSpineMeasurementType.getIDKey(), SPINE_WIZARD_MEASUREMENT_TYPE_ARC);
        save.writeSimpleObject(mMeasurementKey.getKey(), SPINE_WIZARD_MEASUREMENT_KEY_ARC);
        save.writeInts(mMeasurementPointIDs, SPINE_WIZARD_MEASUREMENT_POINTS_ARC);
        save.writeSimpleObject(mSpineMeasurementI18NKey, SPINE_WIZARD_MEASUREMENT_LABEL_ARC);
        
        // measured vertebrae first, then default positions; restoreToAction splits the list in half
        List<VertebraID> vertebrasToSave = new ArrayList<VertebraID>();
        vertebrasToSave.addAll(Arrays.asList(mMeasureVertebra));
        vertebrasToSave.addAll(Arrays.asList(mDefaultPosition));
        
        Iterator<VertebraID> i = vertebrasToSave.iterator();
        while(i.hasNext()) {
            VertebraID vertebraID = i.next();
            // Every ID uses the same tag; restoreObjectArchiveData appends each one to
            // mRestoredVertebra as it is read.
            save.writeSimpleObject(vertebraID.getArchiveString(), -200189);
        }
    }
    
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        switch(restore.getClassID()) {
            case SPINE_WIZARD_MEASUREMENT_TYPE_ARC: {
                int idKey = restore.readInt();
                mSpineMeasurementType = SpineMeasurement.getType(idKey);
            }
            break;
            case SPINE_WIZARD_MEASUREMENT_KEY_ARC: {
                String measurementKey = restore.readString();
                mMeasurementKey = StaticMeasurementKey.getMeasurementKey(measurementKey);
            }
            break;
            case SPINE_WIZARD_MEASUREMENT_POINTS_ARC: {
                mMeasurementPointIDs = new int[restore.readInt()];
                restore.readInts(mMeasurementPointIDs);
            }
            break;
            case SPINE_WIZARD_MEASUREMENT_LABEL_ARC: {
                mSpineMeasurementI18NKey = restore.readString();
            }
            break;
            case -200189: {
                mRestoredVertebra.add(VertebraID.getVertebraID(restore.readString()));
            }
            break;
            // Unknown tags are skipped, so archives carrying extra items still restore.
            default : restore.skipObject();
        }
    }
        
    /**
     * The argument is unused. The first half of the restored IDs becomes the measured vertebrae
     * and the second half the default positions, so [A, B, C, D] gives {A, B} and {C, D}. An odd
     * count drops the last ID, since 5 / 2 is 2.
     */
    public void restoreToAction(Object o) {
        
        if(mRestoredVertebra != null) {
            int halfNumRestoredVertebras =  mRestoredVertebra.size() / 2;
            
            mMeasureVertebra = new VertebraID[halfNumRestoredVertebras];
            mDefaultPosition = new VertebraID[halfNumRestoredVertebras];
            
            for(int i=0; i<halfNumRestoredVertebras; i++) {
                mMeasureVertebra[i] = mRestoredVertebra.get(i);
                mDefaultPosition[i] = mRestoredVertebra.get(i + halfNumRestoredVertebras);
            }
        }
    }
    
}
