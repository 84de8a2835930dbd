package com.dranora.ortho.overlay;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.gui.propertiesdialog.types.IntegerPropertyType;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.geom.Line2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

/**
 * Tool with a main line from POINT_1 to POINT_2 and optional perpendicular end bars at each point;
 * the four bar handles are always derived and hidden.
 */
public abstract class Parallels
    extends AbstractTool
{

    /** Like a geometry point. */
    public final static int     POINT_1 = 0; 
    /** Like a geometry point. */
    public final static int     POINT_2 = 1; 
    /** Odd end-bar point, to create 
    parallel each other and to POINT_1-POINT_2. 
    */
    public final static int     BAR_1_A = 2; 
    /** POINT_1 and BAR_1_A give one end bar. */
    public final static int     BAR_1_B = 3; 
    public final static int     BAR_2_A = 4; 
    public final static int     BAR_2_B = 5; 

    public final static int     HANDLE_COUNT = 6;

    /** End bar length. */
    private double              mBarLen; 

    /** Transient state:  stored in properties while active. */
    private transient int       tTickCount = 0;

    /**
     * Transient, so restoreToAction rebuilds it together with both bar figures.
     */
    private transient LineFigure      mMainLine;

    //  method:     constructor
    /**
    *  Constructor given the drawing context, a pair of display points, and
    *  an end bar length in user units.
    */
    public Parallels(DrawingModel dc, DPoint tuPt1, DPoint tuPt2, 
                        double barLen) 
    {
        super(dc);

        mBarLen = barLen;

        // set up vertices

        mHandles = new Handle[HANDLE_COUNT];

        mHandles[POINT_1] = new Handle(dc, tuPt1);
        mHandles[POINT_2] = new Handle(dc, tuPt2);
        mMainLine = new LineFigure(POINT_1, POINT_2);
        mFigureList.addFigure(mMainLine);
        
        mHandles[BAR_1_A] = new Handle(dc);
        mHandles[BAR_1_B] = new Handle(dc);
        mHandles[BAR_2_A] = new Handle(dc);
        mHandles[BAR_2_B] = new Handle(dc);
        
        // Derivation needs all six handles created and mBarLen set first.
        deriveHandles();

        // Bar handles are derived, never dragged, so they stay hidden.
        mHandles[BAR_1_A].setVisible(false);
        mHandles[BAR_1_B].setVisible(false);
        mHandles[BAR_2_A].setVisible(false);
        mHandles[BAR_2_B].setVisible(false);

        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true));
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true));
    }

       
    //  method:     constructor
    /**
    *  Constructor given the drawing context, a pair of user points, and
    *  an end bar length in user units.
    */
    public Parallels(DrawingModel dc, UPoint uPt1, UPoint uPt2, 
                        double barLen) 
    {
        super(dc);

        mBarLen = barLen;

        // set up vertices

        mHandles = new Handle[HANDLE_COUNT];

        mHandles[POINT_1] = new Handle(dc, uPt1);
        mHandles[POINT_2] = new Handle(dc, uPt2);
        mMainLine = new LineFigure(POINT_1, POINT_2);
        mFigureList.addFigure(mMainLine);
        
        mHandles[BAR_1_A] = new Handle(dc);
        mHandles[BAR_1_B] = new Handle(dc);
        mHandles[BAR_2_A] = new Handle(dc);
        mHandles[BAR_2_B] = new Handle(dc);
        
        deriveHandles();

        mHandles[BAR_1_A].setVisible(false);
        mHandles[BAR_1_B].setVisible(false);
        mHandles[BAR_2_A].setVisible(false);
        mHandles[BAR_2_B].setVisible(false);

        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true));
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true));
    }

       
    /** For serialization only. */
    public Parallels() {
        setProperties(new ToolProperties());
    } 


    //  method:     updateFromProperties
    /**
    * This method is called when the subject has changed, notifying the 
    * observer; this class monitors the item properties for changes.
    */
    public void updateFromProperties(Observable subject, Object objParam) {
    	super.updateFromProperties(subject,objParam);
        
        // N segments need N - 1 ticks: 4 segments give 3 ticks; 0 or fewer give 0.
        int segments = IntegerPropertyType.getValue(getProperties(), 
                                               ToolProperties.NO_SEGMENTS);

        if( tTickCount != segments-1 ) {
            tTickCount = segments-1;
            if( tTickCount < 0 )   tTickCount = 0;
            mMainLine.setTickCount(tTickCount);
        }
        // Marked changed even when the tick count stayed the same.
        setChanged();
    }
        
        
    //  method:     saveObjectArchiveData
    /**
    *  Allows an object to write its object specific data.
    */
    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException
    {
        // todo: fix?
        int segments = IntegerPropertyType.getValue(getProperties(), 
                                               ToolProperties.NO_SEGMENTS);

        super.saveObjectArchiveData(save);
        // Bar length goes out under ID 10151, the same ID restoreObjectArchiveData reads it back
        // with.
        save.writeDouble(mBarLen, PARALLELS_BARLEN_ARC);
    }
    
        
    //  method:     restoreObjectArchiveData
    /**
    *  Allows an object to read its object specific data.
    */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
        throws OptionalDataException, ClassNotFoundException, IOException
    {
        switch( restore.getClassID() ) {
            case PARALLELS_BARLEN_ARC:
                mBarLen = restore.readDouble();
                break;
            case PARALLELS_TICKCOUNT_ARC:
                // Archived tick count; restoreToAction copies it into the properties when they
                // hold no segment count.
                tTickCount = restore.readInt();
                break;
            default: 
                super.restoreObjectArchiveData(restore);
        }
    } // end restoreObjectArchiveData
    
                
    //  method:     restoreToAction
    /**
    *  Sets the action that is used to restore an object.
    */
    public void restoreToAction(Object subject)
    {
        // These figures are added before the superclass restore runs.
        mMainLine = new LineFigure(POINT_1, POINT_2);
        mFigureList.addFigure(mMainLine);
        mFigureList.addFigure(new LineFigure(BAR_1_A, BAR_1_B, true));
        mFigureList.addFigure(new LineFigure(BAR_2_A, BAR_2_B, true));
                
        super.restoreToAction(subject);
        
        int segments = IntegerPropertyType.getValue(getProperties(), 
                                               ToolProperties.NO_SEGMENTS);
        // A zero segment count keeps the archived tick count and writes the matching segment
        // count back into the properties; otherwise the tick count is one less than the segment
        // count.
        if( segments == 0 ) {
        	getProperties().setEntry(ToolProperties.NO_SEGMENTS, tTickCount + 1, false);
        } else {
            tTickCount = segments-1;
            if( tTickCount < 0 )   tTickCount = 0;
        }

        // An archive without ID 10151 leaves the bar length 0; it then defaults to 0.3 user units.
        if( mBarLen == 0 )  mBarLen = 0.3;
        mMainLine.setTickCount(tTickCount);
        getProperties().setVisible(ToolProperties.SHOW_METERS, false);

    }
    

    //  method:     updateBounds
    /**
    *  Updates bounds associated with the parallels tool.
    *  
    *  Note:  The bounds should be a shape in display space, so that 
    *              the shape is constant relative to changes in magnification.
    *
    *  @return         the bounds of the parallels tool in display space
    */
    protected Boundary updateBounds()
    {
    	DPoint p1 = mHandles[POINT_1].getDisplayPoint();
    	DPoint p2 = mHandles[POINT_2].getDisplayPoint();
        Line2D.Double    line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
        // The main line is stroked to give it width; the bars are added as plain lines.
        Boundary b = new Boundary (STROKE_FACTORY.createStrokedShape(line));

        // Bar handles are refreshed first so their display points match the current main line.
        deriveHandles();

        p1 = mHandles[BAR_1_A].getDisplayPoint();
        p2 = mHandles[BAR_1_B].getDisplayPoint();
        line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
        b.addShape(line);

        p1 = mHandles[BAR_2_A].getDisplayPoint();
        p2 = mHandles[BAR_2_B].getDisplayPoint();
        line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
        b.addShape(line);

        return b;
    } // end updateBounds


    //  method:     deriveHandles
    /**
    * Refreshes the locations of transient (invisible and derived) handles 
    * from the persistent ones:  0,1 (and mBarLen)
    */
    private void deriveHandles()
    {
        UPoint      p1 = mHandles[POINT_1].getUserPoint();
        UPoint      p2 = mHandles[POINT_2].getUserPoint();
        double      lineAngle = 0;
        try {
            lineAngle = Geometry.angle(p1,p2);
        } catch( IdenticalPointsException ex ) {
            // Do nothing special. Keep persistent handles equal.
            // lineAngle val irrelevant but must be assigned something.
        }
        // Each bar runs at plus and minus 90 degrees from the line direction, centred on its
        // point. Example: p1 (0,0), p2 (1,0), bar length 0.3 give BAR_1_A (0,0.3) and BAR_1_B
        // (0,-0.3).
        double      rightAng = Math.PI/2;
        double      barLength = 0;
        boolean     showEndBars = BooleanPropertyType.getValue(getProperties(), ToolProperties.SHOW_ENDBARS);
        
        // With end bars off the length stays 0, so all four bar handles sit on the line's two
        // points.
        if( showEndBars ) {
            barLength = mBarLen;
        }
        mHandles[BAR_1_A].setUserPoint(Geometry.getPolarPoint(p1,lineAngle+rightAng,barLength));
        mHandles[BAR_1_B].setUserPoint(Geometry.getPolarPoint(p1,lineAngle-rightAng,barLength));
        mHandles[BAR_2_A].setUserPoint(Geometry.getPolarPoint(p2,lineAngle+rightAng,barLength));
        mHandles[BAR_2_B].setUserPoint(Geometry.getPolarPoint(p2,lineAngle-rightAng,barLength));
    } // end deriveHandles


} // end class Parallels
