/*
 * Ties an axis-defining wizard to a deformity planner: clicks are offered to the planner first,
 * shaft-line, mechanical-axis and help-context lookups go through it, and each completed change
 * asks it to save bounds. Subclasses supply the handles, the figures and six proximal and distal
 * shaft points, and getAxisLine builds one line from whichever of those points are present. The
 * creation constructor requires a planner and builds and colours the handles. The restoration
 * constructor leaves the planner unset until reconnectToPlanner finds it by the ID read from the
 * archive, while preRestoreToAction attaches the view and figures. After dispose the planner
 * reference is null, which only the help-context, completeChange and correctable-bone paths check
 * for.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.pellarix.archive.ArchivableMetaData;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.figure.ArrowFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.DisplayableArchivableMetaData;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.WizardProperties;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityAnimator;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.AbstractOsteotomyWizard;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;

/**
 * Wizard which allows a user to specify the axes of
 * rotation for Osteotomy deformity correction.
 *
 * Sub-classes are instantiated for specific axis definitions.
 *
 */
public abstract class AxisDefiner extends AbstractOsteotomyWizard
{
    //constants-------------------------------------------------------------------------------------

    //rotation handles for adjusting angle of derivative bone shafts
    protected static final int   ROTATION_HANDLE_DISTANCE    = 2;
    // Default box height for defining axes
    protected static final double DEFAULT_BOX_SEMI_HEIGHT_CM = 2.0;
    // We use semi-transparent line data figures where they are filled -- helps
    // to ensure that X-ray image is still visible.
    protected static final float FILLED_FIGURE_TRANSPARENCY = 0.1F;

    //member variables------------------------------------------------------------------------------

    //the planner we are associated with
    protected transient AbstractDeformityPlanner mPlanner;

    //planner id, saved for serialization
    private   int mPlannerID;


    //handle to the current major figure
    protected transient Figure mBoxFigure;

    //constructor-----------------------------------------------------------------------------------
    protected AxisDefiner(
            AbstractDeformityPlanner planner,
            I18NString typeDesc,
            TemplatingView drawingView,
            int ptsPerHandle,
            Integer typeId,
            MeasurementLaterality corrLat )
    {
        super( typeDesc.toString(), drawingView, ptsPerHandle, typeId, WorkflowStage.NOT_SET, corrLat );

        // A null planner is rejected here, because later calls such as handleClick, getShaftLine
        // and saveObjectArchiveData use it without a check.
        if( planner == null )
        {
            throw new IllegalArgumentException( "Planner must not be null." );
        }

        mPlanner = planner;

        setupProperties();

        initialiseHandles();

        //colour all the handles
        for( int cnt = 0; cnt < mHandles.length; cnt++ )
        {
            // Every slot of mHandles must have been filled by initialiseHandles, since each one is
            // coloured with the measuring-layer colour here.
            mHandles[ cnt ].setColor( OVPreferences.getLayerColor( DrawingLayerID.MEASURING_ID ) );
        }
    }

    /**
     * Restoration constructor.
     * @param typeDesc the type description
     */
    protected AxisDefiner( I18NString typeDesc )
    {
        // Restoration path: no planner and no handles are set up; mPlanner stays null until
        // reconnectToPlanner runs.
        super( typeDesc.toString() );
    }

    //override to setup handles
    abstract protected void initialiseHandles();

    //cleanup---------------------------------------------------------------------------------------

    @Override
    public void dispose()
    {
        super.dispose();
        // Once cleared, getHelpContext returns Help.NONE and plannerUsesCorrectableBone returns
        // false.
        mPlanner = null;
    }

    //event handling--------------------------------------------------------------------------------

    @Override
    protected void initialiseProperties()
    {
        super.initialiseProperties();

        final ItemProperties props = getProperties();

        if( props != null )
        {
             props.setVisible( WizardProperties.ENTRY_KEY_SHOW, false, false );
        }
    }

