/*
 * Lists a model's prosthesis items in a ProsthesisSelectorTable under two tabs, favorites and all.
 * The table is filled once, by an MTLTask queued through loadTable, which either the owning
 * ProsthesisSelector or setVisible triggers first. Switching tabs sets the table's favorite filter
 * and resizes the dialog. Choosing an item, through the listener or the menu, goes through
 * setSelectedTemplate, which writes the model and refreshes the owning selector's banner.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.pellarix.common.env.Signature;
import com.pellarix.swing.panel.tabbed.MTLTabContainerBasicExternal;
import com.pellarix.swing.panel.tabbed.MTLTabbedPane;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;
import com.dranora.env.SystemMonitor;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class ProsthesisSelectorDialog extends OVDialogs
{
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.selector.ResBundle");
  
  private ProsthesisSelectorModel mModel;
  private ProsthesisSelector mParentSelector;
  private ProsthesisSelectorTable mTable;
  private MTLTabbedPane mTabbedPane;
  
  /**
   * Width captured on the first updateDialog call; -1 means it has not been measured yet.
   */
  private int mFullWidth = -1;
  
  /**
   * Guards loadTable so that the load task is queued at most once in the dialog's life.
   */
  private boolean mTableLoaded = false;
  
  public ProsthesisSelectorDialog(final ProsthesisSelector parentSelector, final ProsthesisSelectorModel model, final JDialog parent)
  {
    super(parent, true, Help.getContextInstance(HelpContextCategoryID.TEMPLATE, HelpContextSectionID.SELECTOR_PANEL), true);
    
    init(parentSelector, model);
  }
  
  public ProsthesisSelectorDialog(final ProsthesisSelector parentSelector, final ProsthesisSelectorModel model, final JFrame parent)
  {
    super(parent, true, Help.getContextInstance(HelpContextCategoryID.TEMPLATE, HelpContextSectionID.SELECTOR_PANEL), true);
    
    init(parentSelector, model);
  }
  
  /**
   * When showing, this makes sure the table is loaded, then packs before updateDialog so that
   * getSize reflects the laid-out content if the width is still uncaptured. The dialog lines up
   * with the selector's left edge and sits one tenth of the parent's height below the parent's
   * top. For example, a parent at y 100 with height 800 puts it at y 180. Hiding just delegates.
   */
  public void setVisible(final boolean visible)
  {
    if (visible)
    {
      loadTable();
      
      pack();
      
      mTable.scrollToSelected();
      
      updateDialog();
      
      Point location = new Point(0, 0);
      location.x = mParentSelector.getLocationOnScreen().x;
      location.y = this.getParent().getLocationOnScreen().y + (this.getParent().getHeight() / 10);
      
      this.setLocation(location.x, location.y);
    }
    
    super.setVisible(visible);
  }
  
  public void loadTable()
  {
    if (mTableLoaded == false)
    {
      // The flag is set before queueing, so repeated calls from updateIconPanel and setVisible add
      // only one task.
      mTableLoaded = true;
      MTLTaskManager.addTask(createTask());
    }
  }
  
  private void init(final ProsthesisSelector parentSelector, final ProsthesisSelectorModel model)
  {
    this.setResizable(true);
    mParentSelector = parentSelector;
    mModel = model;
    
    this.setTitle(mModel.getSelectorTitle());
    
    JPanel content = new JPanel();
    content.setLayout(new BorderLayout());
    
    mTable = new ProsthesisSelectorTable(false);
    mTable.setBorder(new CompoundBorder(OVBorderFactory.createEmptyBorder(2), mTable.getBorder()));
    content.add(mTable, BorderLayout.CENTER);
    
    mTabbedPane = new MTLTabbedPane(MTLTabbedPane.TabbedMode.EXTERNAL);
    // One tab is added per enum constant in declaration order, so FAVORITE is index 0 and ALL is
    // index 1; updateDialog selects tabs by those indices.
    for (final ProsthesisSelectorTabTypes type : ProsthesisSelectorTabTypes.values())
      mTabbedPane.addTab(new TabPanel(this, type));
      
    content.add(mTabbedPane, BorderLayout.NORTH);
    
    this.setPanel(content);
    
    // The menu and the listener share the table, and the listener opens this menu on popup
    // triggers.
    ProsthesisSelectorMenu menu = new ProsthesisSelectorMenu(this, mTable);
    mTable.addMouseListener(new ProsthesisSelectorListener(this, mTable, menu));
    
    this.setCloseButtonText(mResBundle.getString("Close"));
  }
  
  /**
   * Height is the parent's height minus an eighth, using integer division, so a parent height of
   * 800 gives 700. Width is the first captured width, or the preferred width if that is zero or
   * less, plus 2, and 60 less while the favorite filter is on. For example, a captured width of
   * 500 gives 502 for all and 442 for favorites. The matching tab is selected too, and the size is
   * applied only when both sides are positive.
   */
  public void updateDialog()
  {
    Dimension dialogSize = new Dimension();
    
    Rectangle parentBounds = this.getParent().getBounds();
    dialogSize.height = (parentBounds.height - (parentBounds.height / 8));
    
    if (mFullWidth == -1)
    {
      mFullWidth = this.getSize().width;
    }
    
    dialogSize.width = mFullWidth;
    
    if (dialogSize.width <= 0)
    {
      dialogSize.width = this.getPreferredSize().width;
    }
    
    dialogSize.width += 2;
    
    if (mTable.isFavoriteFilter())
    {
      dialogSize.width -= 60;
      mTabbedPane.setSelectedIndex(0);
    }
    else
    {
      mTabbedPane.setSelectedIndex(1);
    }
    
    if ((dialogSize.width > 0) && (dialogSize.height > 0))
    {
      this.setSize(dialogSize.width, dialogSize.height);
    }
  }
  
  /**
   * A null item is ignored, so the model keeps its previous selection and the banner is left
   * untouched.
   */
  void setSelectedTemplate(final ProsthesisItem item)
  {
    if (item != null)
    {
      mModel.setSelectedProsthesisItem(item);
      mParentSelector.updateIconPanel();
    }
  }
  
  /**
   * The task adds every model item to the table, restores the model's current selection, then
   * resizes the dialog. The task's signature name includes the model's debug name.
   */
  private MTLTask createTask()
  {
    Runnable loadRunnable = new Runnable()
    {
      public void run()
      {
        mTable.addEntries(mModel.getProsthesisItemList());
        mTable.setSelectedEntry(mModel.getSelectedProsthesisItem());
        updateDialog();
      }
    };
    
    Signature signature = Signature.createSignature("ProsthesisSelectorDialog_" + mModel.getDebugName(), "Loading Prosthesis in to selector table");
    
    return MTLTaskFactory.makeTask(loadRunnable, signature, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
  }
  
  /**
   * The superclass gets empty title and tooltip strings; the title actually shown comes from
   * getTabTitle and the enum's bundled name.
   */
  private static class TabPanel extends MTLTabContainerBasicExternal
  {
    private ProsthesisSelectorDialog mParent;
    private ProsthesisSelectorTabTypes mType;
    
    public TabPanel(ProsthesisSelectorDialog parent, ProsthesisSelectorTabTypes type)
    {
      super("", "", null);
      mParent = parent;
      mType = type;
    }
    
    /**
     * Sets the table's favorite filter from this tab's type, then scrolls to the selected entry
     * and resizes and repaints the dialog. Any other type leaves the filter unchanged.
     */
    public void becomingVisible()
    {
      // Report the tab change to the system monitor
      SystemMonitor.systemChanged(SystemMonitor.TIMEOUT);
      
      switch (mType)
      {
        case FAVORITE:
          mParent.mTable.setFavoriteFilter(true);
          break;
        case ALL:
          mParent.mTable.setFavoriteFilter(false);
          break;
        default:
          break;
      }
      
      mParent.mTable.scrollToSelected();
      mParent.updateDialog();
      
      mParent.repaint();
    }
    
    public String getTabTitle()
    {
      return mType.getName();
    }
    
    public String getTabToolTip()
    {
      return getTabTitle();
    }
  }
}
