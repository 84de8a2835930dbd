/*
 * Shows a group of related tools as one toolbar slot: a main button for the current tool and, when
 * the group holds two or more tools, a drop-down menu listing all of them. The constructor builds
 * one menu item per tool and picks the main button from the group's stored default tool. Choosing
 * a menu item or calling setSelected swaps the main button through setMainButton, which records
 * the new default and re-attaches every listener kept in mActionListeners. Mouse releases on the
 * main button go through ToolButtonListener into buttonClicked. buttonClicked updates the
 * ToolBarSystem selection, then either runs the tool's action or opens its properties dialog.
 */
package com.dranora.ortho.toolbar.buttons;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.button.MTLIconButton;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.gui.propertiesdialog.ItemPropertiesPopUpDialog;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.ToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Toolbar button implementation
 */
public class ToolBarButton extends JPanel implements ToolBarComponent {
   /**
    * Tools of this group in menu order; also holds the default_tool property that createToolButton
    * rewrites whenever the main button changes.
    */
   private ToolBarButtonListSettings mGroupSettings;
   /**
    * The button for the current tool; it is replaced, not reconfigured, when another tool is
    * chosen.
    */
   private ToolBarToggleButton mMainButton;
   private MTLIconButton mMenuButton;
   private JPopupMenu mPopupMenu;
   /**
    * Created only when some tool in the group has properties; while null, a right click does
    * nothing beyond the selection handling.
    */
   private ItemPropertiesPopUpDialog mPopupDialog;
   private ToolBar mParentToolBar;
   /**
    * Listeners registered from outside, kept so that each new main button can be given the same
    * set.
    */
   private final List<ActionListener> mActionListeners = new ArrayList<ActionListener>();

   public ToolBarButton(ToolBarButtonListSettings groupSettings, ToolBar parentToolBar) {
      super(new BorderLayout());
      setOpaque(false);
      setBorder(OVBorderFactory.createEmptyBorder());

      mGroupSettings = groupSettings;
      mParentToolBar = parentToolBar;
      if (mGroupSettings.hasProperties()) {
         mPopupDialog = new ItemPropertiesPopUpDialog();
      }

      // create popup menu
      mPopupMenu = new JPopupMenu();
      // One menu item per tool, each wired to ToolMenuItemListener; the item count later decides
      // whether the main button gets a drop-down.
      List<ToolBarButtonSettings> settingsList = mGroupSettings.getSettings();
      for (ToolBarButtonSettings settings : settingsList) {
         ToolMenuItem menuItem = new ToolMenuItem(settings);
         menuItem.addActionListener(new ToolMenuItemListener(this));
         mPopupMenu.add(menuItem);
      }

      // create main button
      String defaultTool = mGroupSettings.getProperties().getValue(ToolBarButtonListSettings.DEFAULT_TOOL);
      // The stored default is read before this loop because createToolButton overwrites
      // DEFAULT_TOOL with every tool it builds. The first tool always becomes the main button, so
      // one exists even without a stored default; a later tool whose ID equals the default
      // replaces it, and that replacement is handled as a left click. Example: tools A, B, C with
      // default B make A and then B the main button; with no match, A stays.
      for (ToolBarButtonSettings settings : settingsList) {
         if (mMainButton == null || (defaultTool != null && defaultTool.equals(settings.getUniqueID()))) {
            setMainButton(settings, mParentToolBar.getBackground());
         }
      }

   }

   /**
    * Releases the menu items and buttons; afterwards mGroupSettings is null, so getUniqueID and
    * setSelected throw NullPointerException and the component must not be used again.
    */
   public void dispose() {
      mGroupSettings = null;
      mPopupDialog = null;
      DisposeUtils.dispose(new MTLDisposable[]{mMenuButton});
      mMenuButton = null;

      if (mPopupMenu != null) {
         // Each ToolMenuItem drops its settings and its action listeners before the menu is
         // emptied.
         Component[] tools = mPopupMenu.getComponents();
         for (int i = 0; i < tools.length; ++i) {
            if (tools[i] instanceof ToolMenuItem) {
               ((ToolMenuItem) tools[i]).dispose();
            }
         }
         mPopupMenu.removeAll();
         mPopupMenu = null;
      }

      DisposeUtils.dispose(new MTLDisposable[]{mMainButton});
      mMainButton = null;
      removeAll();
   }