    @Override
    public void completeChange()
    {
        super.completeChange();

        if( mPlanner != null )
        {
            // Skipped after dispose, when there is no planner to save bounds for.
            mPlanner.saveUpdatedBounds();
        }
    }

    @Override
    protected void handleClick( boolean shiftDown, boolean altDown, int listX, int listY )
    {
        // The planner sees the click first; the wizard's default handling runs only when
        // handleAdhocClick returns false.
        if( ! mPlanner.handleAdhocClick( shiftDown, altDown, listX, listY ) )
        {
            // Do default processing.
            //
            super.handleClick( shiftDown, altDown, listX, listY );
        }
    }

    //interface-------------------------------------------------------------------------------------

    //polygons representing bones and templates
    public UPoint[] calculateProximalOutline(boolean isLeft )
    {
        // Default outlines are empty arrays rather than null.
        return new UPoint[  ] {  };
    }

    public UPoint[] calculateDistalOutline( boolean isLeft )
    {
        return new UPoint[  ] {  };
    }

    //polygons representing bones and templates
    public abstract UPoint[] calculateBoneDownOutline( boolean isLeft );
    public abstract UPoint[] calculateBoneUpOutline( boolean isLeft );

    /**
     * Called when a deformity planner is resurrected from the archive, and we are going to
     * be associated with it.  We must reconnect our transient reference to it.
     * @param newPlanner the new planner we are going to reconnect to.
     */
    public void reconnectToPlanner( AbstractDeformityPlanner newPlanner )
    {
        // Searches the view's planners for the ID restored from the archive and keeps the first
        // match. The failure check tests mPlanner, so it throws only when nothing matched and no
        // planner was already held.
        TemplatingView view = getView();

        Iterator<AbstractDeformityPlanner> i = view.getDeformityPlannerIterator();

        while( i.hasNext() )
        {
            AbstractDeformityPlanner planner = i.next();
            if( planner.getID() == mPlannerID )
            {
                mPlanner = planner;
                break;
            }
        }

        if( mPlanner == null )
        {
            throw new IllegalStateException( "AxisDefiner.reconnectToPlanner() failed to find planner ID " + mPlannerID );
        }
    }

    public final ArchivableMetaData getArchivableMetaData()
    {
        //never archive axis definers
        return DisplayableArchivableMetaData.NON_ARCHIVABLE;
    }

