/*
 * Represents one osteotomy cut drawn in one or more cut views of a procedure. It combines the
 * signed angulation and translation measured in those views into a true angulation and
 * translation, returned as an immutable TrueCut. Views are attached with addView or linkCutView
 * and detached with removeView; removing the last view removes the whole cut from its
 * ProcedureData, and dispose detaches it fully. Changes to type, visibility or the view list are
 * announced through an optional shared Observable and pushed back to the views by recolouring and
 * refreshing them. A static counter hands out unique IDs, and the archive methods save and restore
 * the IDs, visibility and properties, after which restoreToAction must attach the ProcedureData
 * before any laterality-dependent method runs.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.types.OsteotomyCutTypeSelectionPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Implements Observer so that its own properties object, which registers this cut as an observer,
 * can report edits of the cut type back through update.
 */
public class OsteotomyCut implements MTLArchivable, Observer, Comparable<OsteotomyCut>, MTLDisposable
{

    /**
     * Immutable result of getTrueCut: the combined angulation and translation together with the
     * direction of the plane each lies in, with any part that could not be computed held as NaN.
     */
    public static class TrueCut
    {
        private final double mAngulationPlaneDirection;
        private final double mTrueAngulation;
        private final double mTranslationPlaneDirection;
        private final double mTrueTranslationMm;

        protected TrueCut( double aPlane, double trueAng, double tPlane, double trueTransMm )
        {
            mAngulationPlaneDirection = aPlane;
            mTrueAngulation = trueAng;
            mTranslationPlaneDirection = tPlane;
            mTrueTranslationMm = trueTransMm;
        }

        /**
         * Angulation counts as valid only when both the plane direction and the magnitude were
         * computed, because getTrueCut sets both or neither.
         */
        public boolean isAngulationValid()
        {
            return !Double.isNaN( mTrueAngulation ) && !Double.isNaN( mAngulationPlaneDirection );
        }

        /**
         * Returns the angle of the plane of angulation as measured from the anterior translation axis towards the lateral translation axis.
         * <p>Note: The translation axes are defined as "A->P" (anterior translation axis) and "S->I" (lateral translation axis).
         *
         * @return The angle of the plane of angulation as measured from the anterior translation axis towards the lateral
         * translation axis. Returns {@link Double#NaN} if invalid.
         */
        public final double getAngulationPlaneDirection()
        {
            return mAngulationPlaneDirection;
        }

        public final double getTrueAngulation()
        {
            return mTrueAngulation;
        }

        /**
         * The angulation is held in radians and converted to degrees only here for display; NaN
         * shows the localised "unknown" text instead.
         */
        public final String getTrueAngulationString()
        {
            double value = getTrueAngulation();
            if( Double.isNaN( value ) )
                return mResBundle.getString( "unknown" );

            return Measurements.formatDegreeValue( Math.toDegrees( value ) );
        }

        /**
         * Like isAngulationValid, both translation values come from the same branch of getTrueCut,
         * so they are NaN together.
         */
        public boolean isTranslationValid()
        {
            return !Double.isNaN( mTrueTranslationMm ) && !Double.isNaN( mTranslationPlaneDirection );
        }

        /**
         * Returns the angle of the plane of translation as measured from the anterior translation axis towards the lateral translation axis.
         * <p>Note: The translation axes are defined as "A->P" (anterior translation axis) and "S->I" (lateral translation axis).
         *
         * @return The angle of the plane of translation as measured from the anterior translation axis towards the lateral
         * translation axis. Returns {@link Double#NaN} if invalid.
         */
        public final double getTranslationPlaneDirection()
        {
            return mTranslationPlaneDirection;
        }

        public final double getTrueTranslationMm()
        {
            return mTrueTranslationMm;
        }

        /**
         * NaN, which occurs whenever any view of the cut is a manual view, is shown as the
         * localised "unknown" text.
         */
        public final String getTrueTranslationMmString()
        {
            double value = getTrueTranslationMm();
            if( Double.isNaN( value ) )
                return mResBundle.getString( "unknown" );

            return Measurements.formatMMValue( value );
        }
    }

