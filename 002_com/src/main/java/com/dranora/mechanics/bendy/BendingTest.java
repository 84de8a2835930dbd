/*
 * Interactive Swing harness for bending a rectangular plate around a four-corner anvil. The
 * constructor builds a row of clickable controls and then the two shapes, and paint draws the
 * controls followed by the anvil, the plate and the plate's edge through the shared display
 * transform. Mouse clicks go to Interaction: a click inside a control runs that control's action,
 * otherwise the click moves the plate or wraps it around the anvil, and then the panel repaints.
 * The state the actions change is the three coordinate flags and the plate's edge, and each change
 * is followed by a repaint so the next paint shows it.
 */
package com.dranora.mechanics.bendy;

import com.dranora.mechanics.bendy.model.NodeEnumerator;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UVector;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class BendingTest extends JPanel {

	private static final int ANVIL_X = 200;
	private static final int ANVIL_Y = 80;
	private static final int LEFT_FACE_X = 220;
	private static final int THICKNESS = 60;
	private static final int STOCK_Y = 75;
	private static final int STOCK_HEIGHT = 320;

    private JPanel mContents;
    private Anvil mAnvil;
    private FlexibleBody mPlate;
    /**
     * Shared by drawing and click handling: every model point is mapped through it before it is
     * drawn, and buildContents hands the same object to the anvil.
     */
    private OVTransform mToDisplayTransform = new OVTransform();
    /**
     * Raw list of ControlArea; the same list object is handed to Interaction, so hit-testing and
     * painting always see the same controls.
     */
    private ArrayList mControls;
    private boolean mShowAnvilCoordinates = false;
    private boolean mShowEdgeCoordinates = false;
    /**
     * Only the stock's node coordinates are shown at start.
     */
    private boolean mShowStockCoordinates = true;
    
    public BendingTest() {
        super(new BorderLayout());
        mContents = new JPanel();
        add(mContents, BorderLayout.CENTER);
        // Controls must exist before the first paint, because paint iterates mControls without a
        // null check.
        buildControls();
        buildContents();
    }
    
    private void buildControls() {
        mControls = new ArrayList();
        // Four 28x28 squares along the top, starting 30 units apart so a 2-pixel gap separates
        // them; the int argument becomes the ActionEvent id.
        mControls.add(new ControlArea(new Rectangle(0, 0, 28, 28), 0, Color.BLACK, new ClearAction(this)));
        mControls.add(new ControlArea(new Rectangle(30, 0, 28, 28), 1, Color.RED, new ToggleAnvilCoordinatesAction(this)));
        mControls.add(new ControlArea(new Rectangle(60, 0, 28, 28), 2, Color.GREEN, new ToggleStockCoordinatesAction(this)));
        mControls.add(new ControlArea(new Rectangle(90, 0, 28, 28), 3, Color.BLUE, new ToggleEdgeCoordinatesAction(this)));
        Interaction interaction = new Interaction(mControls, this);
        addMouseListener(interaction);
    }
    
	/**
	 * Overrides paint rather than paintComponent, so the controls and shapes are drawn after
	 * super.paint and end up on top of the child panel.
	 */
	public void paint(Graphics g) {
		super.paint(g);
        Iterator i = mControls.iterator();
	    while (i.hasNext()) {
	        ControlArea control = (ControlArea)i.next();	
	        control.display((Graphics2D)g);
	    }
        drawContents(g);
	}
	
	protected void buildContents() {
		// The anvil starts at (200,80) and bulges out to x=210 between y=130 and y=280, so the
		// stock's left face at x=220 begins 10 units clear of it.
		UPoint[] corners = new UPoint[] {
				new UPoint(ANVIL_X,ANVIL_Y), new UPoint(ANVIL_X+10, ANVIL_Y+50),
				new UPoint(ANVIL_X +10, ANVIL_Y+200), new UPoint(ANVIL_X - 10, ANVIL_Y +280)};
		mAnvil = new BasicAnvil(corners);
		mAnvil.setToDisplayTranform(mToDisplayTransform);
		
		// The stock is a 60-wide, 320-tall rectangle from (220,75) to (280,395), with corners
		// listed down the left face and then up the right.
		corners = new UPoint[] {
				new UPoint(LEFT_FACE_X, STOCK_Y),
				new UPoint(LEFT_FACE_X, STOCK_Y+STOCK_HEIGHT),
				new UPoint(LEFT_FACE_X + THICKNESS, STOCK_Y+STOCK_HEIGHT),
				new UPoint(LEFT_FACE_X + THICKNESS, STOCK_Y)
		};
		
		mPlate = new BasicFlexibleBody(corners, null);
	}
	
	protected void drawContents(Graphics g) {
		// Works on a copy of the Graphics so color and stroke changes here do not leak to the
		// caller; the copy is disposed at the end.
		Graphics2D g2D = (Graphics2D)g.create();
		
		if (mAnvil != null) {
			g2D.setColor(Color.RED);
			mAnvil.drawDiagnostics(g2D);
	        
		    if (mShowAnvilCoordinates) {
		    	// One DPoint is reused for every node: transform writes into it and drawCoord uses
		    	// it before the next node overwrites it.
		    	DPoint dp = new DPoint();
		        NodeEnumerator e =mAnvil.getNodeEnumerator();
		        while (e.hasNext()) {
		            UPoint curr = (UPoint) e.next();
		            DebugUtils.drawCoord(g2D, mToDisplayTransform.transform(curr, dp));
		        }
		    }
		}
        
        if (mPlate != null) {
        	g2D.setColor(Color.GREEN);
			mPlate.drawDiagnostics(g2D, mToDisplayTransform);
		    if (mShowStockCoordinates) {
		    	DPoint dp = new DPoint();
		        NodeEnumerator e =mPlate.getNodeEnumerator();
		        while (e.hasNext()) {
		            UPoint curr = (UPoint) e.next();
		            DebugUtils.drawCoord(g2D, mToDisplayTransform.transform(curr, dp));
		        }
		    }
		    
	        // The edge may be null, for instance after the Clear control, and then the blue layer
	        // is skipped.
	        BasicFlexibleEdge edge = mPlate.getEdge();
	        if (edge != null) {
				g2D.setColor(Color.BLUE);
				edge.drawDiagnostics(g2D, mToDisplayTransform);
				if (mShowEdgeCoordinates) {
			    	DPoint dp = new DPoint();
			        NodeEnumerator e =edge.getNodeEnumerator();
			        while (e.hasNext()) {
			            UPoint curr = (UPoint) e.next();
			            DebugUtils.drawCoord(g2D, mToDisplayTransform.transform(curr, dp));
			        }
			    }
			}
		}
		g2D.dispose();
	}
	
    /**
     * Each toggle flips one flag and repaints; Interaction also repaints after any control runs.
     */
    protected void toggleAnvilCoordinates() {
        mShowAnvilCoordinates = !mShowAnvilCoordinates;
        repaint();
    }

    protected void toggleEdgeCoordinates() {
        mShowEdgeCoordinates = !mShowEdgeCoordinates;
        repaint();
    }

    protected void toggleStockCoordinates() {
        mShowStockCoordinates = !mShowStockCoordinates;
        repaint();
    }

    /**
     * Mouse handler holding the shared control list and the panel; as a nested class it reads the
     * panel's private plate, anvil and transform fields directly.
     */
    private static class Interaction extends MouseAdapter {
        private ArrayList mControlAreas;
        private BendingTest mParentBendingTest;
    
        public Interaction(ArrayList controls, BendingTest parentBendingTest) {
            mControlAreas = controls;
            mParentBendingTest = parentBendingTest;
        }
        
        /**
         * Controls take priority: the first one containing the click runs and the method returns,
         * so that click neither moves nor wraps the plate.
         */
        public void mouseClicked(MouseEvent evt) {
            Iterator i = mControlAreas.iterator();
            while (i.hasNext()) {
                ControlArea area = (ControlArea)i.next();
                if (area.contains(evt.getPoint())) {
                    area.perform();
                    mParentBendingTest.repaint();
                    return;
                }
            }

            // Any click whose modifiers lack the primary-button flag takes this branch, so a
            // middle click counts as well.
            boolean rightClick = (evt.getModifiers() & MouseEvent.BUTTON1_MASK) == 0;
            if (rightClick) {
				// Shifts the plate by the display-space offset from its first node to the click
				// point; for example, node 0 shown at (220,75) and a click at (250,100) give a
				// shift of (30,25).
				Point2D start = mParentBendingTest.mToDisplayTransform.transform(mParentBendingTest.mPlate.getNode(0), new Point2D.Double());
				Point2D hit = evt.getPoint();
				UVector vec = new UVector(start.getX(), start.getY(), hit.getX(), hit.getY());
                mParentBendingTest.mPlate.translate(vec.getX(), vec.getY());
            } else {
            	mParentBendingTest.mPlate.wrapAround(mParentBendingTest.mAnvil);
            }
            mParentBendingTest.repaint();
        }
    }

    /**
     * Shape wrapper that adds a color, an id and an Action; every Shape method forwards to the
     * wrapped shape, so hit-testing uses its exact outline.
     */
    private static class ControlArea implements Shape {
        private Shape mShape;
        private Action mAction;
        private int mID;
        private Color mColor;
        
        public ControlArea(Shape shape, int id, Color color, Action action) {
            mShape = shape;
            mID = id;
            mColor = color;
            mAction = action;
        }
        
        /**
         * Fires the action with this area as source, the area id as event id and an empty command
         * string.
         */
        public void perform() { mAction.actionPerformed(new ActionEvent(this, mID, ""));}
        
        public void display(Graphics2D gr) {
            Graphics2D g = (Graphics2D)gr.create();
            g.setColor(mColor);
            g.draw(mShape);
            // The label starts at the left edge with its baseline at the vertical midpoint; for
            // the 28-high squares at y=0 that is y=14.
            Rectangle2D bounds = getBounds2D();
            float x = (float)bounds.getMinX();
            float y = (float)(bounds.getMinY()+bounds.getMaxY())/2;
            // The action's NAME value (Clear, Anvil, Stock or Edge) is the label text and is cast
            // to String.
            String text = (String)mAction.getValue(Action.NAME);
            g.drawString(text, x, y);
            g.dispose();
        }
        
        public Rectangle getBounds() {return mShape.getBounds();}

        public Rectangle2D getBounds2D() {return mShape.getBounds2D();}

        public boolean contains(double x, double y) {return mShape.contains(x, y);}

        public boolean contains(Point2D p) {return mShape.contains(p);}

        public boolean intersects(double x, double y, double w, double h) {return mShape.intersects(x, y, w, h);}

        public boolean intersects(Rectangle2D r) {return mShape.intersects(r);}

        public boolean contains(double x, double y, double w, double h) {return mShape.contains(x, y, w, h);}

        public boolean contains(Rectangle2D r) {return mShape.contains(r);}

        public PathIterator getPathIterator(AffineTransform at) {return mShape.getPathIterator(at);}

        public PathIterator getPathIterator(AffineTransform at, double flatness) {return mShape.getPathIterator(at, flatness);}
 
    }
    
    private static class ClearAction extends AbstractAction {
        BendingTest mParentBendingTest;
        
        public ClearAction(BendingTest parentBendingTest) {
            super("Clear");
            mParentBendingTest = parentBendingTest;
        }
        public void actionPerformed(ActionEvent e) {
        	// Removes the plate's edge; the repaint comes from Interaction after perform returns.
        	mParentBendingTest.mPlate.setEdge(null);
        }
    }

    private static class ToggleAnvilCoordinatesAction extends AbstractAction {
        BendingTest mParentBendingTest;
        
        public ToggleAnvilCoordinatesAction(BendingTest parentBendingTest) {
            super("Anvil");
            mParentBendingTest = parentBendingTest;
        }
        public void actionPerformed(ActionEvent e) {
        	mParentBendingTest.toggleAnvilCoordinates();
        }
    }

    private static class ToggleStockCoordinatesAction extends AbstractAction {
        BendingTest mParentBendingTest;
        
        public ToggleStockCoordinatesAction(BendingTest parentBendingTest) {
            super("Stock");
            mParentBendingTest = parentBendingTest;
        }
        public void actionPerformed(ActionEvent e) {
        	mParentBendingTest.toggleStockCoordinates();
        }
    }

    private static class ToggleEdgeCoordinatesAction extends AbstractAction {
        BendingTest mParentBendingTest;
        
        public ToggleEdgeCoordinatesAction(BendingTest parentBendingTest) {
            super("Edge");
            mParentBendingTest = parentBendingTest;
        }
        public void actionPerformed(ActionEvent e) {
        	mParentBendingTest.toggleEdgeCoordinates();
        }
    }
}
