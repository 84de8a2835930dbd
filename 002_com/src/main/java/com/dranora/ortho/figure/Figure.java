/*
 * Base type for drawable figures. It holds a figure's colour, style, transparency, visibility,
 * rotation points and tooltip, and runs the drawing sequence that subclasses plug into.
 * completeDraw saves the Graphics colour and stroke into fields, applies the stroke setup and
 * calls the subclass draw, then applies the fill setup and calls fill, and finally restores the
 * saved state. Colour comes from a BasicColourManager that is created lazily and can be given an
 * ancestor provider through setColourAncestor. Whether real colours or white are used depends on
 * the colour preference for the drawing model's saving state, and labels are handed to
 * FigureLabelRenderer for measuring and placement.
 */
package com.dranora.ortho.figure;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.util.DebugUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;

public abstract class Figure implements ColourProvider, MTLDisposable
{
    /**
     * Static instances shared by every figure and subclass, built once when the class loads.
     */
    protected static final GeneralPath EMPTY_BOUNDARY = new GeneralPath();
    protected static final BasicStroke mStrokeFactory = new BasicStroke( HDimension.size( 13 ) );

    /**
     * Style codes accepted by setStyle and turned into strokes by getStroke; setStyle rejects any
     * value outside 0 to 4.
     */
    public static final int  STANDARD_STYLE=0, GUIDE_LINE_STYLE=1, DASHED_STYLE=2, THICK_STYLE_x3=3, 
                             THICK_STYLE_x10=4;

        // 90 degrees in radians
    public static final double RIGHT_ANGLE = Math.toRadians( 90 );

    /**
     * Fixed on/off lengths; getStroke builds its own dash arrays scaled by the panel line width
     * instead of using these.
     */
    protected static final float[] DASH_PATTERN = { 3.0f, 6.0f };
    protected static final float[] DOTTED_PATTERN = { 1.0f, 2.0f };

	private VectorPad mPanel;
	private transient FigureList mParentList;
	/**
	 * Holds one of the style codes above; setStyle keeps it in range, and gSetupStroke reads it on
	 * every draw.
	 */
	private int mStyle   =0;
	/**
	 * Graphics colour and stroke captured by gSetup and put back by gRestore, so each completeDraw
	 * leaves the Graphics as it found it; drawHandles also draws with mStdStroke.
	 */
	private         transient Color   mSavedColour;
	private         transient Stroke  mStdStroke;
    /**
     * Passed to label rendering, where it multiplies each label font's point size; 1 leaves the
     * size unchanged.
     */
    protected transient double mFontResizeFactor = 1.0d;

    /**
     * Created on first use by getColourManager and released by dispose.
     */
    private transient BasicColourManager mColourManager;

    private transient boolean mVisible = true;

            /** Ranging from 0 (completely transparent) to 1 (completely opaque).
             */
    private transient float mFillTransparency = 0f;
    /**
     * The default of 1 draws strokes opaque, while the fill default of 0 keeps fills fully
     * transparent until a caller raises it.
     */
    private transient float mStrokeTransparency = 1f;

    /**
     * Handle position and centre of a rotation; setRotatePoints sets both together,
     * killRotatePoints clears both together, and drawHandles draws a red line between them when
     * present.
     */
    protected transient DPoint mRotatePoint, mRotateCenter;

    private transient com.dranora.ortho.env.lang.I18NString mToolTipText;

        /** When mHiding the figure is neither drawn nor filled.
         */
    protected transient boolean mHiding;


	/** <p>Frees the resources used by this <code>MTLDisposable</code>.
	 *      This object should not be used after this method has been called. </p>
	 *
	 */
	@Override
	public void dispose ()
	{
		mPanel = null;
		mStdStroke = null;

        // The colour manager is disposed before its reference is dropped; a later colour call
        // would lazily create a fresh one.
        DisposeUtils.dispose( new MTLDisposable[]{ mColourManager } );
        mColourManager = null;

        mParentList = null;
	}



