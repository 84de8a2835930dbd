/*
 * A text annotation anchored by one handle, showing a TextNoteFigure whose text is the
 * user-editable content. The no-arg constructor creates the label, font and colour properties that
 * drive the figure. updateFromProperties copies the label into the content and the figure, and
 * refreshFromProperties applies font and colour. Archiving writes the tooltip and the content
 * under their own keys. After a restore, restoreToAction rebuilds the transient figure and pushes
 * the content back into the label property. The drag flag stops the click that ends a drag from
 * selecting the tool.
 */
package com.dranora.ortho.overlay;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.Colour;
import com.dranora.env.typelists.FontType;
import com.dranora.gui.propertiesdialog.types.ColourPropertyType;
import com.dranora.gui.propertiesdialog.types.FontTypePropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.figure.TextNoteFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.SingleClickCreationManager;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ToolProperties;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;

public class AnnotationText extends AbstractTool {
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getResourceBundle("com.dranora.ortho.overlay.ResBundle");

    /**
     * Index of the only handle in mHandles; HANDLE_COUNT sizes that array to one.
     */
    public static final int POINT_1 = 0;
    public static final int HANDLE_COUNT = 1;

    protected String mToolTipText;
    protected String mContent;  // Not the figure label; this is free-text that the user can edit

    // Set while a drag is in progress; cleared when the drag ends and by handleClick,
    // so that the click that finishes a drag does not select the tool.
    protected transient boolean mDoingDrag = false;

    /**
     * Not archived, so it exists only after the canvas constructor or restoreToAction has built
     * it; setText, addActionListener and dispose all need it to be non-null.
     */
    protected transient TextNoteFigure mFigure;

    /**
     * Builds the handle and the figure, and registers a listener that routes clicks on the figure
     * into handleClick. It then applies the current font and colour properties to the new figure.
     */
    public AnnotationText(DrawingModel canvas, DPoint pos1, String tooltip) {
        super(canvas);
        mToolTipText = tooltip;
        mHandles = new Handle[HANDLE_COUNT];
        mHandles[POINT_1] = new Handle(canvas, pos1);
        mFigure = new TextNoteFigure(getColourManager(), 0, tooltip);
        mFigureList.addFigure(mFigure);
        mFigure.addActionListener(new TextLeftClickListener(this));

        refreshFromProperties();
    }

    /**
     * Creates properties only, with no handle or figure, so restoreToAction must run before
     * anything touches mFigure. LABEL is added with no value, so updateFromProperties falls back
     * to the default label; the font defaults to NORMAL_14 and the colour to DEFAULT.
     */
    public AnnotationText() {
        ToolProperties properties = new ToolProperties();
        setProperties(properties);

        properties.addEntry(ToolProperties.LABEL, false);
        properties.addEntry(ToolProperties.FONT, false);
        properties.setEntry(ToolProperties.FONT, FontType.NORMAL_14, false);
        properties.addEntry(ToolProperties.COLOUR, false);
        properties.setEntry(ToolProperties.COLOUR, Colour.DEFAULT, false);
    }

    /**
     * The tool is not created by dragging out a shape.
     */
    public boolean isDragCreatable() {
        return false;
    }

    @Override
    public void dispose() {
        // The figure is removed from the list before it is disposed, so the list never holds a
        // disposed figure.
        mFigureList.removeFigure(mFigure);
        DisposeUtils.dispose(new MTLDisposable[]{mFigure});
    }

    /**
     * A click selects the tool only when it misses the handle and does not finish a drag. The
     * superclass is always passed true for the click flag, whatever the caller gave.
     */
    protected void handleClick(boolean shiftMod, boolean leftClickOnHandle, int x, int y) {
        int handle = hitHandle(x, y);
        if (handle == -1 && !mDoingDrag) {
            // NB Superclass function does the highlighting of the tool when selected
            super.handleClick(shiftMod, true, x, y);
        }
        // Cleared on every path, so only the first click after a drag is suppressed.
        mDoingDrag = false;
    }

    public void startDrag(boolean shiftMod, boolean leftClick, int x, int y) {
        mDoingDrag = true;
        super.startDrag(shiftMod, leftClick, x, y);
    }

    public void clearDrag(boolean shiftMod) {
        mDoingDrag = false;
        super.clearDrag(shiftMod);
    }

    public void endDrag(boolean shiftMod, int x, int y) {
        mDoingDrag = false;
        super.endDrag(shiftMod, x, y);
    }

    /**
     * A null or empty label is replaced by the resource-bundle default. For example, clearing the
     * label field shows the default text, not an empty note.
     */
    @Override
    public void updateFromProperties(Observable observed, Object args) {
        super.updateFromProperties(observed, args);
        refreshFromProperties();

        String inputValue = StringPropertyType.getValue(getProperties(), ToolProperties.LABEL);
        if (inputValue == null
                || inputValue.length() == 0) {
            inputValue = mResBundle.getString("annotation_Default_Label");
        }

        setText(inputValue);
        setChanged();
    }

