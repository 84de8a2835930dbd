/*
 * Models a total knee prosthesis with a fixed table of four components, with ids 3, 4, 5 and 7,
 * that is handed to the Prosthesis superclass. getAssemblyNameForComponent groups those ids into
 * "Femoral" and "Tibial" assemblies, and makeTemplate turns each assembly name into a femoral or
 * tibial template. The class also builds knee editing panels and installs a nested message source.
 * On every request for messages, that source rebuilds its list from the pre-operative valgus angle
 * measurements of the current series, merging values by report label when several views are
 * measured.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.gui.editors.basicview.ProcedureDataMessages;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public abstract class KneeProsthesis
  extends Prosthesis
{
	// prosthesis name
	protected static final String PROSTHESIS_NAME = "Total knee"; 

	// components
	private static final ProsthesisComponent[] COMPONENTS = new ProsthesisComponent[]
	  {
	    new ProsthesisComponent("Femoral", "Femoral", 3, true),
	    new ProsthesisComponent("Tibial", "TibialBase", 4, true),
      new ProsthesisComponent("Tibial", "TibialInsert", 5, false),
      new ProsthesisComponent("Femoral", "FemoralBearing", 7, false)
	  };


	////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//

	//--------------------------------------------------------------------------
	public KneeProsthesis
	  (Manufacturer manufacturer,
		 Product product)
	{
		// The ids 3, 4, 5 and 7 in COMPONENTS must stay in step with the switch in
		// getAssemblyNameForComponent, or a component will map to a null assembly.
		super(manufacturer, product, COMPONENTS);
	}																			// KneeProsthesis.KneeProsthesis()

	//--------------------------------------------------------------------------
	public KneeProsthesis
	  (Manufacturer manufacturer,
		 Product product,
		 ProsthesisComponent[] components)
	{
		// Because getAssemblyNameForComponent is final, a supplied component whose id is not 3, 4,
		// 5 or 7 still gets a null assembly name.
		super(manufacturer, product, components);
	}																			// KneeProsthesis.KneeProsthesis()

	//--------------------------------------------------------------------------
	public KneeProsthesis()
	{
	}																			// KneeProsthesis.KneeProsthesis()

	
	//--------------------------------------------------------------------------
	public boolean isAlignableByWizard()
	{
		// The chain has no null checks, so the product and its template database must already be
		// set. Only a human template database enables wizard alignment.
		return getProduct().getTemplateDB().getSpecies() == Species.HUMAN;
																			// KneeProsthesis.isAlignableByWizard()
	}

	//--------------------------------------------------------------------------
	/**
	 * @return The name of this prosthesis.
	 */
	public String getProsthesisName()
	{
		// Subclasses that override this also change the result of getProsthesisType.
		return PROSTHESIS_NAME;
	}																	// KneeProsthesis.getProsthesisName()

	//--------------------------------------------------------------------------
	/**
	 * @return The type of prosthesis.
	 */
	public ProsthesisType getProsthesisType()
	{
		// With this class's own name, "Total knee", the result is TOTAL_KNEE. PARTIAL_KNEE needs
		// an override returning exactly "Unicompartmental knee", because the comparison is
		// case-sensitive.
		if (getProsthesisName().equals("Unicompartmental knee"))
			return ProsthesisType.PARTIAL_KNEE;
		else
			return ProsthesisType.TOTAL_KNEE;
	}																	// KneeProsthesis.getProsthesisType()

	//--------------------------------------------------------------------------
	/**
	 * @param	view				Templating view.
	 * @param	enableLists	<code>true</code> to enable component type and 
	 * 										size pop-up lists, <code>false</code> to use
	 * 										text fields.
	 * @return A prosthesis editing panel that is appropriate for this 
	 * 				prosthesis type and product.
	 */
	public ProsthesisPanel makeProsthesisPanel
	  (TemplatingView view,
		 boolean enableLists)
	{
		// Same as the three-argument overload called with null prosthesis text.
		return new KneeProsthesisPanel(this, view, enableLists, null);
																		// KneeProsthesis.makeProsthesisPanel()
	}

	//--------------------------------------------------------------------------
	/**
   * @param  view	Templating view.
   * @param	enableLists	<code>true</code> to enable component type and 
   * 										size pop-up lists, <code>false</code> to use
   * 										text fields.
   * @param	prosthesisText	Prosthesis text, or <code>null</code>.
	 * @return A prosthesis editing panel that is appropriate for this 
	 * 				prosthesis type and product.
	 */
  public ProsthesisPanel makeProsthesisPanel
    (TemplatingView view,
     boolean enableLists,
     String prosthesisText)
  {
    return new KneeProsthesisPanel(this, view, enableLists, prosthesisText);
                                    // KneeProsthesis.makeProsthesisPanel()
  }
  
	//--------------------------------------------------------------------------
	/**
	 * @param componentID	Component ID.
	 * @return The name of the ProsthesisAssembly for the specified 
	 * 				ProsthesisComponent.
	 */
	public final String getAssemblyNameForComponent(int componentID)
	{
		// For example, id 7 (femoral bearing) returns "Femoral", so it is templated together with
		// the femoral component, while id 6 falls to default and returns null.
		switch (componentID)
		{
			case 3:														// femoral
			case 7:														// femoral bearing
				return "Femoral";
			case 4:														// tibial
			case 5:														// tibial insert
				return "Tibial";
			default:
				return null;
		}
																				// KneeProsthesis.getAssemblyNameForComponent()
	}

	@Override
  public void setUpProcedureDataMessages()
  {
    // Each call replaces the inherited messages object with a fresh one bound to this prosthesis.
    tProcedureDataMessages = new KneeProcedureDataMessages(this);
  } 


  ////////////////////////////////////////////////////////////////////////////
	// PROTECTED METHODS
	//
	
  //--------------------------------------------------------------------------
	protected ProsthesisTemplate makeTemplate
		(TemplatingView view,
		 String assemblyName)
	{
		// assemblyName must be one of the two names from getAssemblyNameForComponent. A null name
		// throws NullPointerException from equals, and any other string throws
		// IllegalArgumentException.
		if (assemblyName.equals("Femoral"))
			return new KneeFemoralTemplate(view, this);
		else if (assemblyName.equals("Tibial"))
			return new KneeTibialTemplate(view, this);
		else
			throw new IllegalArgumentException
				("KneeProsthesis.makeNewTemplate() got unknown assembly name <" + 
				 assemblyName + ">");
																				// KneeProsthesis.makeTemplate()
	}
	
	//--------------------------------------------------------------------------
	public int[] getAvailableFields()
	{
		// Delegates to the static list in KneeProsthesisSpec, so every knee instance reports the
		// same fields.
		return KneeProsthesisSpec.getAvailableFields();
																				// KneeProsthesis.getAvailableFields()
	}


	////////////////////////////////////////////////////////////////////////////
	// NON-PUBLIC CLASSES
	//

  //--------------------------------------------------------------------------
  private static class KneeProcedureDataMessages
    extends ProcedureDataMessages
  {
    // private data
    private KneeProsthesis mParentKneeProsthesis;
    
    //------------------------------------------------------------------------  
    public KneeProcedureDataMessages(KneeProsthesis parentKneeProsthesis)
    {
      super("KNEE_JOINT_MESSAGES");
      
      // Kept so each update can read the procedure laterality as it is at that moment.
      mParentKneeProsthesis = parentKneeProsthesis;
    }
    
    //------------------------------------------------------------------------  
    public Vector<ProcedureDataMessages.MessageData> getMessages()
    {
      // Messages are rebuilt on every call rather than cached, so they always reflect the current
      // measurements and laterality.
      updateMessages();
      return super.getMessages();
    }
    
    //------------------------------------------------------------------------
    public void updateMessages()
    {
      // first, clear any existing messages
      clearMessages();

      // lookup the procedure laterality
      MeasurementLaterality measurementsLaterality = MeasurementLaterality.NONE;
      // Without procedure data the laterality stays NONE, and measurements are looked up for NONE.
      ProcedureData procedureData = mParentKneeProsthesis.getProcedureData();
      if (procedureData != null)
        measurementsLaterality = MeasurementLaterality.getMeasurementLaterality(procedureData.getProcedureLaterality());

      // create message entries
      Measurements measurements = Series.getCurrentSeries().getMeasurements();
      // The loop below removes entries from this returned set itself.
      Set<TemplatingView> views = measurements.getMeasuredTemplatingViews();
      // An explicit iterator is used because removing inside an enhanced for loop would throw
      // ConcurrentModificationException. After the loop, only views with a valgus angle for this
      // laterality remain.
      for (Iterator<TemplatingView> iterator = views.iterator(); iterator.hasNext();)
      {
        TemplatingView aView = iterator.next();
        if (!measurements.isMeasured(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                     measurementsLaterality, aView))
        {
          iterator.remove();
        }
      }
      // When no view qualifies, the list stays empty after clearMessages.
      if (!views.isEmpty())
      {
        // With a single view, its label and value become one message directly, without merging.
        if (views.size() == 1)
        {
          TemplatingView aView = views.iterator().next();
          double valgusAngle = measurements.getMeasurement(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                                           measurementsLaterality, aView);
          // A NaN angle adds no message, and the report lookups below are skipped.
          if (!Double.isNaN(valgusAngle))
          {
            try
            {
              String label = measurements.getReportLabel(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                                         measurementsLaterality, aView);
              String value = measurements.getReportValue(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                                         measurementsLaterality, aView);
              addMessage(label, value);
            }
            catch (Measurements.MeasurementException e)
            {
              // failures are ignored; no message is added
            }
          }
        }
        else
        {
          // TreeMap keeps labels in sorted order, and TreeSet drops duplicate value strings and
          // sorts the rest. For example, two views labelled "Valgus" with values "5" and "7" give
          // one message "5, 7", while two views both reporting "5" give "5".
          Map<String, Set<String>> labelToValues = new TreeMap<String, Set<String>>();
          for (TemplatingView aView : views)
          {
            double valgusAngle = measurements.getMeasurement(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                                             measurementsLaterality, aView);
            if (!Double.isNaN(valgusAngle))
            {
              try
              {
                String label = measurements.getReportLabel(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                                           measurementsLaterality, aView);
                String value = measurements.getReportValue(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY,
                                                           measurementsLaterality, aView);
                
                Set<String> valueSet = labelToValues.get(label);
                if (valueSet == null)
                {
                  valueSet = new TreeSet<String>();
                  labelToValues.put(label, valueSet);
                }
                // A value is added only after both lookups succeed, so a view whose label or value
                // lookup throws contributes nothing.
                valueSet.add(value);
              }
              catch (Measurements.MeasurementException e)
              {
                // failures are ignored; the view is skipped
              }
            }
          }
          // add messages
          for (Map.Entry<String, Set<String>> entry : labelToValues.entrySet())
          {
            String label = entry.getKey();
            StringBuilder sb = new StringBuilder();
            // The separator goes before every value except the first, so there is no leading or
            // trailing ", ".
            boolean needsDelimiter = false;
            for (String value : entry.getValue())
            {
              if (needsDelimiter)
                sb.append(", ");
              needsDelimiter = true;
              sb.append(value);
            }
            // Each distinct label yields exactly one message, in label order.
            addMessage(label, sb.toString());
          }
        }
      }
    }
  } 
}																						// class KneeProsthesis
