/*
 * Draws an annotation pointer made of two short arrow-head strokes from a head handle and a text
 * label near a tail handle. Every point is a handle in mHandles, addressed by the index constants
 * below. Creation fixes the head at the press point and lets the tail follow the drag. setDerived
 * rebuilds the hidden head-end and label handles from head and tail, and updateBounds runs it
 * before measuring. Property changes flow through updateFromProperties, and clicking the label
 * opens the properties dialog unless the series is read-only.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.Colour;
import com.dranora.env.typelists.FontType;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.types.ColourPropertyType;
import com.dranora.gui.propertiesdialog.types.FontTypePropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.figure.TextNoteFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.util.Observable;

public abstract class AbstractPointerAnnotationTool extends AbstractTool
{
    /**
     * Indexes into mHandles; LineFigure and TextNoteFigure refer to handles by these numbers, so
     * they must match the slots filled in the constructor.
     */
    protected static final int HEAD_HANDLE = 0;
    protected static final int DIRECTION_HANDLE = 1;
    protected static final int TAIL_HANDLE = 2;
    protected static final int LABEL_HANDLE = 3;
    
    /**
     * The two head-end handles are private because only setDerived positions them; they are never
     * dragged directly.
     */
    private static final int HEADEND_1_HANDLE = 4;
    private static final int HEADEND_2_HANDLE = 5;
    
    /**
     * Array size for mHandles; it must exceed the largest index used, which is 5.
     */
    private static final int HANDLE_COUNT = 6;
    
    protected static final double DEGREES_90 = Math.PI / 2.0d;
    
    /**
     * Arrow-head size in display pixels, converted to user units only when the scaling is
     * calibrated.
     */
    private static final int HEAD_LENGTH_D = 8;
    private static final int HEAD_HALF_WIDTH_D = 6;
    
    /**
     * Rebuilt by rebuildFigures and cleared by dispose, so it is null between dispose and any
     * later restore.
     */
    private transient TextNoteFigure mTextFigure;

    /**
     * Set only in restoreToAction from the series; until then it stays false and label clicks open
     * the dialog.
     */
    private transient boolean mIsReadOnly = false;

    /**
     * The creation mode.
     */
    public AbstractPointerAnnotationTool(DrawingModel drawingModel, DPoint start, DPoint end)
    {
        super(drawingModel);

        // Head, head-end and label handles are hidden; only the direction and tail handles are
        // shown, taking their colour from this tool.
        mHandles = new Handle[HANDLE_COUNT];

        mHandles[HEAD_HANDLE] = new Handle(getDrawingModel());
        mHandles[HEAD_HANDLE].setVisible(false);

        mHandles[HEADEND_1_HANDLE] = new Handle(getDrawingModel());
        mHandles[HEADEND_1_HANDLE].setVisible(false);

        mHandles[HEADEND_2_HANDLE] = new Handle(getDrawingModel());
        mHandles[HEADEND_2_HANDLE].setVisible(false);

        mHandles[LABEL_HANDLE] = new Handle(getDrawingModel());
        mHandles[LABEL_HANDLE].setVisible(false);

        mHandles[DIRECTION_HANDLE] = new Handle(getDrawingModel());
        mHandles[DIRECTION_HANDLE].setColourAncestor(this);

        mHandles[TAIL_HANDLE] = new Handle(getDrawingModel());
        mHandles[TAIL_HANDLE].setColourAncestor(this);

        // Figures are built after the handles exist because they reference handle slots by index.
        rebuildFigures();
    }

    /**
     * The move/select mode (rebuild).
     */
    public AbstractPointerAnnotationTool()
    {
    }

    public void dispose()
    {
        mTextFigure = null;
        super.dispose();
    }

    public void restoreToAction(Object view)
    {
        // Figures are rebuilt first so that mTextFigure exists when the font and label are applied
        // below.
        rebuildFigures();
        super.restoreToAction(view);

        // The view argument must be a TemplatingView; any other object makes this cast throw.
        mIsReadOnly = ((TemplatingView)view).getSeries().getReadOnly();

        FontType font = FontTypePropertyType.getValue(getProperties(), ToolProperties.FONT);
        mTextFigure.setFont(font.getFont(), font.getI18NFont());
        String inputValue = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
        mTextFigure.setText(inputValue);
    }

    /**
     * Method called when creation starts.
     *
     * @param shiftDown whether the shift button is pressed
     * @param dx        x coord
     * @param dy        y coord
     */
    public void startCreate(boolean shiftDown, int dx, int dy)
    {
        // Head, tail and direction start at the press point, giving a zero-length shaft until the
        // first drag.
        mHandles[HEAD_HANDLE].setDisplayPoint(dx, dy);
        mHandles[TAIL_HANDLE].setDisplayPoint(dx, dy);
        mHandles[DIRECTION_HANDLE].setDisplayPoint(dx, dy);
    }

    /**
     * Method called when the handle is dragged.
     *
     * @param shiftDown whether the shift button is pressed
     * @param dx        x coord
     * @param dy        y coord
     */
    public void continueCreate(boolean shiftDown, int dx, int dy)
    {
        // Only the tail follows the drag, so the head stays where creation started.
        mHandles[TAIL_HANDLE].setDisplayPoint(dx, dy);
    }

    /**
     * Derives the direction handle. Does nothing by default; subclasses
     * may override.
     */
    protected void deriveDirectionalHandle()
    {
    }

    protected double getShaftLengthMM()
    {
        // A value of zero or less means no fixed shaft length; setDerived applies only positive
        // values.
        return -1.0d;
    }

    protected double getArrowHeadAngle()
    {
        UPoint head = mHandles[HEAD_HANDLE].getUserPoint();
        UPoint tail = mHandles[TAIL_HANDLE].getUserPoint();
        
        // For coincident head and tail the angle stays 0 rather than being computed from two equal
        // points.
        double arrowHeadAngle = 0.0d;
        if (head.distance(tail) > 0.0d)
        {
            arrowHeadAngle = head.angle(tail);
        }
        return arrowHeadAngle;
    }

    protected void setDerived()
    {
        UPoint head = mHandles[HEAD_HANDLE].getUserPoint();
        UPoint tail = mHandles[TAIL_HANDLE].getUserPoint();

        double endAngle = 0.0d;
        double shaftLengthU = head.distance(tail);
        if (shaftLengthU > 0.0d)
        {
            endAngle = head.angle(tail);
            // The tail's display angle is the complement of the shaft angle, 90 degrees minus
            // endAngle.
            mHandles[TAIL_HANDLE].setDisplayAngle(DEGREES_90 - endAngle);
        }

        // Fallback head sizes in user units, used whenever the scaling is not in calibrated status
        // 3.
        double headLengthU = 0.006d;
        double headHalfWidthU = 0.003d;
        Scaling sm = getDrawingModel().getScaling();
        // Only in calibrated status 3 are pixel sizes converted and a fixed shaft length from
        // getShaftLengthMM honoured.
        if (sm.getCalibratedStatus() == 3)
        {
            headLengthU = sm.pixToUsr(HEAD_LENGTH_D);
            headHalfWidthU = sm.pixToUsr(HEAD_HALF_WIDTH_D);

            double restrictedShaftLengthMM = getShaftLengthMM();
            if (restrictedShaftLengthMM > 0.0d)
            {
                shaftLengthU = sm.mmToUsr(restrictedShaftLengthMM);
            }
        }
        
        // With no fixed length, shaftLengthU is the head-tail distance, so the tail lands back on
        // its own position. With a fixed length, it is moved along the same direction to that
        // distance.
        UPoint tailPos = head.polarPoint(endAngle, shaftLengthU);
        mHandles[TAIL_HANDLE].setUserPoint(tailPos);
        
        UPoint labelStart = mHandles[TAIL_HANDLE].getUserPoint();
        // When the tail lies left of the head, the label start moves left by the label width plus
        // 20 pixels so the text sits beyond the tail.
        if (tailPos.x < head.x && sm.getCalibratedStatus() == 3)
        {
            // - Shift the label to the left
            double labelWidthD = mTextFigure.getLabelSize().getWidth();
            double labelWidthU = sm.pixToUsr(labelWidthD + 20.0d);
            labelStart = new UPoint(labelStart.x - labelWidthU, labelStart.y);
        }
        mHandles[LABEL_HANDLE].setUserPoint(labelStart);

        // Runs after tail and label are final, so an override sees their derived positions.
        deriveDirectionalHandle();

        // - Derive the head-ends from the head and tail positions
        double arrowHeadAngle = getArrowHeadAngle();

        // - Angle from the horizontal of a line that bisects the angle
        //   between the two arrow-head lines and the main shaft
        double headBisectorAngle = DEGREES_90 - arrowHeadAngle;
        // headEndMid lies headLengthU along the shaft from the head. The two ends sit
        // headHalfWidthU either side of it at angles arrowHeadAngle-90 and arrowHeadAngle+90
        // degrees; for an angle of 0 that is -90 and +90 degrees.
        UPoint headEndMid = head.polarPoint(arrowHeadAngle, headLengthU);
        UPoint headEnd1 = headEndMid.polarPoint(-headBisectorAngle, headHalfWidthU);
        mHandles[HEADEND_1_HANDLE].setUserPoint(headEnd1);

        UPoint headEnd2 = headEndMid.polarPoint((Math.PI - headBisectorAngle), headHalfWidthU);

        mHandles[HEADEND_2_HANDLE].setUserPoint(headEnd2);
    }

    protected Boundary updateBounds()
    {
        // Head-end positions are re-derived first so the display points read below are current.
        setDerived();

        Boundary boundary = new Boundary();
        DPoint head = mHandles[HEAD_HANDLE].getDisplayPoint();
        DPoint headend1 = mHandles[HEADEND_1_HANDLE].getDisplayPoint();
        DPoint headend2 = mHandles[HEADEND_2_HANDLE].getDisplayPoint();

        Line2D.Double head1 = new Line2D.Double(head.x, head.y, headend1.x, headend1.y);
        Line2D.Double head2 = new Line2D.Double(head.x, head.y, headend2.x, headend2.y);

        // Bounds cover only the two head strokes and the label area.
        boundary.addShape(STROKE_FACTORY.createStrokedShape(head1));
        boundary.addShape(STROKE_FACTORY.createStrokedShape(head2));
        boundary.addShape(mTextFigure.getLabelBounds());

        return boundary;
    }

    public void updateFromProperties(Observable o, Object arg)
    {
        // Only font or text changes set this flag; a colour change alone does not trigger
        // re-derivation.
        boolean changed = false;

        super.updateFromProperties(o, arg);

        FontType font = FontTypePropertyType.getValue(getProperties(), ToolProperties.FONT);
        if (mTextFigure.setFont(font.getFont(), font.getI18NFont()))
        {
            changed = true;
        }

        Colour colour = ColourPropertyType.getValue(getProperties(), ToolProperties.COLOUR);
        // DEFAULT and NaC both clear the explicit colour by passing null.
        if (colour == Colour.DEFAULT || colour == Colour.NaC)
        {
            setExplicitColor(null);
        }
        else
        {
            setExplicitColor(colour.getColor());
        }

        String inputValue = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
        if (mTextFigure.setText(inputValue))
        {
            changed = true;
        }

        // The label size is refreshed before setDerived because the left shift of the label
        // depends on its width.
        if (changed)
        {
            setChanged();
            mTextFigure.refreshSize();
            setDerived();
        }
    }

    protected IncrementalCreationManager createCreationManager()
    {
        // Returning null makes the AbstractTool constructors skip installing an incremental
        // creation manager.
        return null;
    }

    /**
     * Each call appends three figures to mFigureList and replaces mTextFigure with a new label
     * figure carrying its own click listener.
     */
    protected void rebuildFigures()
    {
        LineFigure head1 = new LineFigure(HEAD_HANDLE, HEADEND_1_HANDLE);
        mFigureList.addFigure(head1);

        LineFigure head2 = new LineFigure(HEAD_HANDLE, HEADEND_2_HANDLE);
        mFigureList.addFigure(head2);

        mTextFigure = new TextNoteFigure(LABEL_HANDLE);
        mFigureList.addFigure(mTextFigure);
        mTextFigure.addActionListener(new TextLeftClickListener(this));
    }

    private static class TextLeftClickListener implements ActionListener
    {
        private final AbstractPointerAnnotationTool mTextOverlay;

        public TextLeftClickListener(AbstractPointerAnnotationTool textOverlay)
        {
            mTextOverlay = textOverlay;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Clicks are handled only when they come from an OVDisplay and the series is not
            // read-only.
            if (e.getSource() instanceof OVDisplay && !mTextOverlay.mIsReadOnly)
            {
                OVDisplay src = (OVDisplay) e.getSource();
                int hitX = src.getX();
                int hitY = src.getY();
                ItemPropertiesList propertiesList = mTextOverlay.getPropertiesList();

                // The dialog is pointed at this tool's properties before the right-click menu is
                // shown at the source's x and y.
                ItemPropertiesDialog.getDialog().setPropertyItem(propertiesList, mTextOverlay, false);
                mTextOverlay.getRightClickMenu().show(propertiesList, hitX, hitY);
            }
        }
    }
}
