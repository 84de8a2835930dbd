package com.dranora.ortho.preferences;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A list of Prosthesis Types and their associated 
 * prosthesis items that has been used for marking.
 * This list contains the last used prosthesis item for each prosthesis type
 */
public class LastUsedProsthesisItemList {

    /** Key = ProsthesisType : Data = ProsthesisItem */
    private HashMap<ProsthesisType, ProsthesisItem> mProsthesisItems = new HashMap<ProsthesisType, ProsthesisItem>();
    
    /**
     * Get a set of the prosthesis types stored in this list
     * @return Set of ProsthesisType's
     */
    public Set<ProsthesisType> keySet() {
    	return mProsthesisItems.keySet();
    }
    
    /**
     * Get a set of the prosthesis types stored in this list in the order described
     * by the comparitor
     * @param comparitor The sort order for the returned set.
     * @return Set of ProsthesisType's
     */
    public SortedSet<ProsthesisType> keySet(Comparator<ProsthesisType> comparitor)
    {
    	SortedSet<ProsthesisType> set = new TreeSet<ProsthesisType>(comparitor);
    	set.addAll(mProsthesisItems.keySet());
    	return set;
    }

    /**
     * Add an item to the list
     * @param prosthesisType type of Prosthesis
     * @param prosthesisItem ProsthesisItem used , can be null if we do not have a 
     * ProsthesisItem associated with this type
     */
    public void add(ProsthesisType prosthesisType, ProsthesisItem prosthesisItem){
        mProsthesisItems.put(prosthesisType,prosthesisItem);
    }
    
    /**
     * Remove an item from the list
     * @param prosthesisType type of Prosthesis
     */
    public void remove(ProsthesisType prosthesisType) 
    {
    	mProsthesisItems.remove(prosthesisType);
    }
    
    /**
     * Remove all items from this list that have the specified prosthesis item
     * @param prosthesisItem the prosthesis item to remove
     */
    public void removeAll(ProsthesisItem prosthesisItem)
    {
    	Iterator<ProsthesisType> iterator = mProsthesisItems.keySet().iterator();
    	while(iterator.hasNext())
    	{
    		ProsthesisType type = iterator.next();
    		ProsthesisItem item = get(type);
    		if(item == prosthesisItem)
    		{
    			iterator.remove();
    		}
    	}
    }

    /**
     * Get the ProsthesisItem assigned to a particular prosthesis type in the list
     * @param prosthesisType type of Prosthesis
     * @return ProsthesisItem for the prosthesisType
     */
    public ProsthesisItem get(ProsthesisType prosthesisType){
        return mProsthesisItems.get(prosthesisType);
    }
    
    /**
     * Dispose object if no longer needed
     */
    public void dispose()
    {
    	DisposeUtils.clearMap(mProsthesisItems);
    	mProsthesisItems = null;
    }
}
