/*
 * Wraps the shared splash frame from OVSplashFrame.getFrame(). The constructor sets the frame
 * title and builds a transparent panel whose center holds a vertical main panel that addComponent
 * stacks into. show() wraps that panel, with the title and description, in a new splash panel,
 * then packs, centers and displays the frame. Each getter looks the frame up on every call.
 */
package com.dranora.ortho.apps;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVProgressBar;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.gui.splash.OVApplicationSplashPanel;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.gui.splash.OVSplashScreen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SplashScreenDialog  {

    private JPanel mPanel = new JPanel();
    private JPanel mMainPanel = new JPanel();;
    private String mApplicationTitle = "";
    private String mApplicationDescription = "";


    public SplashScreenDialog(String title, String description) {
        mApplicationTitle = title;
        mApplicationDescription = description;

        getSplashFrame().setTitle(title);

        mPanel.setOpaque(false);
        mPanel.setBorder(OVBorderFactory.createEmptyBorder(0));
        mPanel.setLayout(new BorderLayout());

        mMainPanel.setLayout(new BoxLayout(mMainPanel,BoxLayout.Y_AXIS));
        mMainPanel.setOpaque(false);

        mPanel.add(mMainPanel,BorderLayout.CENTER);
    }

    public void show(){

        OVSplashFrame frame = OVSplashFrame.getFrame();
        OVSplashScreen splashScreen = frame.getSplashScreen();

        //update the application title
        OVApplicationSplashPanel applicationSplashPanel = new OVApplicationSplashPanel(mApplicationTitle, mApplicationDescription,mPanel);
        // Each show() call installs a fresh splash panel, but it wraps the same mPanel, so
        // components added earlier stay.
        splashScreen.setSplashPanel(applicationSplashPanel);

        frame.pack();
        Dimension size = frame.getSize();

        //set to center of monitor
        Rectangle winRect = Monitors.getDranoRaMonitorBounds();
        // Centers within the monitor bounds: a 1920-wide monitor at x=0 with a 600-wide frame
        // gives 0 + (1920 - 600) / 2 = 660.
        int xPosition = winRect.x + (winRect.width - size.width) / 2;
        int yPosition = winRect.y + (winRect.height - size.height) / 2;
        frame.setLocation(xPosition, yPosition);

        // Show the frame!
        frame.setVisible(true);

    }


    /**
     * Revalidates so the new child is laid out even if the frame is already showing.
     */
    public void addComponent(JComponent component) {
        mMainPanel.add(component);
        mMainPanel.revalidate();
    }

    public OVSplashFrame getSplashFrame() {
        return OVSplashFrame.getFrame();
    }

    public OVSplashScreen getSplashScreen() {
        return OVSplashFrame.getFrame().getSplashScreen();
    }


    public OVProgressBar getStatusBar(){
        return  OVSplashFrame.getFrame().getSplashScreen().getStatusBar();
    }

}
