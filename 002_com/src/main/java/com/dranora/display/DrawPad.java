/*
 * Builds a black drawing surface that stacks the image contents and a scrolling ruler panel, and
 * forwards most drawing, zoom, tip and window-leveling calls to the contents. Construction creates
 * the contents before the ruler panel and then routes wheel events on the contents through a
 * combined listener. It also registers a resize hook that refreshes the zoom. Viewport and size
 * queries read the ruler panel's scroll pane or the contents' buffered image size. After dispose
 * both children are released and the fields are null, so most forwarding methods can no longer be
 * used.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.RescaleListener;
import com.dranora.display.api.Scaling;
import com.dranora.display.api.ZoomManagerInterface;
import com.dranora.gui.SuperimposeLayout;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

/**
 * We use a relative layout to mix the image plane and the
 * rulers into a single component.
 *
 * 
 */
public class DrawPad extends JPanel implements Observer, MTLDisposable{

    /**
     * Chooses which child is added: the ruler panel when true, the contents directly when false.
     */
    private static boolean SHOW_RULERS = true;

    private RulerPanel mRulers;

    private ImageDrawPadContents mContents;

    private transient String tCursorText;


    public DrawPad(){
        init(null,true);
    }

    public DrawPad(TemplatingView template_view,boolean pad_is_for_reporting){
        assert template_view != null;
        init(template_view,pad_is_for_reporting);
    }
    /**
     * The contents must exist before the rulers, and both before the wheel listener is built,
     * because that listener wraps the rulers' existing wheel handler and a zoom listener bound to
     * the contents.
     */
    private void init(TemplatingView template_view,boolean pad_is_for_reporting) {
        setBackground(Color.BLACK);
        setLayout(new SuperimposeLayout());
        mContents = new ImageDrawPadContents(this,template_view,pad_is_for_reporting);
        mRulers = new RulerPanel(this);
        mContents.addMouseWheelListener(buildMouseWheelListener());
        if (SHOW_RULERS) {
            add(mRulers);
        } else {
            add(mContents);
        }
        addComponentListener(new PadSizeChange(this));
    }
    /**
     * Ctrl-wheel zooms the contents, Alt-wheel scrolls the ruler pane horizontally, and a plain
     * wheel reuses the ruler pane's first registered wheel listener, which therefore has to exist
     * when this runs.
     */
    private DrawPadMouseWheelListener buildMouseWheelListener() {
        DrawPadMouseWheelListener.ListenerBuilder listenerBuilder = new DrawPadMouseWheelListener.ListenerBuilder();
        listenerBuilder.setVerticalScrollListener(mRulers.getMouseWheelListeners()[0]);
        listenerBuilder.setHorizonalScrollListener(new DrawPadMouseWheelListener.HorizontalScrollListener(mRulers));
        listenerBuilder.setZoomListener(new DrawPadMouseWheelListener.ZoomListener(mContents));
        return new DrawPadMouseWheelListener(listenerBuilder);
    }
    /**
     * Children are disposed before the fields are cleared and the panel is emptied. getZoomManager
     * checks for the cleared field and returns null afterwards; the other forwarding methods do
     * not check.
     */
    public void dispose() {
        DisposeUtils.dispose(new MTLDisposable[]{mContents, mRulers});
        mContents = null;
        mRulers = null;
        DisposeUtils.removeAll(new Container[]{this});
    }

    public void setDrawingModel(DrawingModel model) {
        mContents.setDrawingModel(model);
    }
    public DrawingModel getDrawingModel() {
        return mContents.getDrawingModel();
    }
    public void showTip(String text, int x, int y) {
        mContents.showTip(text,x,y);
    }
    public void hideTip() {
        mContents.hideTip();
    }
    public void hitTip(int x, int y) {
        mContents.hitTip(x,y);
    }
    /**
     * Repaints just the given region when the observed object passes a Rectangle, and the whole
     * panel for any other argument, including null.
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof Rectangle) {
            repaint((Rectangle)arg);
        } else {
            repaint();
        }
    }
    public void updateScaleLayerTooltips() {
        getContentsPanel().updateScaleLayerTooltips();
    }
    public ActionListener getDefaultActionListener() {
        return getContentsPanel().getScalePanel().getActionListener();
    }
    public void redrawRulers() {
        mRulers.redrawRulers();
    }

    public void setRecentClick(DPoint quickClick) {
        mContents.setRecentClick(quickClick);
    }

    public Dimension getImageSizePix(){
        return mContents.getImageSizePix();
    }

    /**
     * With the flag set, the width of a visible vertical bar and the height of a visible
     * horizontal bar are added to the viewport extent; an 800x600 extent with only a 15-pixel
     * vertical bar shown gives 815x600. The origin is always the current view position.
     */
    public DRectangle getViewportRectD(boolean excludeScrollBars) {
        Point upperLeft = mRulers.getViewport().getViewPosition();
        Dimension size = mRulers.getViewport().getExtentSize();

        if (excludeScrollBars) {
            int horizontalScrollBarHeight = 0;
            int verticalScrollBarWidth = 0;
            if (mRulers.getHorizontalScrollBar().isVisible()) {
                horizontalScrollBarHeight = mRulers.getHorizontalScrollBar().getHeight() ;

            }
            if (mRulers.getVerticalScrollBar().isVisible()) {
                verticalScrollBarWidth = mRulers.getVerticalScrollBar().getWidth();
            }
            size.width += verticalScrollBarWidth;
            size.height += horizontalScrollBarHeight;
        }
        return new DRectangle(upperLeft.x, upperLeft.y, size.width,size. height);
    }



