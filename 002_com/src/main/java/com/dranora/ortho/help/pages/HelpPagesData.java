package com.dranora.ortho.help.pages;

import com.pellarix.common.env.Signature;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.help.AbstractHelpData;
import com.dranora.ortho.help.HelpLocation;
import com.dranora.ortho.help.HelpXMLReader;
import com.dranora.util.XMLReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class <code>HelpPagesData</code> rerpresents the structure of the help pages context data.
 * The data map contains all the components (Elements) of the help pages context data.
 * It will be filled whith data read from the <code>HelpPagesContext.xml</code>-file
 * and its contents can be accessed by the composed context keys.
 * The resource format is based on DTD: <code>index_1_0.dtd</code>
 * <p>
 * The data is loaded from an <code>HelpXMLReader</code>-instance, which passes
 * the contents as a <code>JDom</code>-Element.
 * </p>
 * @see HelpXMLReader
 * @see org.jdom.Element
 */
class HelpPagesData extends AbstractHelpData {

    /** The DTD defining the xml file format. */
    private static final String HELPSET_INDEX_DTD = HelpLocation.getHelpPagesLocation() + "index_1_0.dtd";

    /** The HelpPages list xml file name. */
    private static final String HELPSET_CONTEXT_FILE_NAME = HelpLocation.getHelpPagesLocation() + "HelpPagesContext.xml";

    private static final String XML_TEXT_KEY = "text";
    private static final String XML_TARGET_KEY = "target";

    /** The task's environmental signature. */
    private static final Signature TASK_SIGNATURE =
            Signature.createSignature("HelpPagesDataLoad", "Loading HelpPages data");

    /** Container of HelpPages data. */
    private Map<String, String> mDataMap;

    /**
     * Creates a new <code>HelpPagesData</code>-instance.
     */
    public HelpPagesData() {
        super(TASK_SIGNATURE);
        // The map starts empty. loadData replaces it as a whole, not entry by entry.
        mDataMap = new TreeMap<String, String>();
    }

    /**
     * Returns the HelpPage's target ID for the specified composed context key. 
     * @param id                 The composed HelpPage context key to look for.
     * @return                   The HelpPage's target ID for the specified key.
     */
    public String getTargetID(String id) {
        checkLoading();
        return mDataMap.get(id);
    }

    /**
     * Checks if the id is part of the data list.
     * @param id                 The id to look for.
     * @return                   <code>true</code> if the id is part of the data list,
     *                           <code>false</code> otherwise.
     */
    public boolean contains(String id) {
        checkLoading();
        boolean valid = false;
        // This is a linear scan with equals, giving the same answer as containsKey for a non-null
        // id. A null id throws only when the map has at least one key.
        for(String contextKey : mDataMap.keySet()) {
            if(id.equals(contextKey)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Returns the list of context IDs.
     * @return                   The list of context IDs.
     */
    public List<String> getIDs() {
        checkLoading();
        // Returns a new list in TreeMap order, with keys sorted ascending. Changing the list does
        // not touch the map.
        List<String> ids = new ArrayList<String>();
        for(String contextKey : mDataMap.keySet()) {
            ids.add(contextKey);
        }
        return ids;
    }

    /**
     * Returns the state of the data map.
     * @return                <code>true</code> if the data map is empty, <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        checkLoading();
        return mDataMap.isEmpty();
    }

    /**
     * Loads the context data from the <code>HelpPagesContext.xml</code>-file.
     * If the data couldn't be loaded an error will be logged.
     */
    @Override
    protected void loadData() {
        // The data is collected into a local map, and mDataMap is replaced afterwards. Every
        // failure path leaves this map empty, so a failed reload discards the previously loaded
        // data.
        Map<String, String> dataMap = new TreeMap<String, String>();

        try {
            HelpXMLReader xmlReader = new HelpXMLReader(HELPSET_INDEX_DTD, HELPSET_CONTEXT_FILE_NAME);
            switch(xmlReader.readXML()) {
                case XMLReader.OK: {
                    Element root = xmlReader.getRootElement();
                    if(root != null) {
                        List menuItemList = root.getChildren();
                        Iterator menuItemIterator = menuItemList.iterator();
    
                        while( menuItemIterator.hasNext() ) {
                            String item = null;
                            String target = null;
                            Element menuItemElement = (Element)(menuItemIterator.next());
                            Attribute attribute = menuItemElement.getAttribute(XML_TEXT_KEY);
                            if(attribute != null) {
                                item = attribute.getValue();
                            }
                            attribute = menuItemElement.getAttribute(XML_TARGET_KEY);
                            if(attribute != null) {
                                target = attribute.getValue();
                            }
                            if(item != null && target != null) {
                                // If two children share the same 'text', the later one overwrites
                                // the earlier target.
                                dataMap.put(item, target);
                            }
                        }
                    }
                    break;
                }
                case XMLReader.ERROR_IO: {
                    Log.reportError("HelpPagesData.load()" +
                            " IOException while loading xml file (" + xmlReader.getRemoteResource().getFile() + ")." +
                            "\n Exception:" + xmlReader.getErrorMessage());
                    break;
                }
                case XMLReader.ERROR_JDOM: {
                    Log.reportError("HelpPagesData.load()" +
                            " JDOMException while loading xml file (" + xmlReader.getRemoteResource().getFile() + ")." +
                            "\n Exception:" + xmlReader.getErrorMessage());
                    break;
                }
                default: {
                    Log.reportError("HelpPagesData.load()" +
                            " Error while loading xml file (" + xmlReader.getRemoteResource().getFile() + ")." +
                            "\n Exception:" + xmlReader.getErrorMessage());
                }
            }
         } catch (MissingResourceException ex) {
             Log.reportError("HelpPagesData.load()" +
                 " Files not found: \n" +
                 " >" + HELPSET_CONTEXT_FILE_NAME + "\n" +
                 " >" + HELPSET_INDEX_DTD);
        }
        // The old map is emptied before it is dropped, so anything still holding it sees no
        // entries. getIDs hands out a copy, not this map.
        mDataMap.clear();
        mDataMap = dataMap;
    }

}