    /**
     * Creates the manager on the first call with this figure as owner, so every colour accessor
     * goes through one instance per figure.
     */
    private BasicColourManager getColourManager ()
    {
        if ( mColourManager == null )
            mColourManager = new BasicColourManager( this );
        return mColourManager;
    }


	/** *****************************************************************
	 */
	public DrawingModel getDrawingModel ()
	{
		// Delegates to the parent list, so a parent must have been set with setParentList and not
		// cleared.
		return mParentList.getDrawingModel();
	}


    /**
     * @param aList
     */
    public void setParentList( FigureList aList )
    {
        mParentList = aList;
    }


    public void clearParentList()
    {
        mParentList = null;
    }


        // Implement ColourProvider.
    /** *****************************************************************
     */
    @Override
    public Color getColor()
    {
        return getColourManager().getColor();
    }


    /** *****************************************************************
     */
    public void setColor(Color aColor)
    {
        // Stored in the colour manager; getColor returns what the manager resolves, and that
        // resolved colour is what gSetupFill and gSetupStroke use.
        getColourManager().setColor( aColor );
    }


    /** *****************************************************************
     */
    public void setColourAncestor(ColourProvider anAncestor)
    {
        getColourManager().setAncestor( anAncestor );
    }


    /** *****************************************************************
     */
    public Color getExplicitColor()
    {
        return getColourManager().getExplicitColor();
    }


	abstract public Boundary getBounds ( Handle[] aHandleArray );


    /** *****************************************************************
     */
    public void setToolTipText( I18NString anI18NString )
    {
        mToolTipText = anI18NString;
    }


    /** *****************************************************************
     */
    public String getToolTipText ()
    {
        // Converts the stored I18NString on each call, and returns null when no tooltip is set.
        return
            mToolTipText == null
            ?   null
            :   mToolTipText.toString ();
    }


    /** *****************************************************************
     */
    public boolean isHiding ()
    {
        return mHiding;
    }


    /** *****************************************************************
     */
    public void hide ( boolean aHidden )
    {
        mHiding = aHidden;
    }


	/** *****************************************************************
	 *      Builds the stroke for the given style, scaled to the panel's
	 *      standard line width.
	 */
	public static Stroke getStroke ( int aStyle, VectorPad aPanel )
	{
		// Each call makes a new stroke whose width and dash lengths scale with the panel's line
		// width. For a width of 2, a guide line is 2 on and 4 off, a dashed line is 6 on and 12
		// off, thick x3 is 6 wide and thick x10 is 20 wide.
		float width = aPanel.getStandardLineWidth();
		Stroke stroke = null;

		switch ( aStyle )
		{
			case GUIDE_LINE_STYLE:
				stroke=new BasicStroke( width, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 1.0f, new float[]{ width, width*2f },0f );
				break;
			case DASHED_STYLE:
				stroke=new BasicStroke( width, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER, 1.0f, new float[]{ width*3f, width*6f },0f );
				break;
			case THICK_STYLE_x3:
				stroke = new BasicStroke ( 3f * width );
				break;
			case THICK_STYLE_x10:
				stroke = new BasicStroke ( 10f * width );
				break;
			// Unknown codes fall through to the plain stroke here rather than failing.
			case STANDARD_STYLE:
			default:
				stroke = new BasicStroke ( width );
		}

		return stroke;
	}


	//-------------------------------------
		// Drawing
	//-------------------------------------


    /**
     * @param vis
     */
    public void setVisible( boolean vis )
    {
        mVisible = vis;
    }


        // A value < 1 means draw partly transparent.
    public void setTransparency( float fill_transparency, float stroke_transparency )
    {
        // Both values are alpha levels from 0 to 1, read by gSetupFill and gSetupStroke; a stroke
        // value of 0 gives transparent white, and a fill value below 1 gives a translucent fill.
        mFillTransparency = fill_transparency;
        mStrokeTransparency = stroke_transparency;
    }


    public void setFillTransparency( float fill_transparency )
    {
        mFillTransparency = fill_transparency;
    }