    //archiving & serialization methods-------------------------------------------------------------

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException
    {
        super.saveObjectArchiveData(save);

        // The ID is refreshed from the live planner before writing, so mPlanner must be set;
        // reconnectToPlanner later searches for this value.
        mPlannerID = mPlanner.getID();

        save.writeInt( mPlannerID, OSTEOTOMY_AXIS_PLANNER_ID_ARC );
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException
    {
        // Only the planner-ID tag is read here; every other tag goes to the superclass.
        switch( restore.getClassID() )
        {
            //data
            case OSTEOTOMY_AXIS_PLANNER_ID_ARC:
                mPlannerID = restore.readInt();
                break;

            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    //this method is called before the object has been completely restored
    public void preRestoreToAction(Object typeData)
    {
        // The view is set before addFigures runs; any other argument type, null included, is
        // rejected.
        if( typeData instanceof TemplatingView )
        {
            setView( (TemplatingView) typeData );
            addFigures();
        }
        else
        {
            throw new IllegalArgumentException( "Argument must be a TemplatingView but was: " + typeData );
        }
    }

    /**
     * Starts with both screen points, then prefers the proximal pair (axis point to screen point)
     * and otherwise the distal pair (screen point to axis point). E.g. a definer with null
     * proximal getters but set distal ones gives a line from its distal screen point to its distal
     * axis point; if both axis points are null, the line joins the two screen points.
     */
    public ULine getAxisLine()
    {
        UPoint st = getProximalShaftScreenPoint();
        UPoint en = getDistalShaftScreenPoint();

        if( getProximalShaftAxisPoint() != null )
        {
            st = getProximalShaftAxisPoint();
            en = getProximalShaftScreenPoint();
        }
        else if( getDistalShaftAxisPoint() != null )
        {
            st = getDistalShaftScreenPoint();
            en = getDistalShaftAxisPoint();
        }

        return new ULine( st, en );
    }

    public abstract UPoint getProximalShaftAxisPoint();
    public abstract UPoint getProximalShaftScreenPoint();
    public abstract UPoint getProximalPivotPoint();

    public abstract UPoint getDistalShaftAxisPoint();
    public abstract UPoint getDistalShaftScreenPoint();
    public abstract UPoint getDistalPivotPoint();

    public void updateHandles()
    {
        setDerived();
    }

    @Override
    public void updateWizardMeasurements()
    {
        //do nothing
    }

    @Override
    public BodyArea[] getAppropriateBodyArea()
    {
        // Wraps the one bone from getAppropriateBone in a single-element array; a non-bone area
        // throws IllegalArgumentException.
        BodyArea area = getAppropriateBone();

        if( !area.isBone() )
            throw new IllegalArgumentException("Axis Definers must be on a bone body area.");

        return area.getSingletonArray();
    }

    public abstract BodyArea getAppropriateBone();

    @Override
    public final HelpContext getHelpContext()
    {
        // Category and section come from the planner's context and only the element ID from the
        // subclass.
        if( mPlanner != null )
        {
            final HelpContext helpContext = mPlanner.getHelpContext();

            return Help.getContextInstance( helpContext.getCategoryID(),
                                            helpContext.getSectionID(),
                                            getHelpContextElementID() );
        }
        else
        {
            return Help.NONE;
        }
    }

    //internal methods------------------------------------------------------------------------------
    protected abstract HelpContextElementID getHelpContextElementID();

    protected abstract void addFigures();

    //handles are set up by initialiseHandles() instead
    @Override
    final protected void buildHandlesList( boolean doLeftSide )
    {
    }

    /**
     * Both this and getMechanicalAxis delegate to the planner, so they need mPlanner set.
     */
    protected ULine getShaftLine( BodyArea bone )
    {
        return mPlanner.getShaftLine( bone );
    }

    protected ULine getMechanicalAxis( BodyArea bone )
    {
        return mPlanner.getMechanicalAxis( bone );
    }

    protected boolean plannerUsesCorrectableBone( BodyArea bone )
    {
        if( mPlanner == null )
        {
            // The planner is cleared on dispose.
            //
            return false;
        }

        return mPlanner.usesCorrectableBone( bone );
    }

    @Override
    public AbstractDeformityAnimator makeAnimator()
    {
        // Return null by default.
        return null;
    }

    @Override
    public void resetAnimator( AbstractDeformityAnimator animator )
    {
        // Nothing to reset by default.
    }

    /**
     * Builds a line figure between two handle indices and adds it to the figure list; colour and
     * stroke transparency are set only when a colour is given. mBoxFigure then points at this
     * newest figure.
     */
    protected void addLineFig( int id1, int id2, int style, Color figureColor,
            float alphaFigTransparency )
    {
        mBoxFigure = new LineFigure( id1, id2, style );

        if ( figureColor != null )
        {
            mBoxFigure.setColor( figureColor );
            mBoxFigure.setStrokeTransparency( alphaFigTransparency );
        }
        mFigureList.addFigure( mBoxFigure );
    }

    /**
     * Same as addLineFig but with an arrow figure, and it likewise replaces mBoxFigure.
     */
    protected void addArrowFig( int id1, int id2, int style, Color figureColor,
            float alphaFigTransparency )
    {
        mBoxFigure = new ArrowFigure( id1, id2, style );

        if ( figureColor != null )
        {
            mBoxFigure.setColor( figureColor );
            mBoxFigure.setStrokeTransparency( alphaFigTransparency );
        }
        mFigureList.addFigure( mBoxFigure );
    }
}
