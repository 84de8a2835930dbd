package com.dranora.ortho.gui.editors.basicview.planning;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * This manager is used to display all of the set planning measurements of a series under the one heading.
 * Subsections are used to split sections of the table that belong to different views (or no-view). 
 */
public class MeasurementsResultsManager implements Observer
{
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.planning.ResBundle");
   private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.planning.ResImages");
   private TemplatingView mTemplatingView;
   private DrawingLayerID mStageID;
   private MTLVerticalFlowPanel mContainer;
   
   /** Only constructor */
   public MeasurementsResultsManager(MTLVerticalFlowPanel container, TemplatingView view, DrawingLayerID stageID)
   {
      // All fields must be set before initComponents, because refresh reads the container and the
      // current view.
      mContainer = container;
      mTemplatingView = view;
      mStageID=stageID;
      try 
      {
         initComponents();
      } 
      catch (Exception e) 
      {
         // Failures are logged, not thrown, so the manager is still created even if the first
         // refresh failed.
         Log.reportException("Exception during MeasurementsResultsPanel initialisation.", e);
      }
   }

   /** Resets all MeasurementsResultsPanels atached to this manager.*/
   public void becomingVisible()
   {
      refresh();
   }
   
   public void becomingInvisible()
   {
   }
   
   /** Refreshes the borders of the MeasurementsResultsPanels attached to this mannager.*/
   public void refreshColours()
   {
      // Only the panel for this manager's view takes the drawing layer colour.
      Component[] allComponents = mContainer.getComponents();
      for (int i=0; i < allComponents.length; i++)
         if (allComponents[i] instanceof MeasurementsResultsPanelPerView)
            ((MeasurementsResultsPanelPerView)allComponents[i]).updateBorder(((MeasurementsResultsPanelPerView)allComponents[i]).getTemplatingView() == mTemplatingView); 
   }
   
   public String getTitle()
   {
      return mResBundle.getString("measurementTable_title");
   }
   
   public String getTooltipText()
   {
      return mResBundle.getString("measurementTable_tooltip");
   }

   public HelpContext getHelpContext()
   {
      return Help.getContextInstance(HelpContextCategoryID.PLANNING, HelpContextSectionID.MEASURING_RESULTS);
   }

   private void initComponents()
   {	   
      // Updates the borders of every existing panel first. Refresh then recomputes the borders, and
      // only the panel for this manager's view stays highlighted.
      refreshColours();
	   refresh();
   }
   
   private void refresh() //refresh view
   {
      Component[] allComponents = mContainer.getComponents(); //get all (measurementpanelperview)components

      // create a map of templating view to component (MeasurementsResultsPanelPerView)
      Map currentViewToComponentMap = new HashMap();
      for (int i=0; i<allComponents.length; i++)
      {
         if (allComponents[i] instanceof MeasurementsResultsPanelPerView)
         {
            TemplatingView view = ((MeasurementsResultsPanelPerView)allComponents[i]).getTemplatingView();
            // HashMap accepts a null key, so the panel for measurements without a view is keyed
            // under null like any other.
            currentViewToComponentMap.put(view, allComponents[i]);
            // Each panel is taken out of the container here and only added back below in the
            // series' view-list order. Panels for views that are no longer open stay in the map
            // and are disposed at the end.
            mContainer.remove(allComponents[i]);
         }
      }
      
      // iterate thru the template views (and null) in the series looking for displayed measurements.
      Series series = Series.getCurrentSeries();
      Measurements meas = series.getMeasurements();
      Set viewsThatHaveBeenMeasured = meas.getMeasuredTemplatingViews();
      // Never changed, so every panel is built with a title.
      boolean includeTitle = true;
      TemplatingViewList tvList = series.getViewList();
      for (int viewCount = 0; viewCount<tvList.size(); viewCount++)
      {
         TemplatingView view = tvList.get(viewCount);	 
         // A view gets a panel only while it is open in the main frame, even if it has no
         // measurements. Its ordering follows the series view list, not the old container order.
         if (MainFrame.getFrame().hasOpenView (view))
         {
            addAndRefeshMeasurementPerViewPanel(view, currentViewToComponentMap, includeTitle);
            currentViewToComponentMap.remove(view);
         }
      }
      // also add the random measurements without a view if they exist
      if (viewsThatHaveBeenMeasured.contains(null) && meas.hasMeasurements(null))
      {
         meas.hasMeasurements(null);
         viewsThatHaveBeenMeasured.contains(null);
         addAndRefeshMeasurementPerViewPanel(null, currentViewToComponentMap, includeTitle);
         currentViewToComponentMap.remove(null);
      }
      // clean up any tables that are no longer required.
      Iterator noLongerMeasuredViewPanelsIterator = currentViewToComponentMap.values().iterator();
      while(noLongerMeasuredViewPanelsIterator.hasNext())
      {
         MeasurementsResultsPanelPerView panel = (MeasurementsResultsPanelPerView)noLongerMeasuredViewPanelsIterator.next();
         // Already removed from the container while the map was built, so the parent removal is
         // not repeated.
         panel.dispose(false);
      }
   }
   
