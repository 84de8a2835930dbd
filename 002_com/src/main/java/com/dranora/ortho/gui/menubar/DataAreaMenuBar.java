/*
 * Builds the data-area half of the main menu bar. The shared "mainToolbar" from ToolBarSystem sits
 * on the left, and a bar with a separator and Save, Commit and Discard buttons sits on the right.
 * refresh updates the tool bar first: it resets it when the series has no visible x-rays,
 * otherwise it waits for the tool bar's thread and shows the spine tools when full-spine bluemen
 * exist. refresh then chooses a reason text for each of Save and Commit, and a button is enabled
 * only when it has no reason. The constructor must build the buttons before refresh runs, because
 * refresh uses them directly.
 */
package com.dranora.ortho.gui.menubar;

import com.pellarix.swing.button.MTLIconButton;
import com.dranora.env.typelists.BodyArea;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.AbstractMenuBar;
import com.dranora.ortho.gui.blueman.BluemanList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.MainToolBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.plaf.UIResource;

/**
 * The data area part of the DranoRa menu bar
 */
public class DataAreaMenuBar extends AbstractMenuBar {
  
  private static final OVResourceBundle   mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
  private static final OVImageResourceBundle    mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.ResImages");

  private JToolBar mToolsBar;
  private JToolBar mControlsBar;
  private JPanel mControlPanel = new JPanel();
  private MTLIconButton mCommitButton;
  private MTLIconButton mSaveButton;
  private MTLIconButton mDiscardButton;

