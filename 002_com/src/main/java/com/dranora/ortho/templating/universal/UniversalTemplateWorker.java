package com.dranora.ortho.templating.universal;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.figure.WarningTextFigure;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplateFigure;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.ProsthesisSpecificRecordSelector;
import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;

import java.util.Iterator;

/**
 * Helper class for things like inserting/replacing template figures.
 */
class UniversalTemplateWorker
{
	/**
	 * The assembly number for the master component.  This is the assembly that gets moved and
	 * rotated.
	 */
	private static final int MASTER_COMPONENT_ASSEMBLY_NUMBER = 1;

	/**
	 * Convenient constant for 90 degrees in radians.
	 */
	static final double NINTY_DEG_IN_RAD =  Math.toRadians( 90 );

	/**
	 * Can't instantiate.
	 *
	 */
	private UniversalTemplateWorker()
	{
		// Throwing here, and not just hiding the constructor, also stops an instance being made
		// through reflection.
		throw new AssertionError( "Cannot instantiate this class." );
	}

	/**
	 * Setups the rotation point handle so that it is neither interactive/movable nor visible.
	 */
	static void setUpRotationPoint( final Handle[] handles )
	{
		// The rotation handle must sit at index 2, so the array needs at least three entries or
		// this throws ArrayIndexOutOfBoundsException.
		final Handle rotationHandle = handles[2];

		rotationHandle.setVisible( false );
		rotationHandle.setInteractive( false );
		rotationHandle.setDisplayStyle( Handle.BULLSEYE_STYLE );
	}


	/**
	 * Gets the assembly name for the specified component.
	 *
	 * @param   assemblyArchiveKey
	 *      The value of the <code>assemblyArchiveKey</code> field in the TEMPLATES DBF table.
	 * @return
	 *      Specified assembly name.
	 */
	static String getAssemblyNameDisplay( final UniversalProduct uniProduct
										, final String assemblyArchiveKey
										)
	{
		final UniversalAssembly universalAssembly = UniversalTemplateUtil.getUniversalAssemblyForKey( assemblyArchiveKey );

		return uniProduct.getDisplayAccess().getAssemblyDisplay( universalAssembly );
	}

	/**
	 * Works out initial template figure vector.
	 *
	 * @param   drawingModel
	 *      Drawing model containing the display image area.
	 * @return
	 *      New instance of {@link ULine}.
	 */
	static ULine getInitialTemplateFigureVector( final DrawingModel drawingModel )
	{
	    final URectangle imageArea = drawingModel.getDisplayImageArea();

	    // The line starts at the centre of the displayed image area with an angle of π/2, about
	    // 1.5708 radians.
	    return new ULine( imageArea.getCenter(), NINTY_DEG_IN_RAD );
	}

	/**
	 * Sets parameters of supplied <code>fig</code> object.
	 *
	 * @param   fig
	 *      Figure to set parameters for.
	 * @param   selections
	 *      Selected component fields.
	 * @param   flipped
	 *      Is the product flipped?
	 */
	static void setFigure( final TemplateDBRecord record
	                     , final ProsthesisTemplateFigure fig
	                     , final ProsthesisSpecificRecordSelector selections
	                     , final BodyAxis bodyAxis
	                     , final boolean flipped
	                     , final Prosthesis prosthesis
	                     , final FigureList figureList
	                     , final int masterComponentIndex
	                     )
	{
		// Parameters are set before the replacement because replaceTemplateFigure reads this
		// figure's component ID and master flag.
		fig.setParams( record
		             , selections
		             , flipped
		             , bodyAxis
		             , prosthesis.getProcedureLaterality()
		             );

		replaceTemplateFigure( fig, figureList, masterComponentIndex );
	}

	/**
	 * Does the specified <code>componentId</code> represent a master assembly?
	 *
	 * @param componentId
	 *      Component id in question.
	 * @return
	 *      <code>true</code> if the specified <code>componentId</code> represents the master assembly, <code>false</code>
	 *       otherwise.
	 */
	static boolean isMasterAssembly( final int componentID )
	{
		final UniversalComponent universalComponent = UniversalTemplateUtil.getUniversalComponentForComponentID( componentID );

		// The assembly's display priority is its number, 1 to 6, so the master is assembly 1 whatever
		// the component's own display priority.
		return UniversalTemplateUtil.getUniversalAssemblyForUniversalComponent( universalComponent ).getDisplayPriority() == MASTER_COMPONENT_ASSEMBLY_NUMBER;
	}