    public BufferedImage createBufferedImage(boolean forPACS) {
        return mContents.createBufferedImage(forPACS);
    }
    /**
     * When the contents have a buffered image size, the area starts at the origin with that size.
     * Otherwise it takes the contents' visible origin and the size of the ruler viewport's border
     * bounds.
     */
    public Rectangle getVisibleArea() {
        Dimension bufferedImageSize = mContents.getBufferedImageSize();
        if (bufferedImageSize != null) {
            return new Rectangle(0,0,bufferedImageSize.width,bufferedImageSize.height);
        } else {
            Rectangle viewportBorderBounds = mRulers.getViewportBorderBounds();
            Rectangle visibleRect = mContents.getVisibleRect();
            return new Rectangle(visibleRect.x,visibleRect.y,viewportBorderBounds.width,viewportBorderBounds.height);
        }
    }

    /** The size of the drawable area.*/
    public Dimension getDrawableSize() {
        // Prefers the buffered image size and falls back to the contents' component size when none
        // is set.
        Dimension drawableSize = mContents.getBufferedImageSize();
        if (drawableSize == null) {
            drawableSize = mContents.getSize();
        }
        return drawableSize;
    }
    public DDimension getDrawingPanelSize(){
        Rectangle rect = this.getBounds();
        return new DDimension(rect.width, rect.height);
    }
    public Scaling getScalingModel(){
       return this.getDrawingModel().getScaling();
    }
    /**
     * Starts from the contents' bounds moved to the origin, replaced by the scaling's explicit pad
     * size when one is set. It then maps that pixel rectangle to units with the inverse transform.
     */
    public URectangle getDrawingPanelUBoundary() {
        Rectangle displayAreaPix = mContents.getBounds();
        displayAreaPix.x = 0;
        displayAreaPix.y = 0;
        Scaling scaling = getDrawingModel().getScaling();

        Dimension dim = scaling.getExplicitPadSize();
        if(dim != null)
            displayAreaPix.setBounds(0, 0, (int)dim.getWidth(), (int) dim.getHeight()) ;

        URectangle displayAreaUnits = scaling.iRTransform(displayAreaPix);
        // Only a result that is zero in both width and height is replaced by a 1x1 unit rectangle
        // at the origin, so a zero-size pad still yields a non-empty area.
        if (displayAreaUnits.getWidth() == 0 && displayAreaUnits.getHeight() == 0) displayAreaUnits = new URectangle(0d,0d,1d,1d);
        return displayAreaUnits;
    }

    public URectangle getDisplayImageArea() {
        return mContents.getDisplayImageArea();
    }
    public DRectangle getDisplayImageAreaD() {
        return mContents.getDisplayImageAreaD();
    }

    public Workspace getWorkspace() {
        return mContents.getWorkspace();
    }

    public Point getViewportRef(){
        return mRulers.getViewport().getViewPosition();
    }

    public boolean inSizeToFitMode(){
        return mContents.inSizeToFitMode();
    }

    public ImageDrawPadContents getContentsPanel(){
        return mContents;
    }

    public Graphics2D getGraphicsContext(){
        return (Graphics2D) mContents.getGraphics();
    }

    public void addRescaleListener(RescaleListener listener) {
        mContents.addRescaleListener(listener);
    }

    public void removeRescaleListener(RescaleListener listener) {
        mContents.removeRescaleListener(listener);
    }

    public Component getComponent() {
        return this;
    }

    public VectorPanel getLayerPanel(DrawingLayerID layerID){
        return mContents.getLayerPanel(layerID);
    }

    public void scrollTo(boolean permitSelect, int x, int y) {
        mContents.scrollTo(permitSelect,x,y);
    }

    public void setCursorText(String text) {
        tCursorText = text;
    }
    public String getCursorText() {
        // Returns an empty string when no cursor text has been set or it was set to null.
        return tCursorText != null ? tCursorText : "";
    }
    public WindowLevelingController getWindowLevelingController() {
        return mContents.getWindowLevelingController();
    }
    public void winLevelTo(boolean permitSelect, int x, int y) {
        mContents.winLevelTo(permitSelect,x,y);
    }
    public boolean invertImage() {
        return mContents.invertImage();
    }


    public ZoomManagerInterface getZoomManager(){

        if(mContents != null)
            return mContents.getZoomManager();

        return null;
    }

    public double zoomContents(double z, boolean Actual) {
        return mContents.zoomContents(z,Actual);
    }

    public void rememberCursorLoc(int x, int y) {
        mContents.rememberCursorLoc(x,y);
    }

    private static class PadSizeChange extends ComponentAdapter{
        private DrawPad mParentImageDrawPad;

        private PadSizeChange(DrawPad parentImageDrawPad) {
            mParentImageDrawPad = parentImageDrawPad;
        }

        @Override
        public void componentResized(ComponentEvent evt) {
            mParentImageDrawPad.mContents.refreshZoom(true);
        }
    }
}
