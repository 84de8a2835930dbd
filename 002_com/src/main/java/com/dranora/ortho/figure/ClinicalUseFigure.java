package com.dranora.ortho.figure;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayablesList;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.CompassDirection;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Inform user of testing x-ray ...
 */
public class ClinicalUseFigure extends Figure {

    /**
     * Both bundles are loaded once when the class loads and are shared by every instance.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.figure.ResBundle");

    private static final OVResourceBundle mLegalBundle = OVResourceBundle.getBundle("com.dranora.ortho.ResLegalBundle");

    /**
     * All label strings are resolved once at class load, so a change of locale afterwards is not
     * reflected in the text.
     */
    private static final String INTERNAL_TEXT1 = mLegalBundle.getString("Internal_Clinical_Title");
    private static final String INTERNAL_TEXT2 = mLegalBundle.getString("Internal_Clinical_Description");
    private static final String ALPHA_TEXT1 = mLegalBundle.getString("Alpha_Clinical_Title");
    private static final String ALPHA_TEXT2 = mLegalBundle.getString("Alpha_Clinical_Description");
    private static final String BETA_TEXT1 = mLegalBundle.getString("Beta_Clinical_Title");
    private static final String BETA_TEXT2 = mLegalBundle.getString("Beta_Clinical_Description");
    private static final String DEMO_TEXT1 = mLegalBundle.getString("Demo_Clinical_Title");
    private static final String DEMO_TEXT2 = mLegalBundle.getString("Demo_Clinical_Description");
    /**
     * Declared as Object but added to the same raw list as the String rows; it must hold a String
     * or the toArray call in getText throws ArrayStoreException.
     */
    private static final Object TS_TEXT = mLegalBundle.getString("Incomplete_Template_Selection");
    protected int mRefH;
    protected CompassDirection mEdge;
    /**
     * Shared by all instances and only set by getBoundary when the drawing model has a graphics
     * context; until then it stays null.
     */
    private static FontRenderContext mFontContext;
    private transient DisplayListItem mItem;

    /**
     * Initializes from supplied values.
     *
     * @param ref   Reference point index.
     * @param edge  Edge for annotation.
     * @param item  Associated annotations.
     */
    public ClinicalUseFigure(
            int ref,
            CompassDirection edge,
            DisplayListItem item) {
        mRefH = ref;
        mEdge = edge;
        mItem = item;
    }

    @Override
    public String toString() {

        // Rebuilds the text on every call, so this consults the feature manager and the drawing
        // model.
        return "{ClinicalUseFigure: content=" + Arrays.asList(getText()) + "}";
    }

    @Override
    public void draw(VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible) {
        if (visible) {
            Font font = OVFontFactory.CLINICAL_USE_FONT.getFont();
            double resizeFontRatio = getFontResizeFactor();
            // If we are saving this image then we have to over-ride the font size
            if (panel.getDrawingModel().weAreSaving()) {
                double fullWidth = panel.getDrawingModel().getFullImageSize().width;
                double fullHeight = panel.getDrawingModel().getFullImageSize().height;
                // Scale relative to a 750px baseline using the larger image dimension
                resizeFontRatio = (fullWidth > fullHeight ? fullWidth : fullHeight) / 750.0;
            }
            // Build a new font with the correctly scaled size
            g.setFont(new Font(font.getName(), font.getStyle(), (int) (font.getSize() * resizeFontRatio)));
            Font fnt = g.getFont();
            ((Graphics2D) g).setFont(fnt);
            Color prev = g.getColor();

            // mRefH must be a valid index into handles; every row is laid out relative to this
            // point.
            DPoint pos = handles[mRefH].getDisplayPoint();
            String[] array = getText();
            double offset = 0;
            // Loop through the text drawing each row of text
            for (int i = 0; i < array.length; i++) {
                String content = array[i];
                // Dont waste CPU with blank lines
                if (content.length() > 0) {
                    // Blank rows are skipped before the offset grows, so they take up no vertical
                    // space.
                    Rectangle2D stringBounds = fnt.getStringBounds(content, ((Graphics2D) g).getFontRenderContext());
                    double width = stringBounds.getWidth();
                    double height = stringBounds.getHeight();
                    boolean drawInColor = OVPrefColourProvider.getDrawInColor(panel.getDrawingModel().weAreSaving());
                    // The offset grows before the row is drawn, so the first baseline is already
                    // one row height from the reference point.
                    offset += HDimension.size(height);
                    double y = 0;
                    // Rows stack either below or above the reference point
                    if (mEdge == CompassDirection.NORTH) {
                        // Note that image scaling is applied by drawString
                        if (drawInColor) {
                            g.setColor(Color.RED);
                        }
                        y = pos.y + offset;
                    } else {
                        if (drawInColor) {
                            g.setColor(Color.YELLOW);
                        }
                        y = pos.y - offset;
                    }
                    // Each row is centred horizontally on the reference point.
                    g.drawString(content, (int) (pos.x - width / 2), (int) y);
                }
            }
            // Restore original colour
            g.setColor(prev);
        }
    }

    @Override
    public Boundary getBounds(Handle[] handles) {
        // Always an empty boundary; the hit area comes from getBoundary instead.
        return new Boundary();
    }

    private static void setFontContext(FontRenderContext fontContext) {

        mFontContext = fontContext;
    }