    /**
     * Static so the nested TrueCut can use it for the "unknown" text without an outer instance.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.wizard.osteotomy.ResBundle" );

    /**
     * Starts false, so a new cut is skipped by getCutNumber until it is made visible.
     */
    private boolean mVisible;
    private int mUniqueID;
    private OsteotomyCutProperties mProperties;
    /**
     * The procedure data, views and notifier are transient and not archived; the procedure is
     * reattached by restoreToAction and views by linkCutView.
     */
    private transient ProcedureData mProcedureData;
    private transient List<OsteotomyCutView> mCutViews;
    private transient Observable mListChangeNotifier = null;

    /**
     * Shared by all cuts and pre-incremented, so the first cut created in a session gets ID 1.
     */
    private static int mMaxUniqueID;

    /**
     * Only this constructor and the copy constructor assign a fresh unique ID; the no-argument one
     * leaves the ID at 0 for restore to fill in.
     */
    public OsteotomyCut( ProcedureData proc )
    {
        this();

        mProcedureData = proc;
        setUniqueID();
    }

    /**
     * The copy gets a new ID and no views; only the cut type, visibility and change notifier are
     * taken from the other cut.
     */
    public OsteotomyCut( OsteotomyCut other )
    {
        this( other.mProcedureData );

        OsteotomyCutType otherType = other.getCutProperties().getCutType();
        mProperties.setOsteotomyType( otherType );
        mVisible = other.mVisible;
        mListChangeNotifier = other.mListChangeNotifier;
    }

    /**
     * Used directly during archive restore: builds the empty view list and default properties but
     * leaves the procedure data unset.
     */
    public OsteotomyCut()
    {
        mCutViews = new ArrayList<OsteotomyCutView>();
        createProperties();
    }

    /**
     * After this the cut cannot be used; getProcedureLaterality throws and the angulation and
     * translation helpers fail because the procedure data and view list are gone.
     */
    public void dispose()
    {
        mListChangeNotifier = null;

        DisposeUtils.dispose( mProperties );
        mProperties = null;

        if( mProcedureData != null )
        {
            // The field is cleared before calling removeOsteotomyCut, so a re-entrant call back
            // into dispose during that removal finds no procedure data and skips this block.
            ProcedureData pd = mProcedureData;
            mProcedureData = null;
            pd.removeOsteotomyCut( this );
        }

        DisposeUtils.disposeCollectionCopy( mCutViews );
        DisposeUtils.clearCollection( mCutViews );
        mCutViews = null;
    }

    private void setUniqueID()
    {
        // Pre-increment: with the counter at 4, this cut gets 5 and the counter stays at 5 for the
        // next cut.
        mUniqueID = ++mMaxUniqueID;
    }

    public int getUniqueID()
    {
        return mUniqueID;
    }

    /**
     * Every cut starts as OPEN; the cut then observes its properties so later type edits arrive in
     * update.
     */
    private void createProperties()
    {
        mProperties = new OsteotomyCutProperties( this );
        mProperties.setEntry( OsteotomyCutProperties.ENTRY_KEY_TYPE, OsteotomyCutType.OPEN );
        mProperties.addObserver( this );
    }

    /**
     * Returns the 1-based position of this cut among the visible cuts in the procedure's order, or
     * -1 if there is no procedure or the cut is hidden or absent. For cuts A visible, B hidden, C
     * visible, C gets 2 because hidden cuts are not counted.
     */
    public int getCutNumber()
    {
        int number = -1;

        if( mProcedureData != null )
        {
            int i = 1;
            Iterator cutIteratror = mProcedureData.getOsteotomyCuts();

            while( cutIteratror.hasNext() )
            {
                OsteotomyCut cut = (OsteotomyCut) cutIteratror.next();

                if( cut.isVisible() )
                {
                    if( this == cut )
                    {
                        number = i;
                        break;
                    }

                    i++;
                }
            }
        }

        return number;
    }