    public void setStrokeTransparency( float stroke_transparency )
    {
        mStrokeTransparency = stroke_transparency;
    }


    public float  getFillTransparency()     { return mFillTransparency; }

    public float  getStrokeTransparency()   { return mStrokeTransparency; }


    /** *****************************************************************
     *          Returns the given prefix followed by this figure's string form.
     */
    public String   inspectData( String aBlanks )
    {
        // Relies on this object's toString, with aBlanks used as the leading indentation.
        return aBlanks + this;
    }


    /**
     * @param aPanel
     * @param aHandleArray
     * @param g
     * @param aSelectedFlag
     * @param aPDFFlag
     */
    public void completeDraw( VectorPad aPanel, Handle[] aHandleArray, Graphics g,
                              boolean aSelectedFlag, boolean aPDFFlag )
    {
        // An invisible figure returns before gSetup, so the Graphics state is not touched at all.
        if ( ! mVisible )
            return;

        // Order matters: the stroke colour and style must be in place for draw, and gSetupFill
        // then replaces the colour for fill while keeping the stroke. A hidden figure still runs
        // setup and restore but paints nothing.
        gSetup( g, aSelectedFlag );
        gSetupStroke( aPanel, g, aSelectedFlag );
        if(!isHiding()) draw( aPanel, aHandleArray, g, aSelectedFlag, aPDFFlag );

        gSetupFill( aPanel, g, aSelectedFlag );
        if(!isHiding()) fill( aPanel, aHandleArray, g, aSelectedFlag, aPDFFlag );

        gRestore( g, aSelectedFlag );
    }



        //=================================>
	abstract public void draw ( VectorPad aPanel, Handle[] aHandleArray, Graphics g,
                                boolean aSelectedFlag, boolean aPDFFlag );


    public void setFontResizeFactor( double aFactor ) { mFontResizeFactor = aFactor; }

    public double   getFontResizeFactor()   { return mFontResizeFactor; }



    protected void drawLabels( FigureLabel aLabel, VectorPad aPanel,
                               Graphics g, DPoint aPos, 
                               FigureLabelAlignment anAlign )
    {
        // Wraps the single label in a list so both overloads share one rendering path.
        final Collection<FigureLabel> labels = new ArrayList<FigureLabel>();
        labels.add( aLabel );
        drawLabels( labels, aPanel, g, aPos, anAlign );
    }


    protected void drawLabels( Collection<FigureLabel> aLabels, VectorPad aPanel,
                               Graphics g, DPoint aPos, 
                               FigureLabelAlignment anAlign )
    {
        // The colour choice depends on whether the drawing model is saving, so it can differ
        // between saving and on-screen drawing.
        final boolean isColour =
            OVPrefColourProvider.getDrawInColor(
                aPanel
                    .getDrawingModel()
                    .weAreSaving() );

        // The drawing size comes from the figure's own panel set by setVectorPanel, not from
        // aPanel, and is used to keep the label box inside the drawing.
        final Dimension drawingSize =
            getVectorPanel()
                .getDrawingModel()
                .getPad()
                .getDrawableSize();

        FigureLabelRenderer.drawLabels( g, aLabels, aPos, 
                                            drawingSize,  anAlign, 
                                            getFontResizeFactor(), isColour );
    }


    //=================================>
	public void fill ( VectorPad aPanel, Handle[] aHandleArray, Graphics g, 
                       boolean aSelected, boolean aPDFFlag )
	{
	}