	/**
     * Does the drawing model need to be flipped?
     *
     * @return
     *      <code>true</code> if the drawing model needs to be flipped, <code>false</code> otherwise.
     */
    static boolean needsFlip( final TemplatingView view, final Prosthesis prosthesis, boolean flip )
    {
        // The cast throws ClassCastException unless the product's template DB is a
        // UniversalTemplateDB. Each rule below toggles the incoming flag, so two matches cancel.
        // For example, a valid RIGHT orientation with a left-side procedure in an AP view, where
        // laterality is not mirrored, toggles twice and returns the input unchanged.
        final UniversalTemplateDB uniTemplateDB = (UniversalTemplateDB) prosthesis.getProduct().getTemplateDB();

        final Orientation orientation = prosthesis.getOrientationToView( view );

        if ( !uniTemplateDB.isOrientationValid() )
        {
            // Without a valid orientation the view orientation is ignored and the flag is toggled
            // once in every case.
            flip = !flip;
        }
        else
        {
            // The drawing is flipped if this is a right templating view
            if ( orientation == Orientation.RIGHT ||
                 orientation == Orientation.POSTERIOR )
            {
                flip = !flip;
            }
        }
        // The extra laterality toggles apply only when the template DB does not itself mirror
        // laterality on flip.
        if ( !uniTemplateDB.isLateralityMirroredOnFlip() )
        {
            // In transverse the flip depends on the x-ray view and the procedure laterality
            if ( view.getCurrentXrayBodyAxis() == BodyAxis.TRANSVERSE )
            {
                final XrayView xrayView = view.getCurrentXrayView();
                boolean procedureLateralityRight =
                    ( prosthesis.getProcedureLaterality() == ProcedureLaterality.RIGHT );
                // An RL view toggles for either laterality. ML toggles only for a left procedure
                // and LM only for a right one.
                if ( ( ( xrayView == XrayView.ML ) && !procedureLateralityRight ) ||
                     ( ( xrayView == XrayView.LM ) && procedureLateralityRight ) ||
                     ( xrayView == XrayView.RL ) )
                {
                    flip = !flip;
                }
            }
            else
            {
                boolean isAPView = ( view.getCurrentXrayView() == XrayView.AP );
                boolean procedureSideRight = ( prosthesis.getProcedureLaterality() == ProcedureLaterality.RIGHT );
                // Flip a left side figure in an AP view, or a right side figure in any other view
                if ( ( isAPView && !procedureSideRight ) ||
                     ( !isAPView && procedureSideRight ) )
                {
                    flip = !flip;
                }
            }
        }

        return flip;
    }

	/**
	 * Replaces any existing figures with the same component id with the new supplied fig.
	 *
	 * @param fig
	 *      A template figure that is to replace any existing template figure in the figure list
	 *       with the same component id.
	 * @param figureList
	 *      A list of figures that are to be displayed in the templating view.
	 */
	private static void replaceTemplateFigure( final ProsthesisTemplateFigure fig
	                                         , final FigureList figureList
	                                         , final int masterComponentIndex
	                                         )
	{
		// Every figure with this component ID is removed, not only the first match, and warning
		// text figures are included.
		final int componentID = fig.getComponentID();

		// This figure maybe a WarningTextFigure or a ProsthesisTemplateFigure.  If the
		// componentID's match then we need to replace it with the supplied fig.
		for( final Iterator<Figure> iterator = figureList.iterator(); iterator.hasNext(); )
		{
			final Figure curr = iterator.next();

			if( curr instanceof WarningTextFigure )
			{
				final WarningTextFigure textFig = (WarningTextFigure)curr;

				if( textFig.getComponentID() == componentID )
				{
					// Removing through the iterator keeps the loop valid while the list changes.
					// The figure is disposed only once it is out of the list.
					iterator.remove();
					DisposeUtils.dispose( curr );
				}
			}
			else if( curr instanceof ProsthesisTemplateFigure )
			{
				final ProsthesisTemplateFigure templateFig = (ProsthesisTemplateFigure)curr;

				if( templateFig.getComponentID() == componentID )
				{
					iterator.remove();
					DisposeUtils.dispose( curr );
				}
			}
		}


		// The master component is placed at the supplied index, other figures are appended.
		if( fig.isAssemblyMaster() )
		{
			// The index applies to the list after the removals above, which may have shifted
			// positions.
			figureList.addFigure( masterComponentIndex, fig );
		}
		else
		{
			figureList.addFigure( fig );
		}
	}
}
// End of file.
