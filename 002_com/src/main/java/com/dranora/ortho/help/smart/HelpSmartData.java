/*
 * Loads smart help entries from XML files and answers lookups on them. loadData finds the folder
 * that holds the smart help DTD through a resource bundle. It parses each XML file in that folder
 * into HelpSmartDataEntry objects with their HelpSmartDataStep children, then swaps the finished
 * map into mDataMap. The query methods call checkLoading before they read that map. contains and
 * getIDs build ids by combining an entry id with each trimmed comma-separated part of its step
 * ids.
 */
package com.dranora.ortho.help.smart;

import com.pellarix.common.env.Signature;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.help.AbstractHelpData;
import com.dranora.ortho.help.HelpLocation;
import com.dranora.ortho.help.HelpUtils;
import com.dranora.ortho.help.HelpXMLReader;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;
import com.dranora.util.XMLReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.jdom.Element;

class HelpSmartData extends AbstractHelpData
{
	/**
	 * The bundle is asked for an object keyed by the DTD location; loadData casts that object to
	 * RemoteResource and uses its parent folder as the source of the XML files.
	 */
	private static final ResourceBundle mFileBundle = ResourceBundle.getBundle("com.dranora.ortho.env.lang.HelpRemoteResourceBundle");
	private static final String SMARTHELP_CONTEXT_DTD = HelpLocation.getSmartHelpLocation() + "smarthelp_1_0.dtd";

	/**
	 * Id given to every default step, so an entry's default step can be told apart from its named
	 * steps.
	 */
	static final String NONE = HelpContextElementID.NONE.getName();

	private static final String XML_EXTENSION = "xml";

	/**
	 * Separates several ids in one step id attribute, as in "a, b"; each part is trimmed before
	 * use.
	 */
	private static final String SPLIT_KEY = ","; 

	private static final String XML_ENTRY_KEY = "entry";
	private static final String XML_ID_KEY = "id";
	private static final String XML_TITLE_KEY = "title";
	private static final String XML_TOOLTIP_KEY = "tooltip";
	private static final String XML_DEFAULT_KEY = "default";
	private static final String XML_STEP_KEY = "step";
	private static final String XML_IMAGE_KEY = "image";
	private static final String XML_TEXT_KEY = "text";
	
	/**
	 * Package-visible so HelpSmartDataStep can read an image's format attribute; only an exact
	 * PORTRAIT value changes the layout there.
	 */
	static final String XML_FORMAT_KEY = "format";
	static final String XML_FORMAT_PORTRAIT = "PORTRAIT";
	static final String XML_FORMAT_LANDSCAPE = "LANDSCAPE";
	 
	private static final Signature TASK_SIGNATURE = Signature.createSignature("HelpSmartDataLoad", "Loading SmartHelp data");

	/**
	 * Maps entry id to entry; as a TreeMap it iterates in sorted id order, and loadData replaces
	 * it as a whole.
	 */
	private Map<String, HelpSmartDataEntry> mDataMap;
	
	public HelpSmartData()
	{
		super(TASK_SIGNATURE);
		
		mDataMap = new TreeMap<String, HelpSmartDataEntry>();
	}
	
	/**
	 * Returns null when no entry has exactly this id; step ids are not searched here.
	 */
	public HelpSmartDataEntry getEntryData(String id)
	{
		checkLoading();
		
		return mDataMap.get(id);
	}

	/**
	 * True when id is an entry id, or an entry id combined with one trimmed comma-separated part of
	 * one of its step ids. The default step is not checked here.
	 */
	public boolean contains(String id)
	{
		checkLoading();
		boolean valid = false;
		
		Iterator<String> contextIterator = mDataMap.keySet().iterator();
		while(contextIterator.hasNext())
		{
			String contextKey = contextIterator.next();
			HelpSmartDataEntry dataEntry = mDataMap.get(contextKey);
			if (dataEntry == null)
				continue;
			if (!(dataEntry.getID().equals(id)))
			{
				Iterator<String> stepIterator = dataEntry.keySet().iterator();
				while(stepIterator.hasNext())
				{
					String stepKey = stepIterator.next();
					String[] stepkeys = stepKey.split(SPLIT_KEY);
					for(String key : stepkeys)
					{
						// A step id "a, b" in entry E yields two candidates, E combined with "a"
						// and E combined with "b", and either one makes contains true.
						String foundID = HelpUtils.combineKeys(new String[] { dataEntry.getID(), key.trim() });
						if (foundID.equals(id))
						{
							valid = true;
							break;
						}
					}
					if (valid == true)
						break;
				}
			}
			else
			{
				valid = true;
			}
			if (valid == true)
				break;
		}
		return valid;
	}

	/**
	 * For each entry in id order, lists the default step's combined id first when there is one,
	 * then one combined id per trimmed part of each step id; step order within an entry follows a
	 * HashSet and is not fixed, and equal parts in different steps give duplicate items.
	 */
	public List<String> getIDs()
	{
		checkLoading();
		List<String> ids = new ArrayList<String>();
		Iterator<String> contextIterator = mDataMap.keySet().iterator();
		while(contextIterator.hasNext())
		{
			String contextKey = contextIterator.next();
			HelpSmartDataEntry dataEntry = mDataMap.get(contextKey);
			if (dataEntry != null)
			{
				if (dataEntry.getDefaultStepData() != null)
					ids.add(HelpUtils.combineKeys(new String[] { dataEntry.getID(), dataEntry.getDefaultStepData().getID() }));
				
				Iterator<String> stepIterator = dataEntry.keySet().iterator();
				while(stepIterator.hasNext())
				{
					String stepKey = stepIterator.next();
					String[] stepkeys = stepKey.split(SPLIT_KEY);
					for(String key : stepkeys)
					{
						ids.add(HelpUtils.combineKeys(new String[] { dataEntry.getID(), key.trim() }));
					}
				}
			}
		}
		return ids;
	}

