/*
 * Provides a titled, bordered pane that collapses and can remember whether it is collapsed, using
 * OVPreferences keyed by an enum constant's name. The constructors chain down to the four-argument
 * one. That constructor colors the border and title, and registers the pane as its own change
 * listener only when a key is given. It then sets the first collapsed state from the stored value,
 * or from the given default. Each later collapse change writes the new state back under the same
 * key.
 */
package com.dranora.gui.panel.collapsible;

import com.pellarix.swing.panel.collapsible.MTLAbstractCollapsePane;
import com.pellarix.swing.panel.collapsible.MTLCollapseBorderPane;
import com.pellarix.swing.panel.collapsible.MTLCollapseChangeListener;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Color;

public class OVTitledCollapsiblePane extends MTLCollapseBorderPane implements MTLCollapseChangeListener {
   
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.panel.collapsible.ResBundle");
   
   /**
    * Each constant's toString() name is the stored preference key, so renaming a constant makes
    * earlier saved states unreachable.
    */
   public enum PreferenceKeys {
      ASSISTANCE,
      NOTES_FILEDETAILS,
      PROPERTIES_SETTINGS,
      PROPERTIES_FURTHERINFO,
   }
   
   private PreferenceKeys mPreferencesID;
   
   public OVTitledCollapsiblePane(){
      this("");
   }
   
   public OVTitledCollapsiblePane(String title){
      this(title, null);
   }
   
   public OVTitledCollapsiblePane(String title, PreferenceKeys preferencesID){
      this(title, preferencesID, false);
   }
   
   public OVTitledCollapsiblePane(String title, PreferenceKeys preferencesID, boolean initalState) {
      super(title, 20, 5, new ToggleIcon());
      mPreferencesID = preferencesID;
      
      setBorderColor(OVColorFactory.getDranoRaColor());
      setTitleColor(OVColorFactory.getForegroundColor());

      if(mPreferencesID != null){
         addChangeListener(this);
      }
      
      setCollapsed(getPreferenceCollapsedState(initalState));
   }
   
   /**
    * Without a key this returns the pane's current isCollapsed() and ignores initalState; with a
    * key a stored value wins, e.g. stored true with initalState false gives collapsed.
    */
   public boolean getPreferenceCollapsedState(boolean initalState){
      boolean state = isCollapsed();
      if(mPreferencesID != null){
         if(OVPreferences.hasCollapsedPanelState(mPreferencesID.toString())){
            state = OVPreferences.getCollapsedPanelState(mPreferencesID.toString());
         }else{
            state = initalState;
         }
      }
      
      return state;
   }

   @Override
   public void notifyCollapseChange(MTLAbstractCollapsePane collapsiblePane) {
      if(mPreferencesID != null){
         OVPreferences.setCollapsedPanelState(mPreferencesID.toString(), collapsiblePane.isCollapsed());
      }
   }

   /**
    * Collapse triangle of size 6 whose colors and tooltip are fixed by overrides.
    */
   protected static class ToggleIcon extends MTLCollapseBorderPane.CollapseTriangleIcon {
      public ToggleIcon() {
         super(6);
      }

      /**
       * The argument is ignored so the icon keeps the DranoRa color whatever the parent sets.
       */
      @Override
      public void setForeground(Color foreground) {
         super.setForeground(OVColorFactory.getDranoRaColor());
      }

      @Override
      public void setBackground(Color background) {
         super.setBackground(OVColorFactory.getBackgroundColor());
      }

      @Override
      public String getToolTipText() {
         return mResBundle.getString("ToggleIconToolTip");
      }
   }

}