   private void addAndRefeshMeasurementPerViewPanel(TemplatingView view, Map unusedViewToComponentMap, boolean includeTitle)
   {
      //checks map for existence of component with view = 'view', adds component or refreshes existing one
      MeasurementsResultsPanelPerView currentTable = (MeasurementsResultsPanelPerView)unusedViewToComponentMap.get(view);
      if (currentTable==null)
      {
         currentTable = new MeasurementsResultsPanelPerView(this, view);
      }
      currentTable.displayTitle(includeTitle);
      // Reference comparison. The no-view panel (view null) is highlighted only when this
      // manager's own view is null.
      boolean isCurrentView = (view==mTemplatingView);
      // Must come after displayTitle, which always resets the border to the unselected colour.
      currentTable.updateBorder(isCurrentView);
      mContainer.add(currentTable, VFPosition.CENTER, VFMode.ADAPTIVE);
      currentTable.refresh();
   }

   public void update(Observable o, Object arg)
   {
      // Any notification, whatever its source or argument, rebuilds the whole list.
      refresh();
   }

   /** Enables/Disables the underlying table */
   public void setEnabled(boolean enabled)
   {
      Component[] allComponents = mContainer.getComponents();
      for (int i=0; i < allComponents.length; i++)
         if (allComponents[i] instanceof MeasurementsResultsPanelPerView)
            allComponents[i].setEnabled(enabled);
   }

   /** Cleans up all Child objects alaocated with this manager, and all of the MeasurementsResultsPanelPerView objects associated with it. */
   public void dispose()
   {
      Component[] allComponents = mContainer.getComponents();
      for (int i=0; i < allComponents.length; i++)
      {
         if (allComponents[i] instanceof MeasurementsResultsPanelPerView)
         {
            MeasurementsResultsPanelPerView mrp = (MeasurementsResultsPanelPerView)allComponents[i];
            // Removed here first, so the panel is disposed without removing itself again.
            mContainer.remove(mrp);
            mrp.dispose(false);
         }
      }
      // After this, only a panel with a null view would count as the current one on a later
      // refresh.
      mTemplatingView = null;
   }
   
   private DrawingLayerID getStageID()
   {
      return mStageID;
   }

   /** This class builds a collapsible panel that contains the measurements 
    *  of one view, or those not associated with any view.
    */
   private static class MeasurementsResultsPanelPerView extends OVTitledCollapsiblePane
   {
      /**
       * Read once when the class is loaded and shared by all panels.
       */
      private static String NO_VIEW_TEXT = mResBundle.getString("Extra_measurements");
      private TemplatingView mView;
      private MeasurementsResultsTable mMeasurementsTable;
      private MeasurementsResultsManager mParentMeasurementsResultsPanel;
      private String mPanelName = null;
      private MTLIconButton mShowHiddenButton;
      
      private MeasurementsResultsPanelPerView(MeasurementsResultsManager measurementsResultsPanel, TemplatingView view)
      {
         mView = view;
         mParentMeasurementsResultsPanel = measurementsResultsPanel;
         try 
         {
            initComponents();
         } 
         catch (Exception e) 
         {
            Log.reportException("Exception during MeasurementsResultsPanel initialisation.", e);
         }
      }      
      
      private TemplatingView getTemplatingView(){return mView;}

      /** Sets or clears the title for the view and updates the border accordingly */
      private void displayTitle(boolean displayTitle)
      {
         if (displayTitle)
         {
            String viewInfo = NO_VIEW_TEXT;
            if (mView != null)
            {
               String xrayName = mView.getXRayDisplayName();
               // An empty X-ray name falls back to the no-view caption, as does a null view.
               if (xrayName.length() > 0)
               {
                  viewInfo = xrayName;
               }
            }
            mPanelName = viewInfo;
			   // The component name carries the caption so each panel's name differs per view.
			   setName("MeasurementsResultsPanel." + mPanelName);
         }
         else
         {
            setName("MeasurementsResultsPanel");
            mPanelName = null;
         }
         updateBorder(false);
      }
      
