/*
 * Builds a horizontal bar with section navigation buttons on the left and a hide/show panel button
 * on the right, each wired to an action taken from Environment.getActions(). The constructor
 * creates both toolbars, fills them with buttons, then calls setCollapsedStatus, which needs
 * mHideButton to exist already. refresh enables the notepad and report controls only once the
 * current series has viewed xrays. setCollapsedStatus swaps the hide button's icon, text and
 * tooltip between its hide and show forms.
 */
package com.dranora.ortho.gui.menubar;

import com.pellarix.swing.button.MTLIconButton;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.AbstractMenuBar;
import com.dranora.ortho.series.Series;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JToolBar;

/**
 * <p>Title: DranoRa</p>
 * <p/>
 * <p>Description: Top menu bar to support side panel navigation.  Kind of a stretch, but these
 * controls are launched from the MenuBar</p>
 */

public class SidePanelMenuBar extends AbstractMenuBar {

  /**
   * Static, so every instance shares one bundle; its labels are read while building the buttons
   * and again on each collapse change.
   */
  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.gui.ResBundle");
  private static final OVImageResourceBundle mImgBundle =
      OVImageResourceBundle.getBundle("com.dranora.ortho.gui.ResImages");

  private JToolBar mExaminationBar;
  private JToolBar mHideBar;
  /**
   * The notepad and report actions are kept so refresh can enable or disable them together with
   * their buttons.
   */
  private Action mShowExamPanelAction, mShowReportPanelAction, mShowNotepadPanelAction, mHidePanelAction;
  private MTLIconButton mHideButton, mExaminationButton, mNotepadButton, mReportButton;

  /**
   * Constructor
   */
  public SidePanelMenuBar() {
    super();

    // Must run before the build methods, because each button is constructed with getBackground()
    // and would otherwise get the default background.
    setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4));

    // Left toolbar
    mExaminationBar = new JToolBar();
    mExaminationBar.setLayout(new BoxLayout(mExaminationBar, BoxLayout.X_AXIS));
    mExaminationBar.setBorder(OVBorderFactory.createEmptyBorder());
    mExaminationBar.setFloatable(false);
    mExaminationBar.setOpaque(false);

    mHideBar = new JToolBar();
    mHideBar.setBorder(OVBorderFactory.createEmptyBorder());
    mHideBar.setFloatable(false);
    mHideBar.setOpaque(false);

    // Both build calls need the toolbars created above, and must come before setCollapsedStatus,
    // which dereferences mHideButton.
    buildPanelControls();
    buildHideControls();

    mExaminationBar.setLayout(new BoxLayout(mExaminationBar, BoxLayout.X_AXIS));

    setLayout(new BorderLayout());
    add(mExaminationBar, BorderLayout.WEST);
    add(mHideBar, BorderLayout.EAST);

    // Starts expanded; this call also gives the hide button its tooltip, which buildHideControls
    // never sets.
    setCollapsedStatus(false);
  }

  /**
   * Overridden menu bar update method - check to see if the exam has viewed xrays
   *
   * @param currSeries Series
   */
  @Override
  protected void refresh(Series currSeries) {

    // currSeries must not be null here. With no viewed xrays, only the examination and hide
    // buttons end up enabled.
    boolean hasXrays = currSeries.hasViewedXrays();

    mExaminationButton.setEnabled(true);
    mNotepadButton.setEnabled(hasXrays);
    mShowNotepadPanelAction.setEnabled(hasXrays);
    mReportButton.setEnabled(hasXrays);
    mShowReportPanelAction.setEnabled(hasXrays);
    mHideButton.setEnabled(true);
  }

  /**
   * Set the text of the Hide/Show Panel button.
   *
   * @param collapsed boolean
   */
  public void setCollapsedStatus(boolean collapsed) {
    // Collapsed means the button offers to show the panel again, so it gets the show icon, label
    // and tooltip.
    if (collapsed) {
      mHideButton.setIcon(mImgBundle.getIcon("Show_Panel_icon", 20));
      mHideButton.setText(mResBundle.getString("Show_Panel"));
      mHideButton.setToolTipText(mResBundle.getString("Show_Panel_Tooltip"));
    } else {
      mHideButton.setIcon(mImgBundle.getIcon("Hide_Panel_icon", 20));
      mHideButton.setText(mResBundle.getString("Hide_Panel"));
      mHideButton.setToolTipText(mResBundle.getString("Hide_Panel_Tooltip"));
    }

    // The show and hide labels can differ in length, so the layout is revalidated to recompute the
    // button's size before repainting.
    mHideButton.revalidate();
    mHideButton.repaint();
  }


  /**
   * Add the panel section selection controls
   */
  @SuppressWarnings("deprecation")
  private void buildPanelControls() {

    // Each button gets a 20-pixel icon and a localized label, and calls its action when clicked.
    mShowExamPanelAction = Environment.getActions().getShowExamPanelAction();
    mExaminationButton = new MTLIconButton(mImgBundle.getIcon("Examination_icon", 20),
        mResBundle.getString("Examination"), 5, getBackground());
    mExaminationButton.addActionListener(mShowExamPanelAction);
    mExaminationButton.setToolTipText(mResBundle.getString("Go_to_Examination"));
    mExaminationButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mExaminationButton.setTextVisible(true);
    mExaminationBar.add(mExaminationButton);

    mShowNotepadPanelAction = Environment.getActions().getShowNotepadPanelAction();
    mNotepadButton = new MTLIconButton(mImgBundle.getIcon("Notepad_icon", 20),
        mResBundle.getString("Notepad"), 5, getBackground());
    mNotepadButton.addActionListener(mShowNotepadPanelAction);
    mNotepadButton.setToolTipText(mResBundle.getString("Go_to_Notepad_Panel_"));
    mNotepadButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mNotepadButton.setTextVisible(true);
    mExaminationBar.add(mNotepadButton);

    mShowReportPanelAction = Environment.getActions().getShowReportPanelAction();
    mReportButton = new MTLIconButton(mImgBundle.getIcon("Report_icon", 20),
        mResBundle.getString("Report"), 5, getBackground());
    mReportButton.addActionListener(mShowReportPanelAction);
    mReportButton.setToolTipText(mResBundle.getString("Go_to_Finish_Panel_"));
    mReportButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mReportButton.setTextVisible(true);
    mExaminationBar.add(mReportButton);
  }

  /**
   * Add the panel hide controls
   */
  private void buildHideControls() {
    // The label set here is the uncollapsed one; after the panel collapses, setCollapsedStatus
    // must be called to keep the button in step.
    mHidePanelAction = Environment.getActions().getShowHidePanelAction();
    mHideButton = new MTLIconButton(mImgBundle.getIcon("Hide_Panel_icon", 20),
        mResBundle.getString("Hide_Panel"), 6, getBackground());
    mHideButton.addActionListener(mHidePanelAction);
    mHideButton.setFont(OVFontFactory.STANDARD_FONT.getFont());
    mHideButton.setTextVisible(true);
    mHideBar.add(mHideButton);
  }
}
