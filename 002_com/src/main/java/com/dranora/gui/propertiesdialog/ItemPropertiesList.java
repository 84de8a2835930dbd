package com.dranora.gui.propertiesdialog;

import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

/**
 * An ordered list of ItemProperties objects
 */
public class ItemPropertiesList {

    /** A static object which can be used to show that no properties has been set */
	public static final ItemPropertiesList EMPTY_PROPERTY_LIST = new ItemPropertiesList();

	// The list of properties
	private List<ItemProperties> mPropertiesList;
	/**
	 * These defaults are copied from the first item added, or from an item added with setDefault.
	 * They stay as set when later items are added.
	 */
	private int mDefaultID = 0;
    private String mDefaultDisplayName = "";
    private HelpContext mDefaultHelpContext = Help.NONE;
    private ItemPropertyParent mDefaultItemPropertyParent = null;
    private boolean mIsDefaultProperties = false;

	/**
	 * Creates an empty ItemDisplayPropertiesList.
	 */
	public ItemPropertiesList() {
		mPropertiesList = new ArrayList<ItemProperties>();
	}

	/** Creates a list with a single ItemDisplayProperties */
	public ItemPropertiesList(ItemProperties item) {
		this();
		add(item, true);
	}

    /**
     * Add the items contained in the list to this one.
     * The default item properties of this list will not be changed.
     */
	public void addAll(ItemPropertiesList itemList) {
		addAll(itemList, false);
    }

    /**
     * Add the items contained in the list to this one.
     */
	public void addAll(ItemPropertiesList itemList, boolean setDefault) {
		if (setDefault) {
			// Defaults are overwritten even if itemList is empty. If this list is empty, the first
			// item added below then replaces them again, because add() sets defaults whenever the
			// list is empty.
			mDefaultID = itemList.getDefaultID();
            mDefaultDisplayName = itemList.getDefaultDisplayName();
            mDefaultHelpContext = itemList.getDefaultHelpContext();
            mDefaultItemPropertyParent = itemList.getDefaultPropertyParent();
            mIsDefaultProperties = itemList.isDefaultProperties();
        }
		Iterator i = itemList.propertiesIterator();
		while (i.hasNext()) {
			add((ItemProperties) i.next());
		}
	}

	/**
	 * Add the {@link ItemProperties} specified to this {@link ItemPropertiesList}.
	 * If this is the first {@link ItemProperties} within this ItemPropertiesList the
	 * default ID, display name and help context will be automatically set.
	 */
	public void add(ItemProperties item) {
		add(item, false);
    }

	/**
	 * Add the {@link ItemProperties} specified to this {@link ItemPropertiesList}.
	 *
	 * @param setDefault if set true will automatically set the defaultID, defaultDisplayName
	 *                   and defaultHelpContext from the item specified
	 */
	public void add(ItemProperties item, boolean setDefault) {
		// Null items and items already present, compared with equals, are silently ignored.
		if (item != null && !mPropertiesList.contains(item)) {
			// The first item always sets the defaults, even when setDefault is false.
			if (setDefault || isEmpty()) {
				mDefaultID = item.getID();
                mDefaultDisplayName = item.getDisplayName();
                mDefaultHelpContext = item.getHelpContext();
                mDefaultItemPropertyParent = item.getPropertyParent();
                mIsDefaultProperties = item.isDefaultProperties();
            }
			mPropertiesList.add(item);
		}
	}

	public boolean isEmpty() {
		// A disposed list, whose inner list is null, counts as empty.
		return mPropertiesList == null || mPropertiesList.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o instanceof ItemPropertiesList) {

			// EMPTY_PROPERTY_LIST equals only itself. An ordinary empty list is not equal to it,
			// although two ordinary empty lists are equal. Other lists compare element by element,
			// in order.
			if (o == EMPTY_PROPERTY_LIST || this == EMPTY_PROPERTY_LIST)
				isEqual = (o == EMPTY_PROPERTY_LIST && this == EMPTY_PROPERTY_LIST);
			else
				isEqual = mPropertiesList.equals(((ItemPropertiesList) o).mPropertiesList);
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Instances cannot be used as keys in hash-based collections, because hashing always
		// throws.
		throw new UnsupportedOperationException("ItemPropertiesList does not support hash codes");
	}