   /**
    * Passes the state to both child buttons as well as to the panel, so the whole slot is enabled
    * or disabled together.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if (mMainButton != null) {
         mMainButton.setEnabled(enabled);
      }
      if (mMenuButton != null) {
         mMenuButton.setEnabled(enabled);
      }
   }

   /**
    * Visibility is taken from the parent toolbar rather than from this panel's own hierarchy.
    */
   @Override
   public boolean isShowing() {
      return mParentToolBar.isShowing();
   }

   /**
    * Is the button selected
    *
    * @return
    */
   public boolean isSelected() {
      // With no main button the group reports itself as not selected.
      boolean selected = false;
      if (mMainButton != null) {
         selected = mMainButton.isSelected();
      }
      return selected;
   }

   /**
    * Set this button as selected if name passed in matches name.
    * Otherwise deselect.
    *
    * @param uniqueID
    */
   public void setSelected(String uniqueID) {
      // Acts only when the current main button is a SELECT tool; otherwise the call is ignored. If
      // the ID belongs to another tool of the group, that tool becomes the main button and is
      // selected; if it belongs to no tool, the main button stays and is deselected. Example: with
      // group A, B and A shown, setSelected("B") shows B selected, then setSelected("X") leaves B
      // shown but unselected. A null ID matches nothing and deselects.
      if (mMainButton != null && mMainButton.getSettings().getButtonType() == ButtonType.SELECT) {
         boolean found = mMainButton.getUniqueID().equals(uniqueID);
         if (!found) {
            List<ToolBarButtonSettings> settingsList = mGroupSettings.getSettings();
            for (ToolBarButtonSettings settings : settingsList) {
               if (settings.getUniqueID().equals(uniqueID)) {
                  setMainButton(settings, mParentToolBar.getBackground());
                  found = true;
                  break;
               }
            }
         }
         mMainButton.setSelected(found);
      }
   }

   /**
    * Add action listener
    *
    * @param actionListener
    */
   public void addActionListener(ActionListener actionListener) {
      // Listeners go on the current main button and are kept so that a main button created later
      // by setMainButton carries them too.
      mActionListeners.add(actionListener);
      if (mMainButton != null) {
         mMainButton.addActionListener(actionListener);
      }
   }

   /**
    * Remove action listener
    *
    * @param actionListener
    */
   public void removeActionListener(ActionListener actionListener) {
      // Removal affects only the stored list and the current main button; menu items never receive
      // these listeners.
      mActionListeners.remove(actionListener);
      if (mMainButton != null) {
         mMainButton.removeActionListener(actionListener);
      }
   }

   /**
    * Create tool button
    *
    * @param settings
    * @param backgroundColour
    * @param firstTime
    * @return
    */
   private ToolBarToggleButton createToolButton(ToolBarButtonSettings settings, Color backgroundColour, boolean firstTime) {
      ToolBarToggleButton button = new ToolBarToggleButton(settings, backgroundColour);
      // ToolButtonListener routes mouse releases on this button back to buttonClicked.
      button.addMouseListener(new ToolButtonListener(this));
      // SELECT tools start selected; TOGGLE and PUSH tools start unselected.
      button.setSelected(settings.getButtonType() == ButtonType.SELECT);
      // When this replaces an earlier main button, the new tool goes through buttonClicked as a
      // left click, so its action is performed. For a SELECT tool the toolbar selection is also
      // reset, because the new button starts selected.
      if (!firstTime) {
         buttonClicked(button, false);
      }
      // Records this tool as the group's default so that the choice is kept in the group
      // properties.
      mGroupSettings.setDefaultSettings(settings.getUniqueID());
      // The enabled state comes from the tool's settings, not from this panel.
      button.setEnabled(settings.isEnabled());
      return button;
   }

