/*
 * Borderless splash window that stacks a recoloured background image under the splash panel
 * content, with a progress bar along its bottom. The constructor builds a layered pane with the
 * background label at layer 10 and the content panel at layer 100, and registers for locale
 * changes. setSplashPanel installs a panel, makes the owner visible and calls update. update
 * packs, draws a background of at least 610 by 350 from the splash image or a gradient, tints it
 * and fixes the layered pane to that size; with an undecorated owner it also centres and shows
 * this window.
 */
package com.dranora.ortho.gui.splash;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.images.filters.TritoneFilter;
import com.dranora.env.i18n.LocaleChangeListener;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.SuperimposeLayout;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class OVSplashScreen extends JWindow implements LocaleChangeListener, MTLDisposable
{
    public static final int DEFAULT_HEIGHT_SIZE = 310;
    
    public static final int WIDTH_SIZE      = 650;
    public static final int ICON_HEIGHT_MIN = 150;

    /**
     * The owner frame; setSplashPanel shows it, and in update its decoration decides whether this
     * window positions and shows itself.
     */
    private Frame mOwner;
    private OVProgressBar mStatusBar = new OVProgressBar(false);
    private JPanel mContentPanel = null;
    private OVSplashPanel mSplashPanel = null;
    private JLabel mBackgroundLayer;
    private JLayeredPane mLayeredPanel;

    public OVSplashScreen(Frame owner, GraphicsConfiguration monitorConfig)
    {
        super(owner, monitorConfig);

        setBackground(OVColorFactory.getDranoRaColor());
        setForeground(Color.WHITE);
        
        mOwner = owner;

        addWindowListener(new SplashScreenEventHandler());

        mLayeredPanel = new JLayeredPane();

        mLayeredPanel.setOpaque(false);
        mLayeredPanel.setBackground(OVColorFactory.getDranoRaColor());
        mLayeredPanel.setLayout(new SuperimposeLayout());

        mBackgroundLayer = new JLabel();
        mBackgroundLayer.setFocusable(true);
        mBackgroundLayer.setBackground(OVColorFactory.getDranoRaColor());
        // The lower layer number puts the background beneath the content panel at layer 100.
        mLayeredPanel.add(mBackgroundLayer, new Integer(10));

        mContentPanel = new JPanel();
        
        mContentPanel.setOpaque(false);
        mContentPanel.setLayout(new BorderLayout());
        mContentPanel.setBorder(OVBorderFactory.createEmptyBorder(7));
        mLayeredPanel.add(mContentPanel, new Integer(100));
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mLayeredPanel, BorderLayout.CENTER);
        getContentPane().add(mStatusBar,    BorderLayout.SOUTH);
        
        // Registers for newLocale calls; dispose removes the registration again.
        LocaleFactory.addLocaleChangeListener(this);
    }

    public Component getContentPanel()
    {
        return (mLayeredPanel);
    }

    public void setSplashPanel(OVSplashPanel panel)
    {
        // A null panel is ignored and leaves the current content unchanged.
        if (panel != null)
        {
            // Installing a panel shows the owner frame, even if the show task queued by
            // OVSplashFrame.getFrame has not run yet.
            mOwner.setVisible(true);
            mSplashPanel = panel;
            // Set before retranslateGUI so the panel's logo and labels are built with this
            // window's white foreground.
            mSplashPanel.setForeground(getForeground());
            mSplashPanel.setSplashScreen(this);
            mSplashPanel.retranslateGUI();

            mContentPanel.add(mSplashPanel, BorderLayout.CENTER);

            update ();
        }
    }
    
    public void update()
    {
        // Packs first so getWidth and getHeight reflect the new panel's preferred size before the
        // minimum is applied.
        pack();

        int xPosition = 0;
        int yPosition = 0;

        int width  = getWidth();
        int height = getHeight();

        // The size only grows to the minimum, e.g. a packed 650 by 300 window gives a 650 by 350
        // background.
        if (width  < 610) width  = 610;
        if (height < 350) height = 350;
        
        HDimension size = new HDimension(width, height);

        BufferedImage backgroundImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = backgroundImage.createGraphics();

        try
        {
            // Any failure here, including a null image bundle before setupResbundles has run,
            // falls back to a black-to-grey diagonal gradient.
            Image image = OVSplashPanel.getImageBundle().getImage_strict("splash");
            
            g.drawImage(image, 0, 0, size.width, size.height, null);
          }
          catch (Exception ex)
          {
            g.setPaint(new GradientPaint(0.0f, 0.0f, Color.BLACK, size.width, size.height, Color.GRAY));
            g.fillRect(0, 0, size.width, size.height);
          }
          
          g.dispose();
        
        TritoneFilter filter = new TritoneFilter();
        
        filter.setShadowColor(OVColorFactory.getDranoRaDarkColor());
        filter.setMidColor(OVColorFactory.getDranoRaColor());
        filter.setHighColor(OVColorFactory.getDranoRaLighterColor());
        
        // Both the image and the gradient fallback are recoloured into the DranoRa dark, normal
        // and lighter colours.
        backgroundImage = filter.filter(backgroundImage, null);

        mBackgroundLayer.setIcon(new ImageIcon(backgroundImage));

        // Setting the minimum, preferred and maximum to one size stops layout from resizing the
        // pane away from the background image.
        mLayeredPanel.setMaximumSize(size);
        mLayeredPanel.setMinimumSize(size);
        mLayeredPanel.setPreferredSize(size);

        
        // A decorated owner hosts the layered pane itself (see OVSplashFrame.getSplashScreen), so
        // this window is neither moved nor shown here.
        if (mOwner.isUndecorated())
        {
            Rectangle winRect = Monitors.getDranoRaMonitorBounds();
            // Centres on the monitor, e.g. a 1920 by 1080 monitor at 0,0 and a 650 by 350 size
            // give x = 635, y = 365.
            xPosition = winRect.x + ((winRect.width - size.width) / 2);
            yPosition = winRect.y + ((winRect.height - size.height) / 2);
            
            setBounds (xPosition, yPosition, size.width, size.height);

            setVisible(true);
            DebugUtils.println(DranoRaDebugControl.MONITORS, 
                               "SplashScreen position: x=" + xPosition + 
                               ", y=" + yPosition);
        }
    }

    public void newLocale(Locale locale) 
    { 
        // Expects setSplashPanel to have run first, since mSplashPanel is read without a null
        // check.
        mSplashPanel.retranslateGUI();
        update();
    }
    
    public void dispose()
    {        
        // Unregisters before disposing so later locale changes no longer call newLocale; after the
        // fields are cleared, the progress methods must not be called.
        LocaleFactory.removeLocaleChangeListener(this);
        super.dispose();

        mOwner = null;
        mStatusBar = null;
        mContentPanel = null;
        mSplashPanel = null;
    }
    
    public void setProgressBarStatus(String text, int newProgress)   
    { 
        // Each progress method hands off to the status bar; setProgressBarMaximum matches
        // setStatusBarMaximum, and setProgressBarStatus matches setProgressText.
        getStatusBar().setStatus(text, newProgress); 
    }

    public void setProgressBarMaximum(int maxValue)
    { 
        getStatusBar().setStatusBarMaximum(maxValue); 
    }

    public void setProgressBarComplete(String text) 
    { 
        getStatusBar().setStatusEnd(text); 
    }
    
    public void setStatusBarMaximum(int maxProgress)
    {
        mStatusBar.setStatusBarMaximum(maxProgress);
    }

    public void setProgressText(String txt, int position)
    {
        mStatusBar.setStatus(txt, position);        
    }

    public OVProgressBar getStatusBar()
    {
        return (mStatusBar);
    }

    private static class SplashScreenEventHandler extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            // Any close request to this window quits the application.
            Environment.quit();
        }
    }

    private static class SplashScreenCloseListener implements ActionListener
    {    
        public void actionPerformed(ActionEvent e)
        {
            OVSplashFrame.closeFrame(true);
        }
    }
}