    /** *****************************************************************
     *  Override for different default setup
     */
    public void gSetupFill( VectorPad aPanel, Graphics g, boolean aSelectedFlag )
    {
        Graphics2D g2D = (Graphics2D)g ;

        final boolean isColour =
            OVPrefColourProvider.getDrawInColor(
                aPanel
                    .getDrawingModel()
                    .weAreSaving() );

        // In colour mode the fill uses the figure colour with mFillTransparency as alpha;
        // otherwise the fill colour is transparent.
        if ( isColour )
        {
            Color aColour = getColourManager().getColor();

            int red   = aColour.getRed();
            int green = aColour.getGreen();
            int blue  = aColour.getBlue();

            // RGB is scaled to 0..1 so the float constructor can take an alpha; at 1 or above, the
            // integer constructor gives an opaque colour and drops any alpha of the source. For
            // example, red 255, green 128, blue 0 at 0.5 gives about 1.0, 0.502, 0.0 at half
            // alpha.
            Color drawingColour =
                mFillTransparency < 1
                ?   new Color ((float)(red/255.0), (float)(green/255.0), (float)(blue/255.0), mFillTransparency )
                :   new Color (red, green, blue);

            g2D.setColor( drawingColour );
        } else {
            g2D.setColor( OVColorFactory.TRANSPARENT );
        }


    }


    //=================================>
    public void gSetupStroke ( VectorPad aPanel, Graphics g, boolean aSelectedFlag )
    {
        Graphics2D g2D = (Graphics2D)g ;
        final boolean isColour =
            OVPrefColourProvider.getDrawInColor(
                aPanel
                    .getDrawingModel()
                    .weAreSaving() );

        if ( isColour )
        {
            Color aColour = getColourManager().getColor();

            Color drawingColour = aColour;

            // A stroke transparency of zero yields fully transparent white whatever the figure
            // colour is; between 0 and 1 the figure's RGB is reused with that alpha; 1 keeps the
            // colour unchanged.
            if ( mStrokeTransparency == 0 )
            {
                drawingColour = new Color (1.0F, 1.0F, 1.0F, mStrokeTransparency);

            } else {
                if ( mStrokeTransparency < 1 )
                {
                    int red   = aColour.getRed();
                    int green = aColour.getGreen();
                    int blue  = aColour.getBlue();

                    drawingColour = new Color (
                        (float) (red/255.0) , (float) (green/255.0) , (float) (blue/255.0), mStrokeTransparency ); 
                }
            }

            // Set before the style switch so the guide line case can derive its paler shade from
            // it.
            g.setColor( drawingColour );

		    switch ( mStyle )
		    {
			    // Guide lines only change colour here and leave the current Graphics stroke in
			    // place; every other style gets its stroke from getStroke.
			    case GUIDE_LINE_STYLE:
				    g2D.setColor( paler( drawingColour ) );
				    break;
                default:
                        // No colour adjustment necessary
                    g2D.setStroke(  getStroke( mStyle, aPanel )  );
            }
        } else {
            // Without colour, strokes are white, or transparent white when stroke transparency is
            // 0, and the style stroke is applied in every case.
            if ( mStrokeTransparency == 0 )
            {
                g.setColor( new Color (1.0F, 1.0F, 1.0F, mStrokeTransparency) );
            } else {
                g.setColor( Color.WHITE );
            }
            g2D.setStroke(  getStroke( mStyle, aPanel )  );
        }
    }






		//=================================>
	private final void gSetup ( Graphics g, boolean aSelectedFlag )
	{
		// Captures the Graphics colour and stroke into fields so gRestore can undo the changes
		// made by the setup methods.
		Graphics2D g2D = (Graphics2D)g ;

		mSavedColour = g2D.getColor();
		mStdStroke = g2D.getStroke();
	}


	//=================================>
	private final void gRestore ( Graphics g, boolean aSelectedFlag )
	{
		Graphics2D g2D = (Graphics2D)g ;
		g2D.setStroke( mStdStroke );
		g2D.setColor( mSavedColour );
	}



	//-------------------------------------
		// Funcs
	//-------------------------------------
	/** ***************************************************************** **
	 */
	public DPoint getRotatePoint ( )
	{
		// Returns the field itself rather than a copy, so changes made through it show up in
		// drawHandles.
		return mRotatePoint;
	}


	//-------------------------------------
	/** ***************************************************************** **
	 */
	public void killRotatePoints ( )
	{
		mRotatePoint = null;
		mRotateCenter = null;
	}