    public Shape getBoundary(Handle[] handles) {
        GeneralPath boundary = new GeneralPath();
        DrawingModel model = getDrawingModel();
        Graphics2D g2d = model.getGraphicsContext();
        if (g2d != null) {
            setFontContext(g2d.getFontRenderContext());
        }
        // Rows are measured with XRAY_MARKER_FONT at its unscaled size, not the scaled font used
        // in draw.
        Font fnt = OVFontFactory.XRAY_MARKER_FONT.getFont();
        String[] array = getText();
        double offset = 0;
        for (int i = 0; i < array.length; i++) {
            String content = array[i];
            DPoint pos = handles[mRefH].getDisplayPoint();

            // A 26x26 square around the handle is appended for every row, including rows that are
            // skipped below. Example: a handle at (100,100) covers 88 to 114 on each axis.
            Rectangle2D r = new Rectangle2D.Double(pos.x - 12.0, pos.y - 12.0, 26.0, 26.0);
            boundary.append(r, false);

            if (content == null || content.length() <= 0 || mFontContext == null) {
                continue;
            }
            Rectangle2D bounds = fnt.getStringBounds(content, mFontContext);
            double width = bounds.getWidth();
            double height = bounds.getHeight();
            // Rows stack from the reference point the same way draw lays them out
            offset += HDimension.size(height);

            double x = pos.x - width / 2;
            double y = (mEdge == CompassDirection.NORTH) ? pos.y + offset - height : pos.y - offset - height;
            DDimension panelSize = model.getDrawingPanelSize();
            // The clamps keep the text box inside the panel while panning. If the text is wider or
            // taller than the panel, the start coordinate becomes negative.
            if (x < 0) {
                //clip when panning x
                x = 0;
            } else if (x + width > panelSize.width) {
                //clip when panning x
                x = panelSize.width - width;
            }
            if (y < 0) {
                //clip when panning y
                y = 0;
            } else if (y + height > panelSize.height) {
                //clip when panning y
                y = panelSize.height - height;
            }
            // The box starts 2 px before the text and ends 3 px after it.
            double boundsWidth = width + 5;
            double boundsHeight = height + 5;
            boundary.append(new Rectangle((int) x - 2, (int) y - 2, (int) (boundsWidth), (int) (boundsHeight)), false);
        }
        return boundary;
    }

    /**
     * Gets label text.
     *
     * @return Text appropriate for current user status.
     */
    protected String[] getText() {

        // Rows come in a fixed order: release title and description, unregistered-user line,
        // template warning, then the debug line.
        String[] returnArray;
        // If we have a clinical use message it should be at the top of the stack
        List text2Display = new ArrayList();
        // Only the first matching release state adds its two rows.
        if (OVFeatureManager.isInternalRelease()) {
            text2Display.add(INTERNAL_TEXT1);
            text2Display.add(INTERNAL_TEXT2);
        } else if (OVFeatureManager.isAlphaRelease()) {
            text2Display.add(ALPHA_TEXT1);
            text2Display.add(ALPHA_TEXT2);
        } else if (OVFeatureManager.isBetaRelease()) {
            text2Display.add(BETA_TEXT1);
            text2Display.add(BETA_TEXT2);
        } else if (OVFeatureManager.isDemo()) {
            text2Display.add(DEMO_TEXT1);
            text2Display.add(DEMO_TEXT2);
        }
        // If our user has not registered so show a message
        if (OVFeatureManager.isUserUnregistered()) {
            // Prefer the host user name, fall back to the registration name
            String userName = Environment.getAPI().getHostUserName();
            // Falls back to the registration name only when no host user name is available.
            if (userName == null) {
                userName = Environment.getCurrentRegistrationName();
            }
            text2Display.add(mResBundle.getString("Unregistered_User", I18NString.getI18NString(userName)));
        }
        
        // Check to see if we need to display the warning message
        DisplayablesList templatingDisplayList = getDrawingModel().getTemplatingDisplayList();
        Iterator iterator = templatingDisplayList.iterator();
        while (iterator.hasNext()) {
            Displayable object = (Displayable) iterator.next();
            if (object instanceof ProsthesisTemplate) {
                boolean displayWarning = false;
                ProsthesisTemplate template = (ProsthesisTemplate) object;
                Iterator<DrawingLayerID> i = template.getDrawingLayersIterator();
                while (i.hasNext()) {
                    DrawingLayerID layerID = i.next();
                    // Layer IDs are compared by identity.
                    if (getDrawingModel().getTopLayer() == layerID) {
                        // Display the message you need to show this
                        displayWarning = true;
                        break;
                    }
                }
                // Now see if we need to display the message
                if (displayWarning) {
                    Prosthesis curr = template.getProsthesis();
                    if (curr.hasSelectedTemplate(SelectorType.MANUAL_REC)) {
                        // We have a selection no message required
                        // This is the good case
                    } else {
                        // This might not be what the user means as we do not have a template selected
                        // Prompt the user to select something
                        text2Display.add(TS_TEXT);
                        // Leaves the outer loop too, so the warning is added at most once however
                        // many templates qualify.
                        break;
                    }
                }
            }
        }

        // Display the Debug Signature message ONLY if we want to see it
        if (DebugUtils.isSignatureActive(DranoRaDebugControl.CLINICAL_MESSAGE_DEBUG)) {
            text2Display.add("Debug Statement");
        }

        int text2DisplaySize = text2Display.size();
        // If we have stuff in the bucket the send it back as a String Array
        if (text2DisplaySize > 0) {
            returnArray = new String[text2DisplaySize];
            returnArray = (String[]) text2Display.toArray(returnArray);
        } else {
            returnArray = new String[]{};
        }

        return returnArray;
    }
}