    /**
     * Splits a cut shown in several views: the first view stays with this cut, and each other view
     * is handed to copyOsteotomyCut and then removed from this cut. Nothing happens with one view
     * or without procedure data.
     */
    public void dissociateAllViews()
    {
        if( mCutViews.size() > 1 )
        {
            Iterator i = mCutViews.iterator();
            OsteotomyCutView currView;

            if( mProcedureData != null )
            {
                // Views are collected first and removed afterwards because removeView changes
                // mCutViews, which the iterator above is still walking.
                Set<OsteotomyCutView> cutViewsToRemove = new HashSet<OsteotomyCutView>();


                // Skips the first view, which remains attached; this also keeps removeView from
                // emptying the list and removing the cut.
                i.next();
                while( i.hasNext() )
                {
                    currView = (OsteotomyCutView) i.next();
                    mProcedureData.copyOsteotomyCut( this, currView );
                    cutViewsToRemove.add( currView );
                }

                for( Iterator j = cutViewsToRemove.iterator(); j.hasNext(); )
                    removeView( (OsteotomyCutView) j.next() );
            }
        }
    }

    /**
     * Mean position of all views, or 0.0 with no views; views at 40 and 60 give 50.
     */
    public double getDistanceFromProximal()
    {
        double tot = 0.0;

        if( mCutViews.size() > 0 )
        {
            Iterator<OsteotomyCutView> i = mCutViews.iterator();

            while( i.hasNext() )
            {
                OsteotomyCutView view;
                view = i.next();
                tot += view.getPosition();
            }

            tot /= mCutViews.size();
        }

        return tot;
    }

    /**
     * Orders cuts by mean view position; equal or NaN distances compare as 0, since both
     * comparisons are then false.
     */
    @Override
    public int compareTo( OsteotomyCut other )
    {
        int ret = 0;

        double thisDistance = getDistanceFromProximal();
        double thatDistance = other.getDistanceFromProximal();

        if( thisDistance < thatDistance )
        {
            ret = -1;
        }
        else if( thisDistance > thatDistance )
        {
            ret = 1;
        }

        return ret;
    }

    public final OsteotomyCutProperties getCutProperties()
    {
        return mProperties;
    }

    public final OsteotomyCutType getType()
    {
        return mProperties.getCutType();
    }

    public final Iterator<OsteotomyCutView> getViews()
    {
        return mCutViews.iterator();
    }

    public final int getViewCount()
    {
        return mCutViews.size();
    }

    /**
     * Fails with IllegalStateException when no procedure data is attached, which is the case after
     * dispose and before restoreToAction.
     */
    public final ProcedureLaterality getProcedureLaterality()
    {
        if( mProcedureData == null )
            throw new IllegalStateException( "Cut being used after it has been disposed." );

        return mProcedureData.getProcedureLaterality();
    }

    /**
     * Combines per-plane angles through their tangents: with anterior angulation 45 degrees and
     * lateral -45 degrees, the negated lateral gives tanAnt = tanLat = 1, so the plane is atan2(1,
     * 1) = 45 degrees and the true angle is atan(sqrt 2), about 54.7 degrees.
     */
    public TrueCut getTrueCut()
    {
        double antAng = getAnteriorAngulation();
        double latAng = -getLateralAngulation();
        double angPlane = Double.NaN;
        double trueAng = Double.NaN;

        if( !Double.isNaN( antAng ) && !Double.isNaN( latAng ) )
        {
            double tanAnt = Math.tan( antAng );
            double tanLat = Math.tan( latAng );

            angPlane = Math.atan2( tanAnt, tanLat );
            trueAng = Math.atan( Math.sqrt( (tanAnt * tanAnt) + (tanLat * tanLat) ) );
        }

        // Translations combine as a plain vector: anterior 3 mm and lateral -4 mm give latTransMm
        // 4, a plane of atan2(3, 4), about 36.9 degrees, and a true translation of 5 mm.
        double antTransMm = getAnteriorTranslationMm();
        double latTransMm = -getLateralTranslationMm();
        double transPlane = Double.NaN;
        double trueTransMm = Double.NaN;

        if( !Double.isNaN( antTransMm ) && !Double.isNaN( latTransMm ) )
        {
            transPlane = Math.atan2( antTransMm, latTransMm );
            trueTransMm = Math.sqrt( (antTransMm * antTransMm) + (latTransMm * latTransMm) );
        }

        return new TrueCut( angPlane, trueAng, transPlane, trueTransMm );

    }