   /**
    * Button clicked
    *
    * @param button
    * @param rightClick
    */
   private void buttonClicked(ToolBarToggleButton button, boolean rightClick) {
      // Settings come from the clicked button, which is not yet mMainButton when called from
      // createToolButton.
      ToolBarComponentSettings settings = button.getSettings();
      // This branch reads the selection state as the caller left it; for a left click on a SELECT
      // tool, mouseReleased has already flipped it.
      if (settings.getButtonType() == ButtonType.SELECT) {
         if (!button.isSelected()) {
            ToolBarSystem.setSelectedComponent(mParentToolBar.getUniqueID(), button.getUniqueID());
         } else {
            // A selected SELECT tool hides the menu and resets the toolbar.
            mPopupMenu.setVisible(false);
            ToolBarSystem.resetToolBar();
         }
      }

      if (rightClick) {
         if (mPopupDialog != null) {
            // Places the dialog at the left edge of the clicked button, one main-button height
            // down, so it sits directly beneath the slot.
            HDimension location = new HDimension(0, mMainButton.getHeight());
            // A fresh properties list is built from the tool's current properties on each right
            // click.
            mPopupDialog.setPropertiesList(new ItemPropertiesList(settings.getProperties()));
            mPopupDialog.show(button, location.width, location.height);
         }
      } else {
         // A left click closes any open menu and runs the tool's action.
         mPopupMenu.setVisible(false);
         settings.performAction();
      }

      // Focus is handed back from the toolbar after every click, right or left.
      mParentToolBar.transferFocusBackward();
   }

   /**
    * Set the main button
    *
    * @param settings
    */
   private void setMainButton(ToolBarButtonSettings settings, Color backgroundColour) {
      // firstTime is true only when no main button exists yet, which happens during construction;
      // it stops the initial button from being handled as a click.
      boolean firstTime = true;
      if (mMainButton != null) {
         // The old button is removed from the panel; its listeners stay attached to it.
         remove(mMainButton);
         firstTime = false;
      }
      mMainButton = createToolButton(settings, backgroundColour, firstTime);
      // Re-attaches every externally added listener so that swapping tools does not lose them.
      for (ActionListener listener : mActionListeners) {
         mMainButton.addActionListener(listener);
      }
      add(mMainButton, BorderLayout.CENTER);
      // Lays the panel out again after its child has changed.
      validate();

      // The drop-down is attached only when the menu has at least two tools, so a single-tool
      // group shows a plain button.
      if (mMainButton != null && mPopupMenu.getComponentCount() > 1) {
         mMainButton.addPopupActionListener(new ToolPopupButtonListener(this));
      }
   }

   /**
    * Notifications sent to the group itself are ignored.
    */
   public void update(Observable o, Object arg) {
   }

   public String getUniqueID() {
      // Identifies the group, not the tool currently shown; getSettings is the method that follows
      // the main button.
      return mGroupSettings.getUniqueID();
   }

   public ToolBarButton getButton() {
      return this;
   }

   public ToolBarComponentSettings getSettings() {
      // Follows the tool currently shown; the group settings are returned only when there is no
      // main button.
      if (mMainButton != null) {
         return mMainButton.getSettings();
      }
      return mGroupSettings;
   }

   public String getToolBarUniqueID() {
      return mParentToolBar.getUniqueID();
   }

   /**
    * Shows the popup menu below the main button
    */
   private static class ToolPopupButtonListener implements ActionListener {
      private ToolBarButton mParentToolGroupButton;

      public ToolPopupButtonListener(ToolBarButton toolGroupButton) {
         mParentToolGroupButton = toolGroupButton;
      }


      /**
       * Action performed
       *
       * @param e
       */
      public void actionPerformed(ActionEvent e) {
         // Opens the menu under whichever component fired the event, offset down by that
         // component's height.
         JComponent source = (JComponent) e.getSource();
         HDimension location = new HDimension(0, source.getHeight());
         mParentToolGroupButton.mPopupMenu.show(source, location.width, location.height);
      }
   }

   /**
    * Makes the chosen menu item the main button
    */
   private static class ToolMenuItemListener implements ActionListener {
      private ToolBarButton mParentToolGroupButton;

      public ToolMenuItemListener(ToolBarButton toolGroupButton) {
         mParentToolGroupButton = toolGroupButton;
      }


      /**
       * Action performed
       *
       * @param e
       */
      public void actionPerformed(ActionEvent e) {
         // The menu item carries its own tool settings; that tool becomes the main button, which
         // also records it as the group default.
         ToolBarButtonSettings tool = ((ToolMenuItem) e.getSource()).getSettings();
         mParentToolGroupButton.setMainButton(tool, mParentToolGroupButton.mParentToolBar.getBackground());
         mParentToolGroupButton.mPopupMenu.setVisible(false);
         // After the swap, the toolbar system is told that this tool is selected within the parent
         // toolbar.
         ToolBarSystem.setSelectedComponent(mParentToolGroupButton.mParentToolBar.getUniqueID(), tool.getUniqueID());
         mParentToolGroupButton.mParentToolBar.transferFocusBackward();
      }
   }

   /**
    * Handles mouse clicks on the main button
    */
   private static class ToolButtonListener extends MouseAdapter {
      private ToolBarButton mButton;

