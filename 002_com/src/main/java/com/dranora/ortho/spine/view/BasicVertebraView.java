/*
 * Represents one vertebra inside a SpineView: it holds the vertebra, its VertebraPosition, the
 * parent view and lazily created VertebraViewProperties. It takes on the SpinalTap,
 * UserPointSupplier, PointObserverRegister and properties-container roles by returning itself.
 * Archiving writes the vertebra ID as a string, then the position, then the properties if they
 * exist. Restoring reads these into fields, and restoreToAction with a SpineView then looks the
 * vertebra up again and rebuilds the Nash-Moe listener. When the properties notify their
 * observers, the nested listener regenerates the vertebra's Nash-Moe measurement on the parent
 * SpineView.
 */
package com.dranora.ortho.spine.view;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.spine.ImmutableVertebra;
import com.dranora.ortho.spine.PointObserverRegister;
import com.dranora.ortho.spine.SpinalTap;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.UnsupportedKeyException;
import com.dranora.ortho.spine.UserPointSupplier;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Observer;

public class BasicVertebraView 
implements VertebraView,
           Comparable,
           SpinalTap,
           UserPointSupplier,
           PointObserverRegister
{
    /**
     * Transient. After a restore it is null until restoreToAction resolves it from
     * mRestoredVertebraID.
     */
    private transient ImmutableVertebra         mVertebra;
    private VertebraPosition                    mVertebraPosition;
    private SpineView                           mSpineView;
    private VertebraViewProperties              mProperties;
    /**
     * Set only by restoreObjectArchiveData; it is used to look up mVertebra again once the
     * SpineView is known.
     */
    private VertebraID                          mRestoredVertebraID;
    /**
     * Transient. Created only when properties exist, and kept to one instance so that a properties
     * change does not add a second observer.
     */
    private transient NashMoeMeasurementChangeListener  mNashMoeMeasurementChangeListener;
    
    
    /**
     * Observes the view's properties and keeps a single-vertebra Nash-Moe measurement in step with
     * them on the parent SpineView.
     */
    private static class NashMoeMeasurementChangeListener 
    implements Observer,
               MTLDisposable
    {
        private VertebraView        mParentVertebraView;
        private SpineMeasurement    mNashMeasurement;
        
        public NashMoeMeasurementChangeListener(VertebraView parent) {
            mParentVertebraView = parent;
            // Reads the parent's vertebra, so the parent's mVertebra must already be set when this
            // listener is constructed.
            VertebraID                      vid = mParentVertebraView.getVertebra().getVertebraID();
            MeasurementKey                   nashMeasureKey = SpineUtils.getNashMoeMeasurementKey(vid);
            mNashMeasurement = new SpineMeasurement(nashMeasureKey, new VertebraID[]{vid}, SpineMeasurement.NASH_MOE);
        }
        
        @Override
        public void update(Observable o, Object arg) {
            // Any notification, whatever its argument, regenerates the measurement on the parent's
            // current SpineView.
            updateMeasurement();
        }
        
        /**
         * Used after a restore to ask the SpineView for the measurement, whereas update
         * regenerates it directly.
         */
        private void requestMeasurement() {
            SpineView sv = mParentVertebraView.getSpineView();
            sv.addMeasurementRequest(mNashMeasurement);
        }
        
        private void updateMeasurement() {
            SpineView sv = mParentVertebraView.getSpineView();
            sv.generateMeasurement(mNashMeasurement);
        }

        @Override
        public void dispose() {
            // After this, update and requestMeasurement would throw, so the listener must no
            // longer be notified.
            mNashMeasurement = null;
            mParentVertebraView = null;
        }
        
    }
    

    /**
     * Leaves every field null; it is used when restoring from an archive, and
     * restoreObjectArchiveData and restoreToAction fill the fields in.
     */
    public BasicVertebraView() {
        super();
    }

    
    public BasicVertebraView(ImmutableVertebra vertebra, SpineView parentSpineView) {
        mVertebra = vertebra;
        mSpineView = parentSpineView;
    }
    
    
    @Override
    public void dispose() {
        // The properties, position and listener are disposed together before all references are
        // dropped.
        DisposeUtils.dispose(new MTLDisposable[]{mProperties, 
                                                 mVertebraPosition,
                                                 mNashMoeMeasurementChangeListener});
        mProperties = null;
        mVertebraPosition = null;
        mNashMoeMeasurementChangeListener = null;
        mVertebra = null;
        mSpineView = null;
    }


    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("<VertebraView ");
        // Dereferences mVertebra, so it throws if called before restoreToAction has resolved the
        // vertebra or after dispose.
        buff.append(mVertebra.getName());
        buff.append("=");
        buff.append(mVertebraPosition);
        buff.append(">");
        
        return buff.toString();
    }


    /**
     * Must be set before getUserPoint, registerAsObserver, saveObjectArchiveData or
     * restoreToAction, because they dereference the position without checking it.
     */
    public void setVertebraPosition(VertebraPosition position) {
        mVertebraPosition = position;
    }


    @Override
    public ImmutableVertebra getVertebra() {
        return mVertebra;
    }


    @Override
    public SpineView getSpineView() {
        return mSpineView;
    }


    @Override
    public VertebraPosition getVertebraPosition() {
        return mVertebraPosition;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final SpinalTap getSpinalTap() {
        return this;
    }
    
    
    @Override
    public final UserPointSupplier getUserPointSupplier() {
        return this;
    }
    

    @Override
    public String getPointIdentificationKey(int vertebraPointID)
    throws UnsupportedKeyException, UnsupportedOperationException
    {
        // Builds "Spine-", then the VertebraID's string form, then "-" and the point name; for
        // point 105 the key ends in "-ANTERIOR_RIGHT". An ID with no name throws before any key is
        // returned.
        StringBuffer    sBuffer = new StringBuffer("Spine-");
        sBuffer.append(mVertebra.getVertebraID());
        sBuffer.append('-');
        sBuffer.append(getStringKeyForVertebraPointID(vertebraPointID));
        
        return sBuffer.toString();
    }
    
    
    /**
     * The {@code VertebraID} may serve as the identifier for this Vertebra
     * @return the {@code VertebraID} of the underlying Vertebra
     */
    @Override
    public VertebraID getVertebraID() {
        return mVertebra.getVertebraID();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public PointObserverRegister getPointObserverRegister() {
        return this;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public UPoint getUserPoint(int vertebraPointID) throws UnsupportedKeyException {
        // Returns null when the point is unknown; otherwise the parent SpineView converts the
        // point's body coordinates into a user point.
        VertebraPoint   vPoint = mVertebraPosition.getPoint(vertebraPointID);
        UPoint          uPoint = null;
        
        if (vPoint != null) {
            uPoint = mSpineView.calculateUserPoint(vPoint.getBodyPoint());
        }
        return uPoint;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ItemPropertiesContainer getVertebraProperties() {
        return this;
    }
    

    @Override
    public ItemProperties getProperties(boolean initialiseIfNull) {
        // Lazy creation happens only when asked for, so getProperties(false) can return null.
        // mProperties is assigned first because setting up the listener registers it on
        // mProperties.
        if (mProperties == null && initialiseIfNull) {
            mProperties = new VertebraViewProperties();
            setUpMeasurementChangeListener();
        }
        return mProperties;
    }
    
    
    private void setUpMeasurementChangeListener() {
        // register a listener to the Vertebra View Properties
        // in order to automatically generate the requisite measurement
        // data when the properties change.
        if (mNashMoeMeasurementChangeListener == null) {
            mNashMoeMeasurementChangeListener = new NashMoeMeasurementChangeListener(this);
            mProperties.addObserver(mNashMoeMeasurementChangeListener);
        }
    }
    
    
    @Override
    public final ItemProperties getProperties() {
        // Because creation is forced, the result is never null.
        return getProperties(true);
    }


    @Override
    public ItemPropertiesList getPropertiesList() {
        ItemPropertiesList  ipl = new ItemPropertiesList();
        
        // This view's properties come first, followed by every entry of the parent SpineView's
        // list; calling this creates the properties if they do not exist.
        ipl.add(getProperties());
        ipl.addAll(mSpineView.getPropertiesList());
        
        return ipl;
    }


    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, SPINEMODEL_VERTEBRAVIEW_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        VertebraID  vertebraID = mVertebra.getVertebraID();
        // The -200189 tag written here is the same literal that restoreObjectArchiveData matches
        // to read the string back.
        save.writeSimpleObject(vertebraID.getArchiveString(), -200189);
        mVertebraPosition.saveObjectArchive(save);
        // Properties that were never created are not written, so a restored view may have
        // mProperties null.
        if (mProperties != null) {
            mProperties.saveObjectArchive(save);
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
        // Called once for each archived child, and dispatched on its class ID. An unknown ID is
        // skipped, so extra objects in the archive do not break the restore.
        switch(restore.getClassID()) {
            case -200189:           mRestoredVertebraID = VertebraID.getVertebraID(restore.readString());
                                    break;
            
            case SPINEMODEL_VERTEBRAPOSITION_ARC:              mVertebraPosition = restore.restoreObjectReference(new BasicVertebraPosition());
                                    break;
            
            case PROPERTIES_VERTEBRAVIEW_ARC:             mProperties = restore.restoreObjectReference(new VertebraViewProperties());
                                    break;
            
            default:                restore.skipObject();
        }
    }

    @Override
    public void restoreToAction(Object action) {
        // Only a SpineView action rebinds the parent and looks up the vertebra again. Right after
        // a restore mVertebra is null, so the first call must pass a SpineView, or the listener
        // construction below fails.
        if (action instanceof SpineView) {
            mSpineView = (SpineView) action;
            SpineModel sm = SpineUtils.getSpineModel(mSpineView.getTemplatingView());
            mVertebra = sm.getVertebra(mRestoredVertebraID);
        }
        
        // The position receives this view as its action, not the original argument.
        mVertebraPosition.restoreToAction(this);
        
        if (mProperties != null) {
            // Restores the properties, then attaches the listener, then requests the measurement,
            // so that the measurement exists again after loading.
            mProperties.restoreToAction(this);
            setUpMeasurementChangeListener();
            mNashMoeMeasurementChangeListener.requestMeasurement();
        }
    }


    @Override
    public boolean registerAsObserver(int vertPointID, KeyLocations.Location loc)
            throws UnsupportedKeyException {
        // Returns false when the point is not known. An invalid ID throws, and loc must not be
        // null.
        boolean                 registered = false;
        VertebraPoint           vp = mVertebraPosition.getPoint(vertPointID);
        
        if (vp != null) {
            loc.addObserver(vp.getObserver());
            registered = true;
        }
        
        return registered;
    }


    @Override
    public boolean unregisterAsObserver(int vertPointID, KeyLocations.Location loc)
            throws UnsupportedKeyException {
        boolean                 unregistered = false;
        VertebraPoint           vp = mVertebraPosition.getPoint(vertPointID);
        
        // Returns true whenever the point exists, even if its observer was never registered on
        // loc.
        if (vp != null) {
            loc.deleteObserver(vp.getObserver());
            unregistered = true;
        }
        
        return unregistered;
    }


    @Override
    public int compareTo(Object obj2) {
        // Any argument that is not a BasicVertebraView throws ClassCastException; views are
        // ordered by VertebraID alone.
        BasicVertebraView vv2 =  (BasicVertebraView) obj2;
        return getVertebra().getVertebraID().compareTo(vv2.getVertebra().getVertebraID());
    }
    
    
    // Maps the numeric vertebra point IDs (101-112) to their key names.
    private static String getStringKeyForVertebraPointID(int vertebraPointID) throws UnsupportedKeyException {
        String identifier = null;
        
        switch (vertebraPointID) {
            case 101: identifier = "CRANIAL_RIGHT";    break;
            case 102: identifier = "CRANIAL_ANTERIOR"; break;
            case 103: identifier = "CRANIAL_LEFT";     break;
            case 104: identifier = "CRANIAL_POSTERIOR";break;
            case 105: identifier = "ANTERIOR_RIGHT";   break;
            case 106: identifier = "ANTERIOR_LEFT";    break;
            case 107: identifier = "POSTERIOR_LEFT";   break;
            case 108: identifier = "POSTERIOR_RIGHT";  break;
            case 109: identifier = "CAUDAL_RIGHT";     break;
            case 110: identifier = "CAUDAL_ANTERIOR";  break;
            case 111: identifier = "CAUDAL_LEFT";      break;
            case 112: identifier = "CAUDAL_POSTERIOR"; break;
            default:
            // Because every other value throws here, getPointIdentificationKey never builds a key
            // with a null name.
            throw new UnsupportedKeyException("The ID '"+vertebraPointID+"' is NOT a valid Vertebra Point ID.");  
        }
        
        return identifier;
    }
}
