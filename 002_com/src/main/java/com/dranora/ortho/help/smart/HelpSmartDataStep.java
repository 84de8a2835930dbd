/*
 * Holds one step of a help entry: its id, its own optional title and tooltip, its text, an image
 * holder and whether the layout is landscape. Title and tooltip fall back to the owning entry when
 * the step sets none. Because of that fallback, the entry passed in at construction must be
 * non-null for those getters.
 */
package com.dranora.ortho.help.smart;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.HelpLocation;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderURL;

import java.net.URL;

import javax.swing.Icon;

import org.jdom.Attribute;
import org.jdom.Element;

public class HelpSmartDataStep
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.help.smart.ResBundle");

	/**
	 * Marker character in the XML text that setText turns into a line break.
	 */
	private static final String NEWLINE_CHARACTER = "\u00AC";

	private HelpSmartDataEntry mDataEntry;
	
	private String mID;
	private String mTitle;
	private String mTooltip;
	private String mText;
	
	/**
	 * Starts true; setImage sets it false only for an image whose format attribute is exactly
	 * PORTRAIT.
	 */
	private boolean mIsLandscape;

	private OVIconHolder mImage = null;
	
	public HelpSmartDataStep(HelpSmartDataEntry contextData, String id)
	{
		mDataEntry = contextData;
		mID = id;
		mTitle = null;
		mTooltip = null;
		mIsLandscape = true;
	}

	public HelpSmartDataEntry getEntryData()
	{
		return mDataEntry;
	}

	/**
	 * Matches the whole id first, then each trimmed comma-separated part. For example, id "a, b"
	 * matches "a" and "b".
	 */
	public boolean equalsID(String stepID)
	{
		boolean equals = mID.equals(stepID);
		if (!equals)
		{
			String[] stepkeys = mID.split(",");
			for(String key : stepkeys)
			{
				equals = stepID.equals(key.trim()); 
				if (equals)
					break;
			}
		}
		
		return equals;
	}

	public String getID()
	{
		return mID;
	}
	
	/**
	 * Falls back to the entry's title when the step has none.
	 */
	public String getTitle()
	{
		String title = mTitle;
		if (title == null)
			title = mDataEntry.getTitle();
		return title;
	}

	public void setTitle(Element contextChild)
	{
		if (contextChild != null)
			mTitle = contextChild.getText();
	}

	/**
	 * Uses the step's own tooltip first. Failing that, a step with its own title gets text from
	 * the bundle's Tooltip pattern, filled with the entry title and the step title. Otherwise it
	 * uses the entry's tooltip, which may be null.
	 */
	public String getToolTipText()
	{
		String tooltip = mTooltip;
		if (tooltip == null)
		{
			if (mTitle != null)
				tooltip = mResBundle.getString("Tooltip", new I18NString[] { I18NString.getI18NString(mDataEntry.getTitle()), I18NString.getI18NString(mTitle) });
			else
				tooltip = mDataEntry.getToolTipText();
		}
		return tooltip;
	}
	
	public void setToolTipText(Element contextChild)
	{
		if (contextChild != null)
			mTooltip = contextChild.getText();
	}
	
	public String getText()
	{
		return mText;
	}

	public void setText(Element contextChild)
	{
		// replaceAll takes a regex, and the marker is not a regex metacharacter, so each
		// occurrence is replaced literally.
		if (contextChild != null)
			mText = contextChild.getText().replaceAll(NEWLINE_CHARACTER, "\n");
	}
	
	public boolean isLandscape()
	{
		return mIsLandscape;
	}
	
	public Icon getImage()
	{
		Icon icon = null;
		
		if (mImage != null)
			icon = mImage.getIcon();
		
		return icon;
	}

	public void setImage(Element contextChild)
	{
		if (contextChild != null)
		{
			// The element text is appended to the smart help location to form the image URL.
			String imageLocation = HelpLocation.getSmartHelpLocation() + contextChild.getText();
			try
			{
				URL url = new URL(imageLocation);
				// Loaded with ON_DEMAND, and getImage asks the holder for its icon on each call.
				mImage = ResourceLoaderURL.getResourceAsIconHolder(url, OVHolderLoaderType.ON_DEMAND);
				Attribute attribute = contextChild.getAttribute(HelpSmartData.XML_FORMAT_KEY);
				if (attribute != null)
				{
					String format = attribute.getValue();
					if ((format != null) && (format.equals(HelpSmartData.XML_FORMAT_PORTRAIT)))
						mIsLandscape = false;
				}
			}
			catch(Exception mre)
			{
				// Any failure, such as a malformed URL, is logged and leaves mImage null, so
				// getImage returns null; a failure before the format check also leaves the step
				// landscape.
				Log.getErrorLog().println("HelpAssistanceData.DataStep.setImage() Missing Resource <" + imageLocation + ">");
			}
		}
	}
	
}