  /**
   * This will set up the tool bar for the MainWindow
   */
  public DataAreaMenuBar() {
    // Set before buildControlButtonPanel, because each button takes getBackground() when it is
    // created and so gets this paler colour.
    setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4));
    
    // Create a visible panel for the toolsbar to sit in
    JPanel toolbar = new JPanel();
    toolbar.setLayout(new BorderLayout());
    toolbar.setBorder(OVBorderFactory.createEmptyBorder(2));
    toolbar.setOpaque(false);
    
    // Configure the tool bar
    mToolsBar = ToolBarSystem.getToolBar("mainToolbar");
    mToolsBar.setBorder(OVBorderFactory.createEmptyBorder());
    mToolsBar.setOpaque(false);
    // Placed in the west of a BorderLayout, so the tool bar keeps its preferred width.
    toolbar.add(mToolsBar, BorderLayout.WEST);

    // Create a visible panel for save, commit and discard buttons
    JPanel controls = new JPanel();
    controls.setLayout(new BoxLayout(controls, BoxLayout.X_AXIS));
    controls.setOpaque(false);
    
    // Configure the control buttons bar
    mControlsBar = new JToolBar();
    mControlsBar.setBorder(OVBorderFactory.createEmptyBorder());
    mControlsBar.setFloatable(false);
    mControlsBar.setOpaque(false);
    // The glue comes before the bar in the X_AXIS box, which pushes the buttons to the right edge.
    controls.add(Box.createHorizontalGlue());
    controls.add(mControlsBar);

    add(toolbar, BorderLayout.CENTER);
    add(controls, BorderLayout.EAST);
    // Creates the three buttons that refresh later enables and disables.
    buildControlButtonPanel();
  }
  
  protected void refresh(Series currSeries) {
    updateToolBar(currSeries);
    // Save and Commit start disabled and Discard is always enabled. When permitCommit or
    // permitSave is false, that button stays disabled below and keeps its earlier tooltip.
    mCommitButton.setEnabled(false);
    mSaveButton.setEnabled(false);
    mDiscardButton.setEnabled(true);
    
    //covenience objects
    String saveToolTipDisabledText = null;
    String commitToolTipDisabledText = null;
    
    //check demo
    if (!OVFeatureManager.permitSave() || (!OVFeatureManager.useLicenseSystem() && OVFeatureManager.isDemo()))
      saveToolTipDisabledText = mResBundle.getString("Saving_tooltip_demo");
    // A demo reason is used when the feature is not permitted, or when the licence system is off
    // and this is a demo.
    if (!OVFeatureManager.permitCommit() || (!OVFeatureManager.useLicenseSystem() && OVFeatureManager.isDemo()))
      commitToolTipDisabledText = mResBundle.getString("Commit_tooltip_demo");

    // Only the first matching series reason is used: archive, then unwritable folder, then
    // unscaled. It replaces any demo text; for example, an archived series in demo mode gets the
    // read-only tooltips.
    if (currSeries.isArchive()) {
      //the series is read only
      saveToolTipDisabledText = mResBundle.getString("Saving_tooltip_readonly");
      commitToolTipDisabledText = mResBundle.getString("Commit_tooltip_readonly");
    } else if (!currSeries.getSeriesPath().canWriteInFolder()) {
      //the series cannot be written so there is a storage error
      saveToolTipDisabledText = mResBundle.getString("Saving_tooltip_storage_error");
      commitToolTipDisabledText = mResBundle.getString("Commit_tooltip_storage_error");
    } else if (!currSeries.hasScaled()) {
      //you haven't completed scaling
      saveToolTipDisabledText = mResBundle.getString("Saving_tooltip_scaled");
      commitToolTipDisabledText = mResBundle.getString("Commit_tooltip_scaled");
    }
	
    //apply enabled values
    if (OVFeatureManager.permitCommit()) {
      // Example: commit permitted, not a demo, writable folder, scaled series. No reason is set,
      // so the button gets Commit_tooltip and is enabled.
      if (commitToolTipDisabledText != null) {
        mCommitButton.setToolTipText(commitToolTipDisabledText);
        mCommitButton.setEnabled(false);
      } else {
        mCommitButton.setToolTipText(mResBundle.getString("Commit_tooltip"));
        mCommitButton.setEnabled(true);
      }
    }
    if (OVFeatureManager.permitSave()) {
      // Save follows the same rule as Commit, using its own reason text.
      if (saveToolTipDisabledText != null) {
        mSaveButton.setToolTipText(saveToolTipDisabledText);
        mSaveButton.setEnabled(false);
      } else {
        mSaveButton.setToolTipText(mResBundle.getString("Saving_tooltip"));
        mSaveButton.setEnabled(true);
      }
    }
  }
  
  private void updateToolBar(Series currSeries) {
    MainToolBar mainToolBar = (MainToolBar)ToolBarSystem.getToolBar("mainToolbar");
    boolean hasOpenedViews = (currSeries != null && currSeries.hasVisibleXrays());
    // With no series, or no visible x-rays, the tool bar is reset and then disabled at the end of
    // this method.
    if (!hasOpenedViews)
      ToolBarSystem.resetToolBar();
    else {
      try {
        // Wait for the toolbar's thread to finish before updating it
        mainToolBar.getThread().join();
      } catch (InterruptedException e) {}
      
      // Counts full-spine bluemen for the series' species. A count of 0 hides all five spine
      // tools, and 1 or more shows them.
      int count = BluemanList.getBluemanCount(currSeries.getSpeciesType(), BodyArea.SPINE_FULL);
      // if there are full spine bluemen for the series' species, show the spine specific tools
      boolean spinalEnabled = (count > 0);
      mainToolBar.setComponentVisible("tool_vertline_meter", spinalEnabled);
      mainToolBar.setComponentVisible("tool_centroid", spinalEnabled);
      mainToolBar.setComponentVisible("tool_total_length", spinalEnabled);
      mainToolBar.setComponentVisible("tool_multi_cobb_angle", spinalEnabled);
      mainToolBar.setComponentVisible("tool_spine_hook", spinalEnabled);
    }
    // The tool bar is enabled only when the series has visible x-rays.
    mainToolBar.setEnabled(hasOpenedViews);
  }

  /*
   * Creates an empty panel containing a vertical line - used for spacing components
   */
  private JPanel createLinedSpacer() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.setBorder(OVBorderFactory.createEmptyBorder(3));
    panel.add(OVBorderFactory.createVerticalLine(20));
    return panel;
  }

  /**
   * This method builds the control buttons bar, containing the
   * Save, Commit and Discard buttons which are configured here.
   */
  private void buildControlButtonPanel() {
    // The separator icon is added first, so it sits to the left of Save.
    mControlsBar.add(new JLabel(new SeperatorIcon()));

    // Save button
    mSaveButton = new MTLIconButton(mImgBundle.getIcon("Save_icon", 20), mResBundle.getString("Save"), 5, getBackground());
    // Each button uses a size-20 icon, the bar's background and the standard font, and is wired to
    // a shared action from Environment.
    mSaveButton.addActionListener(Environment.getActions().getSaveAction());
    mSaveButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mSaveButton.setTextVisible(true);

    mControlsBar.add(mSaveButton);

    mCommitButton = new MTLIconButton(mImgBundle.getIcon("Commit_icon", 20), mResBundle.getString("Commit"), 5, getBackground());
    mCommitButton.addActionListener(Environment.getActions().getCommitAction());
    mCommitButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mCommitButton.setTextVisible(true);

    mControlsBar.add(mCommitButton);

    mDiscardButton = new MTLIconButton(mImgBundle.getIcon("Discard_icon", 20), mResBundle.getString("Discard"), 5, getBackground());
    mDiscardButton.addActionListener(Environment.getActions().getCancelSeriesAction());
    // Only Discard gets a fixed tooltip here. The Save and Commit tooltips are set in refresh.
    mDiscardButton.setToolTipText(mResBundle.getString("Cancel_and_lose"));
    mDiscardButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mDiscardButton.setTextVisible(true);
    mControlsBar.add(mDiscardButton);

    mControlPanel.setLayout(new BorderLayout());
  }

  /**
   * An 8 by 24 icon that draws a two-pixel vertical divider.
   */
  private static class SeperatorIcon implements Icon, UIResource {
    public SeperatorIcon() {
    }

    public int getIconHeight() {
      return 24;
    }

    public int getIconWidth() {
      return 8;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 1));

      // For width 8, xPos2 = x + 4 + 1 = x + 5, so lines are drawn at x + 5 and x + 6 from y down
      // to y + 24.
      int xPos2 = x + (getIconWidth() / 2) + 1;
      g.drawLine(xPos2, y, xPos2, y + getIconHeight());
      g.drawLine(xPos2 + 1, y, xPos2 + 1, y + getIconHeight());
    }
  }

}