	@Override
	public String toString() {
		return "ItemPropertiesList: " + mPropertiesList;
	}

	/**
	 * Set the current object as a candidate for disposal.
	 */
	public void dispose() {
		// The shared empty constant must never be disposed.
		assert(this != EMPTY_PROPERTY_LIST);

		if (mPropertiesList != null) {

			// Make sure the dialog no longer controls the list
			ItemPropertiesDialog ipDilog = ItemPropertiesDialog.getDialog();
			if (ipDilog.getPropertiesList().getDefaultPropertyParent() ==
					getDefaultPropertyParent())
				ipDilog.clearProperties();

			// Dispose each ItemProperties in the list
			Iterator<ItemProperties> i = mPropertiesList.iterator();
			while (i.hasNext()) {
				ItemProperties ip = i.next();
				ip.dispose();
			}
			mPropertiesList.clear();
			// After this point size() and propertiesIterator() throw NullPointerException.
			// isEmpty() and deleteObserver() still work.
			mPropertiesList = null;
		}

		mDefaultItemPropertyParent = null;
	}

	public int size() {
		// Throws NullPointerException after dispose().
		return mPropertiesList.size();
	}

	/**
	 * Return the id of the default {@link ItemProperties} contained in the list.
	 * If the List is empty this will return 0
	 */
	private int getDefaultID() {
		return mDefaultID;
	}

	/**
	 * Return the displayName of the default {@link ItemProperties} contained in the list.
	 */
	public String getDefaultDisplayName() {
		return mDefaultDisplayName;
	}

	/**
	 * Return the helpContext of the default {@link ItemProperties} contained in the list.
	 */
	public HelpContext getDefaultHelpContext() {
		return mDefaultHelpContext;
	}

	/**
	 * Return the {@link ItemPropertyParent} of the default {@link ItemProperties}
	 * contained in the list.
	 */
	public ItemPropertyParent getDefaultPropertyParent() {
		return mDefaultItemPropertyParent;
	}

	/**
	 * Return the isDefaultProperties of the default {@link ItemProperties} contained in the list.
	 */
	public boolean isDefaultProperties() {
		return mIsDefaultProperties;
	}

	public void addObserver(Observer obs) {
		Iterator<ItemProperties> list = propertiesIterator();
		while (list.hasNext()) {
			list.next().addObserver(obs);
		}
	}

	public void deleteObserver(Observer obs) {
		// The isEmpty() guard lets a disposed list detach observers without failing.
		if (!isEmpty()) {
            Iterator<ItemProperties> list = propertiesIterator();
            while (list.hasNext()) {
                list.next().deleteObserver(obs);
            }
        }
	}

