/*
 * Swing panel that, only when the display-test debug signature is active, shows an X-ray in a
 * DrawPad. The X-ray comes from a resource named in an image bundle. buildContents wraps that
 * resource in a MedicalImage and XRay, loads it into a new WorkspaceModel and binds the model to a
 * second pad. paint draws the children and then paints the current pad again through drawContents.
 */
package com.dranora.display.test;

import com.dranora.display.DrawPad;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.model.WorkspaceModel;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.XRay;
import com.dranora.resources.ResourceLoaderJAR;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.JPanel;

public class ClinicalDisplayTest extends JPanel {
    /**
     * The bundle maps the key "test_xray" to the resource name that buildContents looks up.
     */
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.display.test.ResImages");
    private DrawPad mPad;

    public ClinicalDisplayTest() {
        super(new BorderLayout());
        // Without the signature the panel stays empty and mPad stays null, which is why
        // drawContents checks for null.
        if(DebugUtils.isSignatureActive(DranoRaDebugControl.SHOW_DISPLAY_TEST)) {
            mPad = new DrawPad();
            add(mPad,BorderLayout.CENTER);
            buildContents();
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        drawContents(g);
    }

    protected void buildContents() {
        String xrayName = mImgBundle.getString("test_xray");
        URL url = ResourceLoaderJAR.getResourceAsURL(xrayName);
        // When the resource is missing, only an error is logged and the first, empty pad stays in
        // place.
        if (url == null) {
            Log.reportError("ClinicalDisplayTest.buildContents(): Can't find " + xrayName);
        } else {
            MedicalImage medicalImage = new MedicalImage();
            RemoteResource remoteResource = new RemoteResourceFile(url, false);
            medicalImage.setSource(remoteResource);
            XRay xray = new XRay(medicalImage);
            DrawingModel model = new WorkspaceModel(null, false);

            // This replaces the pad made in the constructor; the panel gets a fresh BorderLayout,
            // so the new pad takes the center slot while the first pad stays a child of the panel.
            mPad = new DrawPad(null, false);
            model.associatePad(mPad);
            model.loadImage(xray);
            setLayout(new BorderLayout());
            add(mPad, BorderLayout.CENTER);
        }
    }

    public void drawContents(Graphics g) {
        // the pad only exists when the display test signature is active
        if(mPad != null)
            mPad.paint(g);
    }

    /**
     * Coordinates are truncated to int and the label goes 5 pixels to the right; (12.7, 30.2)
     * draws "12,30" at (17, 30).
     */
    private final void drawCoord(Graphics g, Point2D coord) {
        int x = (int)coord.getX();
        int y = (int)coord.getY();
        g.drawString(Integer.toString(x) + ',' + Integer.toString(y), x + 5, y);
    }
}
