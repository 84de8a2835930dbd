/*
 * Holds one help entry: its id, title, tooltip, an optional default step and its named steps in
 * the order they were added. Steps are looked up through HelpSmartDataStep.equalsID, so a step id
 * made of comma-separated parts answers to each part. Navigation treats the default step as
 * sitting just before the first named step.
 */
package com.dranora.ortho.help.smart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class HelpSmartDataEntry
{
	private String mID;
	private String mTitle;
	private String mTooltip;
	
	private HelpSmartDataStep mDefaultStep;
	private List<HelpSmartDataStep> mSteps;
	
	public HelpSmartDataEntry(String id)
	{
		mID = id;
		mSteps = new ArrayList<HelpSmartDataStep>();
	} 

	public String getID()
	{
		return mID;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	void setTitle(Element contextChild)
	{
		if (contextChild != null)
			mTitle = contextChild.getText();
	}

	public String getToolTipText()
	{
		return mTooltip;
	}

	void setToolTipText(Element contextChild)
	{
		if (contextChild != null)
			mTooltip = contextChild.getText();
	}
	
	void setDefaultStep(HelpSmartDataStep step)
	{
		mDefaultStep = step;
	}
	
	void addStep(HelpSmartDataStep step)
	{
		mSteps.add(step);
	}
	
	public int getStepCount()
	{
		// Counts the default step as one, so an entry with a default and one named step gives 2,
		// which makes the panel show navigation buttons.
		return mSteps.size() + ((mDefaultStep != null) ? 1 : 0);
	}
	
	/**
	 * Falls back to the default step when no named step matches, so it returns null only when
	 * there is neither a match nor a default; containsStep inherits this.
	 */
	public HelpSmartDataStep getStepData(String stepID)
	{
		HelpSmartDataStep foundData = getDefaultStepData();
		Iterator<HelpSmartDataStep> stepIterator = mSteps.iterator(); 
		while(stepIterator.hasNext())
		{
			HelpSmartDataStep stepData = stepIterator.next();
			if (stepData.equalsID(stepID))
			{
				foundData = stepData;
				break;
			}
		}
		
		return foundData;
	}
	
	public HelpSmartDataStep getDefaultStepData()
	{
		return mDefaultStep;
	}
	
	public Set<String> keySet()
	{
		// A HashSet, so duplicate ids collapse and iteration order is not the step order.
		Set<String> keys = new HashSet<String>();
		
		Iterator<HelpSmartDataStep> stepIterator = mSteps.iterator(); 
		while(stepIterator.hasNext())
		{
			HelpSmartDataStep stepData = stepIterator.next();
			keys.add(stepData.getID());
		}

		return keys;
	}

	public boolean containsStep(String stepID)
	{
		return (getStepData(stepID) != null);
	}
	
	/**
	 * Returns null for NONE or for an id that is not found; for the first named step it returns
	 * the default step, which may be null. Example: with default D and steps a, b, the step before
	 * b is a and the step before a is D.
	 */
	public HelpSmartDataStep getStepDataBefore(String stepID)
	{
		HelpSmartDataStep data = null;
		boolean found = stepID.equals(HelpSmartData.NONE);  
		if (!found)
		{
			HelpSmartDataStep lastData = mDefaultStep;
			Iterator<HelpSmartDataStep> stepIterator = mSteps.iterator(); 
			while(stepIterator.hasNext())
			{
				HelpSmartDataStep elementData = stepIterator.next();
				if (elementData.equalsID(stepID))
				{
					data = lastData;
					break;
				}
				lastData = elementData;
			}
		}
		return data;
	}

	public HelpSmartDataStep getElementDataAfter(String stepID)
	{
		HelpSmartDataStep nextData = null;
		// Starting from NONE makes the first named step the result; the last step or an unknown id
		// gives null. With steps a, "b, c", d, the step after c is d.
		boolean found = stepID.equals(HelpSmartData.NONE);
		Iterator<HelpSmartDataStep> stepIterator = mSteps.iterator(); 
		while(stepIterator.hasNext())
		{
			HelpSmartDataStep stepData = stepIterator.next();
			if (found)
			{
				nextData = stepData;
				break;
			}
			else if (stepData.equalsID(stepID))
			{
				found = true;
			}
		}
		return nextData;
	}
}
