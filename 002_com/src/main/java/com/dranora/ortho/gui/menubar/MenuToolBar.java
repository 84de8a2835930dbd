package com.dranora.ortho.gui.menubar;

import com.dranora.ortho.gui.OVSplitPane;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.series.Series;

/**
 * The main menu bar for DranoRa
 */
public class MenuToolBar extends OVSplitPane {
  
  /**
   * Fields are assigned only after the superclass constructor returns, so updateStatus guards
   * against a call that arrives earlier.
   */
  private SidePanelMenuBar mSidePanelMenuBar = new SidePanelMenuBar();
  private DataAreaMenuBar mDataAreaMenuBar = new DataAreaMenuBar();
  
  /**
   * This will set up the tool bar for the MainWindow
   */
  public MenuToolBar() {
    // The bar starts hidden. updateSeries decides when to show it.
    super(410, false);

    setLeftComponent(mSidePanelMenuBar);
    setRightComponent(mDataAreaMenuBar);
    setVisible(false);
  }
  
  /**
   * Called when the split pane status changes
   * @param status the new status
   */
  public void updateStatus(Mode status) {
    if (mSidePanelMenuBar != null)
      mSidePanelMenuBar.setCollapsedStatus(status == Mode.FULLSCREEN);
  }
  
  /**
   * Update active series
   * @param series current series
   */
  public void updateSeries(Series series) {
    boolean visible = false;
    
    if (series != null) {
      // check active editor for the stage; the menu bar is hidden at stage NONE
      BasicEditor editorType = series.getCurrentEditor();
      // With no current editor the stage defaults to NONE, which keeps the bar hidden.
      int stage = Series.NONE;
      if (editorType != null)
        stage = editorType.getWorkflowStage();
      visible = stage != Series.NONE;
    }
    setVisible(visible);
    
    // The bars are refreshed only while visible, which also guarantees the non-null series that
    // DataAreaMenuBar.refresh needs.
    if (visible) {
      mSidePanelMenuBar.refresh(series);
      mDataAreaMenuBar.refresh(series);
      refresh();
    }
  }
}