    /**
     * The superclass data is written first, then the tooltip and content, each under its own key;
     * restoreObjectArchiveData matches on those same keys.
     */
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        super.saveObjectArchiveData(save);
        save.writeSimpleObject(mToolTipText, TEXT_OVERLAY_TIP_ARC);
        save.writeSimpleObject(mContent, TEXT_OVERLAY_CONTENT_ARC);
    }

    /**
     * Called once per archived item. It dispatches on the item's class ID, and unknown IDs fall
     * through to the superclass so inherited fields still restore.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws
            OptionalDataException, ClassNotFoundException,
            IOException {
        switch (restore.getClassID()) {
            case TEXT_OVERLAY_TIP_ARC:
                mToolTipText = restore.readString();
                break;
            case TEXT_OVERLAY_CONTENT_ARC:
                mContent = restore.readString();
                break;
            default:
                super.restoreObjectArchiveData(restore);
        }
    }

    /**
     * The figure is rebuilt with the tooltip text, and saved content then replaces that text when
     * present. LABEL is set to the content so the properties dialog shows it, and measurement
     * display is hidden. refreshFromProperties runs last so the restored font and colour reach the
     * new figure.
     */
    public void restoreToAction(Object user) {
        mFigure = new TextNoteFigure(getColourManager(), 0, mToolTipText);
        mFigureList.addFigure(mFigure);
        super.restoreToAction(user);
        // Override the tooltip text with content
        if (mContent != null) {
            mFigure.setText(mContent);
        }
        mFigure.addActionListener(new TextLeftClickListener(this));
        getProperties().setEntry(ToolProperties.LABEL, mContent, false);
        getProperties().setVisible(ToolProperties.SHOW_METERS, false);  // No measurement!
        refreshFromProperties();
    }

    public void addActionListener(ActionListener listener) {
        mFigure.addActionListener(listener);
    }

    /**
     * Never returns null; it gives "" before any text has been set.
     */
    public String getText() {
        if (mContent == null) {
            return "";
        } else {
            return mContent;
        }
    }

    /**
     * Keeps the archived field and the displayed figure text in step.
     */
    public void setText(String string) {
        mContent = string;
        mFigure.setText(string);
    }

    /**
     * A 9×9 square centred on the handle. With integer size/2 = 4, a handle at (100, 50) gives x
     * 96–105 and y 46–55; the text area is added separately in getActiveDisplayBounds.
     */
    protected Boundary updateBounds() {
        DPoint p1 = mHandles[POINT_1].getDisplayPoint();
        final int size = 9;  // Any non-zero size will do
        Rectangle2D.Double rect = new Rectangle2D.Double(p1.x - size / 2, p1.y - size / 2, size, size);
        return new Boundary(rect);
    }
    // Returns the bound union of the handles, selection rectangle, selection handles and diagnostics
    @Override
    public Boundary getActiveDisplayBounds() {
        // Starts from the superclass bounds and adds the figure's label bounds, so the text area
        // counts toward the tool's extent.
        Boundary rval = super.getActiveDisplayBounds();
        rval.addShape(mFigure.getLabelBounds());

        // We have to account for the text selection rectangle.
        Rectangle bounds = rval.getBounds();
        if (bounds != null && bounds.equals(new Rectangle())) {
            int maxX = (int)bounds.getMaxX();
            int maxY = (int)bounds.getMaxY();
            Rectangle spacer = new Rectangle(maxX, maxY, maxX + 10, maxY + 10);
            rval.addShape(spacer);
        }

        return rval;
    }

    @Override
    protected IncrementalCreationManager createCreationManager() {
        return new SingleClickCreationManager();
    }

    /**
     * Applies the FONT property to the figure. A COLOUR of DEFAULT, NaC or null clears the
     * explicit colour by passing null; any other colour is set explicitly.
     */
    private void refreshFromProperties() {
        FontType font = FontTypePropertyType.getValue(getProperties(), ToolProperties.FONT);
        mFigure.setFont(font.getFont(), font.getI18NFont());
        Colour selectedColour = ColourPropertyType.getValue(getProperties(), ToolProperties.COLOUR);
        if (selectedColour != Colour.DEFAULT && selectedColour != Colour.NaC && selectedColour != null) {
            setExplicitColor(selectedColour.getColor());
        } else {
            setExplicitColor(null);
        }
    }

    /**
     * A static nested class that holds its tool in a field. It acts only when the event source is
     * an OVDisplay and the current series is not read-only, and then forwards the display's
     * getX/getY values to handleClick.
     */
    private static class TextLeftClickListener
            implements ActionListener {
        AnnotationText mTextOverlay;

        public TextLeftClickListener(AnnotationText textOverlay) {
            mTextOverlay = textOverlay;
        }

        public void actionPerformed(ActionEvent event) {
            if (event.getSource() instanceof OVDisplay
                    && !Series.getCurrentSeries().getReadOnly()) {
                OVDisplay displayView = (OVDisplay)event.getSource();
                boolean leftButtonClick = false;
                mTextOverlay.handleClick(false, leftButtonClick, displayView.getX(),
                        displayView.getY());
            }
        }
    }

    /**
     * Archive key that identifies this tool type in saved data.
     */
    @Override
    protected int getArchiveKey() {
        return TOOL_ANNOTATION_TEXT_ARC;
    }
}