	//-------------------------------------
	/** ***************************************************************** **
	 */
	public void setRotatePoints ( double aRotatePointX, double aRotatePointY,
											 double aRotateCenterX, double aRotateCenterY )
	{
		// The first call allocates both points; later calls overwrite their coordinates in place,
		// narrowed to float, relying on mRotateCenter having been created alongside mRotatePoint.
		if ( mRotatePoint  == null )
		{
			mRotatePoint  = new DPoint( aRotatePointX, aRotatePointY );
			mRotateCenter = new DPoint( aRotateCenterX, aRotateCenterY );
		} else {
			mRotatePoint.x = (float)aRotatePointX;
			mRotatePoint.y = (float)aRotatePointY;

			mRotateCenter.x = (float)aRotateCenterX;
			mRotateCenter.y = (float)aRotateCenterY;
		}
	}



	/** *****************************************************************
	 */
	public void setStyle ( int aValue )
	{
		// Only the five style codes are stored; any other value raises IllegalArgumentException
		// and leaves the current style unchanged.
		switch ( aValue )
		{
		case STANDARD_STYLE:
		case GUIDE_LINE_STYLE:
		case DASHED_STYLE:
		case THICK_STYLE_x3:
		case THICK_STYLE_x10:
			mStyle = aValue;
			break;
		default:
			throw new IllegalArgumentException ( "Figure.setStyle( " + aValue + ")" );
		}
	}


	//=====================================
	public void setSelected ( boolean flag )
	{
	}

	//=====================================
	public VectorPad getVectorPanel ()
	{
		return mPanel;
	}

	//=====================================
	public void setVectorPanel ( VectorPad aPanel )
	{
		mPanel=aPanel;
	}

	//=====================================
	public void removeFigureAction ( )
	{
	}


	/** ***************************************************************** **
	 */
	protected Color paler ( Color aColor )
	{
		// An opaque stroke is paled by OVColorFactory. Otherwise the same RGB is kept with half
		// the alpha, truncated, so alpha 255 becomes 127 and alpha 1 becomes 0.
		if ( mStrokeTransparency >= 1 )
			return OVColorFactory.paler( aColor );

		float alpha = (float) (aColor.getAlpha() / 2.0);

		return new Color( aColor.getRed(), aColor.getGreen(),
						  aColor.getBlue(), (int)alpha );
	}


    /** *****************************************************************
     */
    protected void drawHandles ( Handle[] aHandleArray, Graphics g, boolean aSelectedFlag,
                                 int[] aMyHandles )
    {
        // Handles are drawn with the stroke captured by the last gSetup call, and the caller's
        // stroke is restored at the end.
        Stroke saved_stroke = ((Graphics2D)g).getStroke ();
        ((Graphics2D)g).setStroke ( mStdStroke );
        if ( aMyHandles != null )
        {
            for ( int i = 0; i < aMyHandles.length; ++i )
            {
                int which_handle = aMyHandles[i];
                // An index is used only when it is not -1, lies inside the array and does not
                // refer to Handle.EMPTY.
                if ( which_handle != -1 &&                  // Disabled handles are assigned to -1
                     which_handle <= aHandleArray.length &&
                     which_handle < aHandleArray.length && aHandleArray[which_handle] != Handle.EMPTY )
                {
                    aHandleArray[which_handle].draw( g, aSelectedFlag );
                }
            }
        } else {
            // A null index array prints a debug message and draws no handles, but the rotation
            // line below is still drawn.
            DebugUtils.println( "myHandles = null please tell GA" );
        }

            // Draw the rotation line, if any
        if ( mRotatePoint != null )
        {
            // The line from centre to rotation point is drawn in red with coordinates truncated to
            // int, and the previous colour is restored afterwards.
            Color saved = g.getColor();
            g.setColor( Color.RED );
            g.drawLine ( (int)mRotateCenter.x, (int)mRotateCenter.y,
                            (int)mRotatePoint.x,  (int)mRotatePoint.y );
            g.setColor ( saved );
        }
        ((Graphics2D)g).setStroke ( saved_stroke );
    }

}