      /** Sets the highlight colour for the boarder depending on wether or not it is the active view */
      private void updateBorder(boolean selected)
      {
         // With no caption the border keeps the default colour even when selected.
         if (mPanelName != null)
         {
            setTitle(mPanelName);
            if (selected)
            {
               // A selected panel is drawn in the colour of this manager's drawing layer.
               Color color = OVPreferences.getLayerColor(mParentMeasurementsResultsPanel.getStageID());
               setBorderColor(color);
            }
            else
               setBorderColor(OVColorFactory.getDranoRaColor());
         }
         else
         {
            setTitle("");
            setBorderColor(OVColorFactory.getDranoRaColor());
         }
         repaint();
      }
            
      private void initComponents() throws Exception
      {
         // The same help listener goes on the panel and on the button, so help works over either
         // of them.
         MouseListener helpListener = Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.PLANNING, HelpContextSectionID.MEASURING_RESULTS), false);
         addMouseListener(helpListener);
         setLayout(new BorderLayout());
         displayTitle(true);

         // Creates top buttons to handle hidden items
         JPanel buttons = new JPanel();
         buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
         buttons.setBorder(OVBorderFactory.createEmptyBorder(0,2,0,1));
         
         // Create ShowHidden button on its own
         mShowHiddenButton = new MTLIconButton(mImgBundle.getIcon("ShowMeasurements", 16), mResBundle.getString("measurementTable_unhideButtonText"), getBackground());
         mShowHiddenButton.setTextVisible(true);
         mShowHiddenButton.setToolTipText(mResBundle.getString("measurementTable_unhideButtonToolTipText"));
         mShowHiddenButton.addMouseListener(helpListener);
         // Captures this panel's view when the panel is built. For the no-view panel this passes
         // null.
         mShowHiddenButton.addActionListener(new ShowHiddenActionListener(getTemplatingView()));
         buttons.add(mShowHiddenButton);

         addActionButton(buttons);
         
         // The table must exist before refresh below, which fills it.
         mMeasurementsTable = new MeasurementsResultsTable();		
         add(mMeasurementsTable, BorderLayout.CENTER);
         