    public final boolean isVisible()
    {
        return mVisible;
    }

    /**
     * Applies the type, notifies list listeners, then recolours and updates the views so they show
     * the new type.
     */
    public final void setType( OsteotomyCutType type )
    {
        mProperties.setOsteotomyType( type );

        if( mListChangeNotifier != null )
            mListChangeNotifier.notifyObservers();

        updateViews();
    }

    /**
     * The cut counts as selected if any one of its views is selected.
     */
    public final boolean isCutSelected()
    {
        Iterator<OsteotomyCutView> i = mCutViews.iterator();
        while( i.hasNext() )
        {
            OsteotomyCutView view;
            view = i.next();
            if( view.isViewSelected() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Notifies only on an actual change, so setting the same value twice sends no notification.
     */
    public final void setVisible( boolean vis )
    {
        if( vis != mVisible )
        {
            mVisible = vis;

            if( mListChangeNotifier != null )
                mListChangeNotifier.notifyObservers();
        }
    }

    /**
     * The back-reference is set before updateViews, which only updates views whose getCut is
     * non-null.
     */
    public final void addView( OsteotomyCutView cutView )
    {
        mCutViews.add( cutView );
        cutView.setCut( this );

        if( mListChangeNotifier != null )
            mListChangeNotifier.notifyObservers();

        updateViews();
        refreshViews();
    }

    /**
     * Removing the last view removes the whole cut from the procedure instead of notifying and
     * refreshing the now empty view list.
     */
    public final void removeView( OsteotomyCutView cutView )
    {
        mCutViews.remove( cutView );

        if( mCutViews.isEmpty() )
        {
            if( mProcedureData != null )
                mProcedureData.removeOsteotomyCut( this );
        }
        else
        {
            if( mListChangeNotifier != null )
                mListChangeNotifier.notifyObservers();

            refreshViews();
        }
    }

    /**
     * Called when the properties change; only a set type entry is handled, by applying it through
     * setType and rebuilding the properties dialog to reflect it.
     */
    public void update( Observable o, Object arg )
    {
        if( getCutProperties().isValueSet( OsteotomyCutProperties.ENTRY_KEY_TYPE ) )
        {
            // get the property
            OsteotomyCutType type = OsteotomyCutTypeSelectionPropertyType.getValue( getCutProperties(), OsteotomyCutProperties.ENTRY_KEY_TYPE );
            this.setType( type );

            ItemPropertiesDialog.getDialog().rebuild();
        }
    }

    /**
     * Every view of the cut gets the same colour, orange when any view is selected and red
     * otherwise, before it is redrawn.
     */
    public void refreshViews()
    {
        Iterator<OsteotomyCutView> i = mCutViews.iterator();
        while( i.hasNext() )
        {
            OsteotomyCutView cutView;
            cutView = i.next();
            cutView.setColor( isCutSelected() ? Color.ORANGE : Color.RED );
            cutView.refresh();
        }
    }

    /**
     * Same colouring as refreshViews but recomputes the cut geometry through updateCutView rather
     * than refresh.
     */
    private void updateViews()
    {
        Iterator<OsteotomyCutView> i = mCutViews.iterator();
        while( i.hasNext() )
        {
            OsteotomyCutView cutView = i.next();
            cutView.setColor( isCutSelected() ? Color.ORANGE : Color.RED );
            if( cutView.getCut() != null )
                cutView.updateCutView();
        }
    }

    /**
     * Signed mean of the angles from views whose orientation to the patient is LEFT (added) or
     * RIGHT (subtracted); other orientations are ignored. Manual views contribute their manual
     * angle, others their projected one. A LEFT view at 0.10 and a RIGHT view at -0.06 give (0.10
     * + 0.06) / 2 = 0.08; with no such views the result is 0.0.
     */
    private final double getAnteriorAngulation()
    {
        double ang = 0.0;
        double count = 0;

        ProcedureLaterality procLat = mProcedureData.getProcedureLaterality();
        Iterator<OsteotomyCutView> i = mCutViews.iterator();
        while( i.hasNext() )
        {
            OsteotomyCutView view = i.next();

            Orientation viewOrient = view.getTemplatingView().getOrientationToPatient( procLat );
            if( viewOrient == Orientation.LEFT )
            {
                count++;
                if( view instanceof OsteotomyCutViewManual )
                {
                    ang += view.getCutAngleManual();
                }
                else
                {
                    ang += view.getProjectedAngulation();
                }
            }
            else if( viewOrient == Orientation.RIGHT )
            {
                count++;
                if( view instanceof OsteotomyCutViewManual )
                {
                    ang -= view.getCutAngleManual();
                }
                else
                {
                    ang -= view.getProjectedAngulation();
                }
            }
        }

        if( count > 1.0 )
            ang /= count;

        return ang;
    }

    /**
     * Same averaging as getAnteriorAngulation but over ANTERIOR (added) and POSTERIOR (subtracted)
     * views.
     */
    private final double getLateralAngulation()
    {
        double ang = 0.0;
        double count = 0;

        ProcedureLaterality procLat = mProcedureData.getProcedureLaterality();
        Iterator<OsteotomyCutView> i = mCutViews.iterator();
        while( i.hasNext() )
        {
            OsteotomyCutView view = i.next();

            Orientation viewOrient = view.getTemplatingView().getOrientationToPatient( procLat );
            if( viewOrient == Orientation.ANTERIOR )
            {
                count++;
                if( view instanceof OsteotomyCutViewManual )
                {
                    ang += view.getCutAngleManual();
                }
                else
                {
                    ang += view.getProjectedAngulation();
                }
            }
            else if( viewOrient == Orientation.POSTERIOR )
            {
                count++;
                if( view instanceof OsteotomyCutViewManual )
                {
                    ang -= view.getCutAngleManual();
                }
                else
                {
                    ang -= view.getProjectedAngulation();
                }
            }
        }

        if( count > 1.0 )
            ang /= count;

        return ang;
    }

    /**
     * Signed mean of projected translations from LEFT and RIGHT views; LEFT at 2 mm and RIGHT at
     * -1 mm give 1.5 mm.
     */
    private final double getAnteriorTranslationMm()
    {
        double transMm = 0.0;
        double count = 0;

        ProcedureLaterality procLat = mProcedureData.getProcedureLaterality();

        for( Iterator<OsteotomyCutView> i = mCutViews.iterator(); i.hasNext(); )
        {
            OsteotomyCutView view = i.next();

            // Any manual view sets the sum to NaN, and later additions keep it NaN, so a cut with
            // a manual view has no valid translation.
            if( view instanceof OsteotomyCutViewManual )
            {
                transMm = Double.NaN;
                count = 1;
            }

            Orientation viewOrient = view.getTemplatingView().getOrientationToPatient( procLat );
            if( viewOrient == Orientation.LEFT )
            {
                count++;
                transMm += view.getProjectedTranslationMm();
            }
            else if( viewOrient == Orientation.RIGHT )
            {
                count++;
                transMm -= view.getProjectedTranslationMm();
            }
        }

        if( count > 1.0 )
            transMm /= count;

        return transMm;
    }

    /**
     * Same rule as getAnteriorTranslationMm, including the NaN result for manual views, but over
     * ANTERIOR and POSTERIOR views.
     */
    protected double getLateralTranslationMm()
    {
        double transMm = 0.0;
        double count = 0;

        ProcedureLaterality procLat = mProcedureData.getProcedureLaterality();

        for( Iterator<OsteotomyCutView> i = mCutViews.iterator(); i.hasNext(); )
        {
            OsteotomyCutView view = i.next();

            if( view instanceof OsteotomyCutViewManual )
            {
                transMm = Double.NaN;
                count = 1;
            }

            Orientation viewOrient = view.getTemplatingView().getOrientationToPatient( procLat );
            if( viewOrient == Orientation.ANTERIOR )
            {
                count++;
                transMm += view.getProjectedTranslationMm();
            }
            else if( viewOrient == Orientation.POSTERIOR )
            {
                count++;
                transMm -= view.getProjectedTranslationMm();
            }
        }

        // Dividing by a count of 1 leaves the value unchanged, so this gives the same result as
        // the count > 1 test in the other helpers.
        if( count > 0.0 )
            transMm /= count;

        return transMm;
    }

    /**
     * Writes the shared ID counter with each cut so that restoring brings it back, then the cut's
     * own ID, visibility and properties, each under its own archive tag.
     */
    @Override
    public void saveObjectArchiveData( ObjectArchiveStream save ) throws IOException, ClassNotFoundException
    {
        save.writeInt( mMaxUniqueID, DranoRaArchivable.OSTEOTOMY_CUT_NEXTID_ARC );
        save.writeInt( mUniqueID, DranoRaArchivable.OSTEOTOMY_CUT_ID_ARC );
        save.writeBoolean( mVisible, DranoRaArchivable.OSTEOTOMY_CUT_VISIBLE_ARC );

        mProperties.saveObjectArchive( save );
    }

    /**
     * Called once per archived record and dispatched on its tag, so records can arrive in any
     * order; unknown tags are skipped.
     */
    @Override
    public void restoreObjectArchiveData( ObjectRestoreStream restore ) throws OptionalDataException, ClassNotFoundException, IOException
    {

        switch( restore.getClassID() )
        {
            case DranoRaArchivable.OSTEOTOMY_CUT_NEXTID_ARC:
                // Overwrites the shared counter, so cuts created after loading get IDs above the
                // archived ones.
                mMaxUniqueID = restore.readInt();
                break;

            case DranoRaArchivable.OSTEOTOMY_CUT_ID_ARC:
                mUniqueID = restore.readInt();
                break;

            case DranoRaArchivable.OSTEOTOMY_CUT_VISIBLE_ARC:
                mVisible = restore.readBoolean();
                break;

            case DranoRaArchivable.PROPERTIES_OSTEOTOMY_CUT_ARC:
                // Properties may be gone after dispose; fresh ones are created so the restore has
                // an object to fill.
                if( mProperties == null )
                {
                    createProperties();
                }

                mProperties = restore.restoreObjectReference( mProperties );
                break;

            default:
                restore.skipObject();
        }
    }

    /**
     * Attaches the procedure data after restore; objects of any other type are ignored.
     */
    @Override
    public void restoreToAction( Object obj )
    {
        if( obj instanceof ProcedureData )
            mProcedureData = (ProcedureData) obj;
    }

    public void unlinkCutView( OsteotomyCutView osteotomyCutView )
    {
        mProcedureData.deassociateCutViews( osteotomyCutView );
        mProcedureData.setSelectedCut( osteotomyCutView );
    }

    /**
     * Attaches the view only if the ID matches this cut's ID, returning this cut, or null
     * otherwise, so a caller can try each cut in turn to find the owner of a view.
     */
    public OsteotomyCut linkCutView( int id, OsteotomyCutView osteotomyCutView )
    {
        OsteotomyCut theCut = null;
        if( id == mUniqueID )
        {
            addView( osteotomyCutView );
            theCut = this;
        }
        return theCut;
    }

    /**
     * Sets the observable that is notified when this cut changes.
     */
    public void setObservable( Observable changeNotifier ) {
        // The copy constructor passes this notifier on to copies of this cut.
        mListChangeNotifier = changeNotifier;
    }
    
    /**
     * Asks the procedure data to update its cut list.
     */
    public void updateCutList()
    {
        mProcedureData.updateCutList();
    }
}