	/**
	 * True if any of the {@link ItemProperties} within this {@link ItemPropertiesList}
	 * has a value set for {@link ItemProperties#ENTRY_KEY_LOCK} and is set true.
	 */
	public boolean isLocked() {
		boolean result = false;
		Iterator<ItemProperties> list = propertiesIterator();
		while (list.hasNext()) {
			ItemProperties properties = list.next();
			// The entry must be both set and true. One locked item locks the whole list. An empty
			// list is never locked.
			if (properties.isValueSet(ItemProperties.ENTRY_KEY_LOCK) &&
					BooleanPropertyType.getValue(properties, ItemProperties.ENTRY_KEY_LOCK)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Get a sublist of this list, containing only those {@link ItemProperties}
	 * which have the {@link PropertyKey} specified property keys set.
	 */
	 public ItemPropertiesList getItemProperties(PropertyKey propertyKey) {
		// The result holds the same item objects, not copies. Its defaults come from its first
		// match.
		ItemPropertiesList foundlist = new ItemPropertiesList();
		Iterator<ItemProperties> list = propertiesIterator();
		while (list.hasNext()) {
			ItemProperties properties = list.next();
			if (properties.isValueSet(propertyKey))
				foundlist.add(properties);
		}
		return foundlist;
	}

	 /**
	  * Set the value of all the requested items with {@link PropertyKey}
	  * specified. The entry value are set only if the property keys are set in
	  * each {@link ItemProperties} which are contained in this {@link ItemPropertiesList}.
	  *
	  * @param propertyKey the propertyKey to be searched for
	  * @param value the value to be used
	  */
	public void setEntries(PropertyKey propertyKey, Object value) {
		setEntries(propertyKey,value,true);
	}

	 /**
	  * Set the value of all the requested items with {@link PropertyKey}
	  * specified. The entry value are set only if the property keys are set in
	  * each {@link ItemProperties} which are contained in this {@link ItemPropertiesList}.
	  *
	  * @param propertyKey the propertyKey to be searched for
	  * @param value the value to be used
	  * @param notify if a notification should be sent to any observers
	  */
	public void setEntries(PropertyKey propertyKey, Object value,boolean notify) {
		Iterator<ItemProperties> list = propertiesIterator();
		while (list.hasNext()) {
			ItemProperties properties = list.next();
			// Items that do not have this key set are left untouched.
			if (properties.isValueSet(propertyKey))
				properties.setEntry(propertyKey, value,notify);
		}
	}

   /**
     * Set the editable status of entries in all of the requested items with
     * {@link PropertyKey} specified. The entry editable status are set only if
     * the property keys are set in each {@link ItemProperties} which are
     * contained in this ItemPropertiesList.
	 *
	 * @param propertyKey the propertyKey to be searched for
	 * @param value the editable value to be used
     */
	public void setEditable(PropertyKey propertyKey, boolean value) {
		setEditable(propertyKey, value, true);
	}

   /**
     * Set the editable status of entries in all of the requested items with
     * {@link PropertyKey} specified. The entry editable status are set only if
     * the property keys are set in each {@link ItemProperties} which are
     * contained in this ItemPropertiesList.
     *
     * @param propertyKey the propertyKey to be searched for
     * @param value the editable value to be used
     * @param notify if a notification should be sent to any observes
     */
	public void setEditable(PropertyKey propertyKey, boolean value, boolean notify) {
		Iterator<ItemProperties> list = propertiesIterator();
		while (list.hasNext()) {
			ItemProperties properties = list.next();
			if (properties.isValueSet(propertyKey))
				properties.setEditable(propertyKey, value, notify);
		}
	}

	/**
	 * Return the list of {@link ItemProperties} objects contained.
	 */
	public Iterator<ItemProperties> propertiesIterator() {
		return mPropertiesList.iterator();
	}

	/**
	 * Return an iterator over separate lists, each holding the
	 * {@link ItemProperties} which share the same ID.
	 */
	public Iterator<ItemPropertiesList> propertiesListIterator() {
		// Groups items by ID in first-seen order. For example, IDs 3, 5, 3 give [3, 3] then [5].
		// Each group's defaults come from its first item, which is the ID it is matched on.
		List<ItemPropertiesList> returnList = new ArrayList<ItemPropertiesList>();
		Iterator<ItemProperties> propetiesList = propertiesIterator();
		while (propetiesList.hasNext()) {
			ItemPropertiesList newPropertiesList = null;
			ItemProperties properties = propetiesList.next();
			Iterator newList = returnList.iterator();
			while (newList.hasNext()) {
				ItemPropertiesList currentList = (ItemPropertiesList) newList.next();
				if (properties.getID() == currentList.getDefaultID()) {
					newPropertiesList = currentList;
					break;
				}
			}
			if (newPropertiesList != null)
				newPropertiesList.add(properties);
			else {
				newPropertiesList = new ItemPropertiesList(properties);
				returnList.add(newPropertiesList);
			}
		}

		return returnList.iterator();
	}

}