      public ToolButtonListener(ToolBarButton button) {
         mButton = button;
      }


      /**
       * Button released
       *
       * @param e
       */
      public void mouseReleased(MouseEvent e) {
         ToolBarToggleButton toolButton = (ToolBarToggleButton) e.getSource();
         // Releases on a disabled button are ignored entirely.
         if (toolButton.isEnabled()) {
            // A right click is detected from the BUTTON3 modifier bit and leaves the selection
            // state unchanged.
            boolean rightClick = (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;
            if (!rightClick) {
               // On a left click SELECT flips the selection and PUSH always ends unselected;
               // TOGGLE has no case, so its state is not changed here.
               switch (toolButton.getSettings().getButtonType()) {
               case SELECT:
                  toolButton.setSelected(!toolButton.isSelected());
                  break;
               case PUSH:
                  toolButton.setSelected(false);
                  break;
               }
            }
            // Both kinds of click are then handled by the owning ToolBarButton.
            mButton.buttonClicked(toolButton, rightClick);
         }
      }
   }

   /**
    * Tool Menu Item
    */
   private static class ToolMenuItem extends JMenuItem {
      private ToolBarButtonSettings mSettings;

      /**
       * Shows the tool's name and tooltip, and its icon only when that is non-null, with the
       * tool's help context attached to mouse events.
       */
      public ToolMenuItem(ToolBarButtonSettings settings) {
         mSettings = settings;
         setText(mSettings.getDisplayName());
         setToolTipText(mSettings.getToolTipText());
         Icon icon = mSettings.getIcon();
         if (icon != null) {
            setIcon(icon);
         }
         HelpContext helpContext = mSettings.getHelpContext();
         MouseListener helpListener = Help.makeMouseListener(helpContext, false);
         addMouseListener(helpListener);
      }

      public String getUniqueID() {
         return mSettings.getUniqueID();
      }

      /**
       * Dispose of the item
       */
      public void dispose() {
         // Drops the settings and detaches every action listener, including ToolMenuItemListener.
         if (mSettings != null) {
            mSettings = null;
         }

         ActionListener[] listeners = getActionListeners();
         for (int i = 0; i < listeners.length; ++i) {
            removeActionListener(listeners[i]);
         }
      }

      public ToolBarButtonSettings getSettings() {
         return mSettings;
      }
   }

   /**
    * Tool button
    */
   private static class ToolBarToggleButton extends MTLIconButton implements Observer {
      private ToolBarButtonSettings mSettings;

      /**
       * Built from the tool's icon and display name with toggling enabled; the name is passed in
       * but hidden.
       */
      public ToolBarToggleButton(ToolBarButtonSettings tool, Color backgroundColour) {
         super(tool.getIcon(), tool.getDisplayName(), 4, backgroundColour);
         setToogleEnabled(true);
         mSettings = tool;
         setTextVisible(false);
         setToolTipText(mSettings.getToolTipText());
         int toolKey = mSettings.getEventKey();
         // NO_KEY means the tool has no keyboard mnemonic.
         if (toolKey != ToolBarButtonSettings.NO_KEY) {
            setMnemonic(toolKey);
         }
         HelpContext helpContext = mSettings.getHelpContext();
         MouseListener helpListener = Help.makeMouseListener(helpContext, false);
         addMouseListener(helpListener);
         updateButtonGUI();
      }

      public String getUniqueID() {
         return mSettings.getUniqueID();
      }

      public JComponent getComponent() {
         return this;
      }

      public ToolBarComponentSettings getSettings() {
         return mSettings;
      }

      /**
       * Updates the button GUI
       */
      private void updateButtonGUI() {
      }

      /**
       * Refreshes the selection state from the tool's settings when notified.
       */
      public void update(Observable o, Object arg) {
         updateButtonGUI();
         ToolBarButtonSettings tool = (ToolBarButtonSettings) getSettings();
         setSelected(tool.isSelected());
      }

      /**
       * Dispose
       */
      public void dispose() {
         // Removes child components, drops the settings and detaches every mouse listener, which
         // includes ToolButtonListener and the help listener.
         removeAll();
         if (mSettings != null) {
            mSettings = null;
         }
         MouseListener[] mouseListeners = getMouseListeners();
         for (int i = 0; i < mouseListeners.length; ++i) {
            removeMouseListener(mouseListeners[i]);
         }
      }
   }
}