	public boolean isEmpty()
	{
		checkLoading();
		
		return mDataMap.isEmpty();
	}

	@Override
	protected void loadData()
	{
		// Built aside and swapped in at the end, so mDataMap changes only once, after every file
		// is read; if the bundle lacks the key, the result is an empty map.
		Map<String, HelpSmartDataEntry> dataMap = new TreeMap<String, HelpSmartDataEntry>();
		try
		{
			RemoteResource resourceFolder = (RemoteResource) mFileBundle.getObject(SMARTHELP_CONTEXT_DTD);
			
			// Only when the DTD resource exists is its parent folder listed for XML files, and
			// each file is parsed against that DTD.
			if (resourceFolder.exists())
			{
				resourceFolder = resourceFolder.getParent();
				
				RemoteResource[] contents = resourceFolder.getContents(XML_EXTENSION);
				
				for (int i = 0; i < contents.length; i++)
				{
					HelpXMLReader xmlReader = new HelpXMLReader(SMARTHELP_CONTEXT_DTD, contents[i]);
					
					// A file that fails to read is logged and skipped, and entries from the other
					// files are still kept.
					switch(xmlReader.readXML())
					{
						case XMLReader.ERROR_IO:
							Log.reportError("HelpSmartData.load() IOException while loading xml file (" + xmlReader.getRemoteResource().getFile() + ").\n " +
								"Exception:" + xmlReader.getErrorMessage());
							break;
						case XMLReader.ERROR_JDOM:
							Log.reportError("HelpSmartData.load() JDOMException while loading xml file (" + xmlReader.getRemoteResource().getFile() + ").\n " +
								"Exception:" + xmlReader.getErrorMessage());
							break;
						case XMLReader.OK:
							Element root = xmlReader.getRootElement();
							if (root != null)
							{
								List rootItemList = root.getChildren();
								Iterator rootItemIterator = rootItemList.iterator();
								while(rootItemIterator.hasNext())
								{
									Element contextSection = (Element) rootItemIterator.next();
									
									String contextSectionName = contextSection.getName();
									// Root children are matched by name ignoring case, and
									// children other than entry are skipped.
									if (contextSectionName.equalsIgnoreCase(XML_ENTRY_KEY))
									{
										HelpSmartDataEntry contextData = new HelpSmartDataEntry(contextSection.getAttribute(XML_ID_KEY).getValue());
										List<Element> contextChildren = contextSection.getChildren();
										for (Element contextChild : contextChildren)
										{
											String contextChildName = contextChild.getName();
											if (contextChildName.equalsIgnoreCase(XML_TITLE_KEY))
											{
												contextData.setTitle(contextChild);
											}
											else if (contextChildName.equalsIgnoreCase(XML_TOOLTIP_KEY))
											{
												contextData.setToolTipText(contextChild);
											}
											else if (contextChildName.equalsIgnoreCase(XML_DEFAULT_KEY))
											{
												// A default step gets the NONE id and reads only
												// image and text children; if an entry has several
												// default elements, the last one is kept.
												HelpSmartDataStep elementData = new HelpSmartDataStep(contextData, NONE);
												List<Element> elementChildren = contextChild.getChildren();
												for (Element elementChild : elementChildren)
												{
													String elementChildName = elementChild.getName();
													if (elementChildName.equalsIgnoreCase(XML_IMAGE_KEY))
													{
														elementData.setImage(elementChild);
													}
													else if (elementChildName.equalsIgnoreCase(XML_TEXT_KEY))
													{
														elementData.setText(elementChild);
													}
												}
												contextData.setDefaultStep(elementData);
											}
											else if (contextChildName.equalsIgnoreCase(XML_STEP_KEY))
											{
												// Named steps keep their XML order, which drives
												// previous and next navigation in
												// HelpSmartDataEntry.
												HelpSmartDataStep elementData = new HelpSmartDataStep(contextData, contextChild.getAttribute(XML_ID_KEY).getValue());
												List<Element> elementChildren = contextChild.getChildren();
												for (Element elementChild : elementChildren)
												{
													String elementChildName = elementChild.getName();
													if (elementChildName.equalsIgnoreCase(XML_TITLE_KEY))
													{
														elementData.setTitle(elementChild);
													}
													else if (elementChildName.equalsIgnoreCase(XML_TOOLTIP_KEY))
													{
														elementData.setToolTipText(elementChild);
													}
													else if (elementChildName.equalsIgnoreCase(XML_IMAGE_KEY))
													{
														elementData.setImage(elementChild);
													}
													else if (elementChildName.equalsIgnoreCase(XML_TEXT_KEY))
													{
														elementData.setText(elementChild);
													}
												}
												contextData.addStep(elementData);
											}
										}
										
										// An entry id that repeats later, in the same file or a
										// later one, replaces the earlier entry.
										dataMap.put(contextData.getID(), contextData);
									}
								}
							}
							break;
						default:
							Log.reportError("HelpSmartData.load() Error while loading xml file (" + xmlReader.getRemoteResource().getFile() + ").\n " +
								"Exception:" + xmlReader.getErrorMessage());
							break;
					}
				}
			}
		}
		catch(MissingResourceException ex)
		{
			DebugUtils.println(DranoRaDebugControl.HELP, "HelpSmartData.load() Files not found: \n >" + SMARTHELP_CONTEXT_DTD + "\n >" + HelpLocation.getSmartHelpLocation());
		}
		
		// Empties the old map before the reference is swapped to the new one.
		mDataMap.clear();
		mDataMap = dataMap;
	}
}