         refresh();
        
      }
      
      private void refresh() //refresh table
      {
         Measurements meas = Series.getCurrentSeries().getMeasurements();
         // The table is emptied and refilled from the current series on every call, and
         // refreshTable runs once after all rows are added.
         mMeasurementsTable.clear(false);
         Iterator<MeasurementKey> keyIterator = meas.getMeasurementKeys().iterator();
         while(keyIterator.hasNext())
         {
            MeasurementKey key = keyIterator.next();
            try
            {
               // A key with no entry for this view throws KeyNotFoundException, which is caught
               // per key so the remaining keys are still listed.
               Measurements.MeasurementMap map = meas.getMeasurementMap(key, mView, 1);
               if (map != null)
               {
                  for(MeasurementLaterality laterality : map.getLateralities())
                  {
                     Measurements.MeasurementItem measItem = map.getMeasurementItem(laterality);
                     // A row is shown only if the item is not hidden, has a report label and is
                     // set.
                     if (!measItem.isHidden())
                     {
                        String label = measItem.getReportLabel();
                        if (label != null)
                        {
                           if (measItem.isSet())
                           {
                              MeasurementsResultsTable.MeasurementsResultsTableEntry entry = new MeasurementsResultsTable.MeasurementsResultsTableEntry(key, laterality, measItem);
                              mMeasurementsTable.addMeasurement(entry);
                           }
                        }
                     }                     
                  }                  
               }
            }
            catch(Measurements.KeyNotFoundException e1)
            {
               //the measurement is not set up for this view, ignore it
            }
         }
         mMeasurementsTable.refreshTable();
      }

      private void dispose(boolean removeFromParentToo)
      {
         // Clears all references to the view, table, button and manager. A disposed panel is not
         // used again.
         mView = null;
         if (mMeasurementsTable!=null)
         {
            mMeasurementsTable.clear(true);
            mMeasurementsTable = null;
         }
         // Callers that have already removed the panel pass false so it is not removed twice.
         if (mParentMeasurementsResultsPanel != null && removeFromParentToo)
            mParentMeasurementsResultsPanel.mContainer.remove(this);
         mShowHiddenButton = null;
         mParentMeasurementsResultsPanel = null;
         mPanelName = null;
      }
   }

   /** Listener for unhide button */
   private static class ShowHiddenActionListener implements ActionListener
   {
      private TemplatingView mTemplatingView;

      public ShowHiddenActionListener(TemplatingView templatingView)
      {
         mTemplatingView = templatingView;
      }

      public void actionPerformed(ActionEvent e)
      {
         // Unhides the hidden measurements for the view this listener was built with.
         Series.getCurrentSeries().getMeasurements().showHiddenMeasurements(mTemplatingView);
      }
   }

   /**
    * Compares object based on numerics or string values.
    */
   private static class MeasurementsComparator implements Comparator, Serializable
   {
      /** Literal used when displaying millimeter measurements. */
      public static final String MILLIMETERS_DISPLAY = "mm";

      /** Literal used when displaying inch measurements. */
      public static final String INCH_DISPLAY = "\"";

      /** Literal used when displaying angle measurements. */
      public static final String RADIAN_DISPLAY = "°";

      /** Literal used when displaying percent measurements. */
      public static final String PERCENT_DISPLAY = "%";

      /** Literal used when displaying measurements whose value we're not totally certain of */	
      public static final String APPROX_DISPLAY = "≈";

      public MeasurementsComparator()
      {
      }

      /**
       * Compares based on numerics or string values.
       */
      public int compare(Object o1, Object o2)
      {
         int comparison = 0;
         Double number1 = null;
         Double number2 = null;
         String string1 = null;
         String string2 = null;
   
         number1 = convertToNumber(o1);
         if(number1 == null)
         {
            string1 = o1.toString();
         }
         number2 = convertToNumber(o2);
         if(number2 == null)
         {
            string2 = o2.toString();
         }
         if(number1 != null && number2 != null)
         {
            comparison = number1.compareTo(number2);
         }
         else if(string1 != null && string2 != null)
         {
            comparison = string1.compareTo(string2);
         }
         else if(string1 != null)
         {
            // Mixed case compares the text with the number's string form, e.g. "abc" against 12.0
            // compares "abc" with "12.0" character by character.
            comparison = string1.compareTo(number2.toString());
         }
         else if(string2 != null)
         {
            comparison = number1.toString().compareTo(string2);
         }
         else
         {
            comparison = o1.toString().compareTo(o2.toString());
         }
         return comparison;
      }

      /**
       * Converts the object to a numeric value based on type or string encoding.
       * <p>A null value is returned if it the object cannot be converted to a numeric.</p>
       * @param inputObject object to try and convert to a number value
       * @return the converted number value or null
       */   
      private Double convertToNumber(Object inputObject)
      {
         Double returnValue = null;
         // Only Integer, Double and String are recognised. Any other type returns null and is
         // compared by its toString.
         if(inputObject instanceof Integer)
         {
            returnValue = new Double(((Integer) inputObject).doubleValue());
         }
         else if(inputObject instanceof Double)
         {
            returnValue = (Double)inputObject;
         }
         else if(inputObject instanceof String)
         {
            int figure;
            String inputString = (String)inputObject;   
            // try and pull out the meat of the string to convert                  
            figure = inputString.indexOf(APPROX_DISPLAY);
            if(figure != -1)
            {
               // Keeps only the text after the one-character approximate marker, e.g. "≈ 12.5mm"
               // becomes "12.5mm" and then 12.5.
               inputString = inputString.substring(figure+1, inputString.length()).trim();
            }
            try
            {
               // Units are stripped, not converted, so "10mm" and "10\"" both become 10.0 and
               // compare as equal. Angle values are likewise taken as written, e.g. "45°" gives
               // 45.0.
               if(inputString.endsWith(MILLIMETERS_DISPLAY))
               {
                  figure = inputString.indexOf(MILLIMETERS_DISPLAY);
                  double mm = NumberParser.parseDouble(inputString.substring(0,figure).trim());
                  returnValue = new Double(mm);
               }
               else if(inputString.endsWith(INCH_DISPLAY))
               {
                  figure = inputString.indexOf(INCH_DISPLAY);
                  double inch = NumberParser.parseDouble(inputString.substring(0,figure).trim());
                  returnValue = new Double(inch);
               }
               else if(inputString.endsWith(RADIAN_DISPLAY))
               {
                  figure = inputString.indexOf(RADIAN_DISPLAY);
                  double radian = NumberParser.parseDouble(inputString.substring(0,figure).trim());
                  returnValue = new Double(radian);
               }	         	 
               else
               {
                  // nothing specified assume its just a number
                  double number = 0;
                  try
                  {
                     number = NumberParser.parseDouble(inputString.trim());
                  }
                  catch(ParseException e)
                  {
                     // leave it as zero
                  }
                  returnValue = new Double(number);
               }
            }
            catch(ParseException ex)
            {
               // unable able to convert
            }
         }      	
         return returnValue;
      }
   }
}
