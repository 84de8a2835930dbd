/*
 * Shows a progress bar with a status label over it, keeping the progress, maximum and text in
 * fields and pushing them to the bar and the label on the event dispatch thread. Each setter
 * updates the cached fields through the update methods, which report whether anything changed, and
 * repaints only on a change. repaintStatus queues a Repainter holding a snapshot of the three
 * values; while the bar is not showing it does nothing, so changes made meanwhile appear only with
 * the next repaint. With resetBar set, reaching the maximum through setStatus(int) returns the bar
 * to the idle state.
 */
package com.dranora.gui;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class OVProgressBar extends JLayeredPane
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.ResBundle");

    private JProgressBar mProgressBar;
    private JLabel mStatusText = new JLabel("", JLabel.LEFT);
    private boolean mResetBar;
    protected int tProgress = -1;
    protected String tText = "";
    private int tMaximum = 100;

    public OVProgressBar(boolean resetBar)
    {
        mStatusText.setFont(OVFontFactory.SMALL_BOLD_FONT.getFont());
        mStatusText.setPreferredSize(new Dimension(150, 15));
        mStatusText.setOpaque(false);
        mStatusText.setForeground(new Color(0, 0, 0));

        mProgressBar = new JProgressBar();
        mProgressBar.setStringPainted(true);
        // The bar paints a blank string instead of its percentage, leaving the text to the label
        // over it.
        mProgressBar.setString("  ");
        setLayout(new SuperimposeLayout());

        add(mStatusText, 0);
        add(mProgressBar, 1);

        mResetBar = resetBar;
    }

    /**
     * Passes the size on to the label and the bar as well as to the pane.
     */
    public void setPreferredSize(Dimension dim)
    {
        super.setPreferredSize(dim);
        mStatusText.setPreferredSize(dim);
        mProgressBar.setPreferredSize(dim);
    }

    // Intentionally does nothing
    public void setPaintImmediately(boolean enabled)
    {
    }

    public void setStatus(String text)
    {
        if (updateStatus(text))
        {
            repaintStatus();
        }
    }

    public void setStatus(String text, int newProgress)
    {
        setStatus(text, newProgress, tMaximum);
    }

    /**
     * Increments from the value the bar currently displays, not from tProgress; that value changes
     * only when a queued Repainter runs.
     */
    public void setStatusPlus(String text)
    {
        setStatus(text, getStatusValue() + 1, tMaximum);
    }

    private void setStatus(String text, int newProgress, int maxProgress)
    {
        boolean textUpdated = updateStatus(text);
        boolean numberUpdated = updateStatus(newProgress);
        boolean maxUpated = updateMax(maxProgress);
        if (textUpdated || numberUpdated || maxUpated)
        {
            repaintStatus();
        }
    }

    public void setStatus(int newProgress)
    {
        // For example, with maximum 50 and resetBar set, setStatus(50) shows 0 of 100 with the
        // idle text instead of a full bar; setStatusEnd does not take this path and fills the bar.
        if (newProgress == tMaximum && mResetBar)
        {
            reset2Idle(); // go idle when the maximum is reached and resetting is enabled for the bar
        }
        else if (updateStatus(newProgress))
        {
            repaintStatus();
        }
    }


    public boolean updateStatus(int newProgress)
    {
        boolean updated = false;
        if (tProgress != newProgress)
        {
            tProgress = newProgress;
            updated = true;
        }
        return updated;
    }


    /**
     * Null text is treated as empty, so tText never holds null.
     */
    private boolean updateStatus(String text)
    {
        boolean updated = false;
        if (text == null)
        {
            text = "";
        }
        if (!tText.equals(text))
        {
            tText = text;
            updated = true;
        }
        return updated;
    }


    private boolean updateMax(int newMax)
    {
        boolean updated = false;
        if (tMaximum != newMax)
        {
            tMaximum = newMax;
            updated = true;
        }
        return updated;
    }


    public void setStatusEnd(String text)
    {
        setStatus(text, tMaximum, tMaximum);
    }


    // Returns the value currently shown by the progress bar
    public int getStatusValue()
    {
        return mProgressBar.getValue();
    }


    // change maximum value of progress bar, reset progress position to zero and set idle text
    public void setStatusBarMaximum(int maxProgress)
    {

        // Sets the fields directly and repaints even if nothing changed.
        tProgress = 0;
        tMaximum = maxProgress;
        tText = mResBundle.getString("Idle");
        repaintStatus();
    }


    //---------------------------------------------------------------------------
    // SUPPORT METHODS
    //---------------------------------------------------------------------------

    // reset progress bar and set to idle status
    public void reset2Idle()
    {
        setStatusBarMaximum(100);
    }

    // reset progress bar to blank status
    public void reset2Blank()
    {
        tProgress = 0;
        tMaximum = 100;
        tText = "";
        repaintStatus();
    }

    // Update the display on the event dispatch thread, only while the progress bar is showing
    private void repaintStatus()
    {
        if (mProgressBar.isShowing())
        {
            Runnable doSetProgressBarValue = new Repainter(this, tProgress, tMaximum, tText);
            SwingUtilities.invokeLater(doSetProgressBarValue);
        }
    }

    // Swings thread safe mechanism for repainting some component
    private static class Repainter implements Runnable
    {
        private OVProgressBar mBar;
        private int mProgress;
        private int mMaximum;
        private String mText;

        public Repainter(OVProgressBar bar, int progress, int maximum, String text)
        {
            mBar = bar;
            mProgress = progress;
            mMaximum = maximum;
            mText = text;
        }

        public void run()
        {
            mBar.mProgressBar.setMaximum(mMaximum);
            mBar.mProgressBar.setValue(mProgress);
            // The leading space keeps the text off the label's left edge.
            mBar.mStatusText.setText(' ' + mText);
            mBar.repaint();
        }
    }

}
