/*
 * Keeps a numbered, named set of item settings: each PropertyKey maps to a PropertyEntry holding a
 * string value plus editable and visible flags, and observers hear of changes. Construction either
 * builds fresh entries through createEntries or copies every entry of another instance's map.
 * Instances that are not defaults register the properties dialog as an observer. Values pass
 * through the key's type and raise a notification only when something changed and the caller asks
 * for one. Archiving writes id, name and display name, then the nested map, whose per-entry fields
 * are buffered on restore and applied once key and value have both been read.
 */
package com.dranora.gui.propertiesdialog;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.OVObservable;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * createEntries is called from the constructor, so an override runs before any subclass field
 * initialisers have run.
 */
public abstract class ItemProperties implements DranoRaArchivable, MTLDisposable {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.propertiesdialog.ResBundle");
    /**
     * Item kind codes passed as id; matchesID compares by this number and toString prints it.
     */
    public static final int PROSTHESIS_ID = 101;
    public static final int TEMPLATE_ID = 103;
    public static final int TRAUMA_ID = 104;
    public static final int WIZARD_ID = 105;
    public static final int SCREW_ID = 106;
    public static final int DEFORMITY_PLANNERS_ID = 107;
    public static final int DEFORMITY_ANIMATORS_ID = 108;
    public static final int OSTEOTOMY_CUT_ID = 109;
    public static final int OSTEOTOMY_CUT_VIEW_ID = 110;
    public static final int VERTEBRA_WIDGET = 111;
    public static final int VERTEBRA_VIEW_ID = 112;
    public static final int WIZARD_RISSER_GRADE_ID = 113;
    public static final int SPINE_VIEW_ID = 114;
    public static final int CIRCLE_WIDGET = 115;
    public static final int MODEL_WIDGET = 116;
    public static final int TEMPLATE_ANIMATOR_ID = 117;
    public static final int POLYGON_WIDGET = 118;

    /**
     * Position codes for entries; CUT_VIEW_LOCKED_CORA_POS, for example, is 3000 + 4001 + 103 =
     * 7104.
     */
    public static final int PROSTHESIS_COLOR_POS = 2001;
    public static final int TOOLS_LABEL_POS = 3000;
    public static final int TOOLS_SHOW_LABEL_POS = 3001;
    public static final int TOOLS_SHOW_METERS_POS = 3002;
    public static final int TOOLS_SHOW_ENDBARS_POS = 3003;
    public static final int TOOLS_SHOW_BISECTOR_POS = 3004;
    public static final int TOOLS_NO_SEGMENTS_POS = 3005;
    public static final int TOOLS_SPACING_SIZE_POS = 3006;
    public static final int TOOLS_INCLUDED_ANGLE_POS = 3007;
    public static final int TOOLS_SHOW_HIGHLIGHTS_POS = 3008;
    public static final int TOOLS_SHOW_OUTLINE_POS = 3009;
    public static final int TOOLS_SHOW_SHADOW_POS = 3010;
    public static final int TOOLS_TRANSPARENT_POS = 3011;
    public static final int TOOLS_EDGES_POS = 3012;
    public static final int TOOLS_FONT_POS = 3013;
    public static final int TOOLS_COLOUR_POS = 3014;
    public static final int TOOLS_CURVE_POS = 3015;
    public static final int WIZARD_OST_POS = 4001;
    
    public static final int VERTEBRA_ID_POS = 4501;
    public static final int VERTEBRA_MEASURE_POS = 4502;
    public static final int VERTEBRA_NASH_POS = 4503;
    
    public static final int PLATE_BEND_POS = 5000;
    public static final int TRAUMA_ORIENTATION_POS = 5001;
    public static final int SCREW_TYPE_POS = 6000;

    /**
     * Offsets from SCREW_TYPE_POS, so these run from 6002 to 6006.
     */
    public static final int SCREW_COLOUR_POS = SCREW_TYPE_POS + 2;
    public static final int SCREW_ORDER_POS = SCREW_TYPE_POS + 3;
    public static final int SCREW_DIAMETER_POS = SCREW_TYPE_POS + 4;
    public static final int SCREW_ADD_POS = SCREW_TYPE_POS + 5;
    public static final int SCREW_OPTION_POS = SCREW_TYPE_POS + 6;

    /**
     * These three equal TOOLS_LABEL_POS, TOOLS_SHOW_LABEL_POS and TOOLS_SHOW_METERS_POS (3000 to
     * 3002), so positions are not unique across groups.
     */
    public static final int DEFORMITY_ADD_CUT_POS = 3000;
    public static final int DEFORMITY_REDUCE_POS = 3001;
    public static final int DEFORMITY_UNREDUCE_POS = 3002;
    public static final int CUT_TYPE_POS = DEFORMITY_ADD_CUT_POS + 4001;
    public static final int CUT_VIEW_DELETE_POS = CUT_TYPE_POS + 99;
    public static final int CUT_VIEW_UNLINK_POS = CUT_TYPE_POS + 100;
    public static final int CUT_VIEW_ANGLE_POS = CUT_TYPE_POS + 101;
    public static final int CUT_VIEW_CUT_SIZE_POS = CUT_TYPE_POS + 102;
    public static final int CUT_VIEW_LOCKED_CORA_POS = CUT_TYPE_POS + 103;
    public static final int WIZARD_RISSER_GRADE_POS = 8001;
    public static final int WIZARD_SHOWLINES_POS = 8002;
    public static final int WIZARD_RESET_POS = 8500;
    public static final int DISPLAYLIST_LOCK_POS = 9001;
    /**
     * DISPLAYLIST_SHOW_POS is 9002 and DISPLAYLIST_ORDER_POS is 9991.
     */
    public static final int DISPLAYLIST_SHOW_POS = DISPLAYLIST_LOCK_POS + 1;
    public static final int DISPLAYLIST_DELETE_POS = 9990;
    public static final int DISPLAYLIST_ORDER_POS = DISPLAYLIST_DELETE_POS + 1;
    public static final String LIST_DEFAULT_VALUE_SEP = ":";
    public static final String LIST_VALUES_SEP = ",";
    public static final Object EMPTY_PROPERTY_VALUE = new Object();
    /**
     * Boolean lock entry that every instance gets from the base createEntries; its label is read
     * from the resource bundle when the class loads.
     */
    public static final PropertyKey ENTRY_KEY_LOCK = new PropertyKey("lock_key", mResBundle.getString("lock_label"), ItemPropertyType.BOOLEAN, DISPLAYLIST_LOCK_POS);
    private int mID;
    /**
     * Name, display name and help context are transient; the archive writes name and display name
     * itself, and restoreProperties(String, String, HelpContext) can refill all three.
     */
    private transient String mName;
    private transient String mDisplayName;
    private transient HelpContext mHelpContext = Help.NONE;
    /**
     * A null parent together with a non-null name is what marks an instance as default properties.
     */
    private ItemPropertyParent mPropertyParent;
    protected PropertyTreeMap mProperties;
    /**
     * Built with the runtime subclass, not ItemProperties; dispose sets this to null.
     */
    private OVObservable mObs = new OVAutoObservable(getClass());

    /**
     * Id 0 with no name and no parent, so isDefaultProperties is false and the dialog is
     * registered as an observer.
     */
    public ItemProperties() {
        this(0, null, null, Help.NONE, null);
    }

    public ItemProperties(int id, String name, String displayName, HelpContext helpContext) {
        this(id, name, displayName, helpContext, null);
    }

    public ItemProperties(int id, String name, String displayName, HelpContext helpContext, ItemPropertyParent parentComponent) {
        this(id, name, displayName, helpContext, parentComponent, null);
    }

    /**
     * Keeps the source's id, names and help context but takes a new parent; entries are copied
     * rather than created, so createEntries is not called.
     */
    public ItemProperties(ItemProperties sourceProperties, ItemPropertyParent newPropertyParent) {
        this(sourceProperties.getID(), sourceProperties.getName(), sourceProperties.getDisplayName(), sourceProperties.getHelpContext(), newPropertyParent, sourceProperties.mProperties);
    }

    /**
     * The map must exist before createEntries or copyEntries fill it, and observer registration
     * comes last, after the entries are in place.
     */
    private ItemProperties(int id, String name, String displayName, HelpContext helpContext, ItemPropertyParent parentComponent, PropertyTreeMap sourceProperties) {
        this.mProperties = new PropertyTreeMap(this);
        this.mID = id;
        this.mName = name;
        this.mDisplayName = displayName;
        this.mHelpContext = helpContext;
        this.mPropertyParent = parentComponent;
        if (sourceProperties == null) {
            this.createEntries();
        } else {
            // The new map starts empty, so each source entry is cloned with createCopy instead of
            // being shared.
            this.mProperties.copyEntries(sourceProperties);
        }

        // Default templates (named and without a parent) do not report changes to the dialog.
        if (!this.isDefaultProperties()) {
            this.addObserver(ItemPropertiesDialog.getDialog());
        }

    }

    /**
     * Two ItemProperties with the same id match even when their entries differ; any other object
     * matches only by identity.
     */
    public boolean matchesID(Object one) {
        if (one instanceof ItemProperties) {
            ItemProperties properties = (ItemProperties)one;
            return this.getID() == properties.getID();
        } else {
            return this == one;
        }
    }

    public void setPropertyParent(ItemPropertyParent newParent) {
        this.mPropertyParent = newParent;
    }

    public Iterator<PropertyKey> iterator() {
        return this.mProperties.iterator();
    }

    /**
     * Visible entry; if the key already exists, only its flags are updated and its value is kept.
     */
    public boolean addEntry(PropertyKey key, boolean editable) {
        return this.mProperties.addEntry(key, editable, true);
    }

    public boolean addHiddenEntry(PropertyKey key, boolean editable) {
        return this.mProperties.addEntry(key, editable, false);
    }

    public boolean setEntry(PropertyKey key, Object setTo) {
        return this.setEntry(key, setTo, true);
    }

    /**
     * The key's type converts the value and reports whether it changed. An unknown key, a null key
     * or a disposed instance returns false and sends no notification.
     */
    public boolean setEntry(PropertyKey key, Object setTo, boolean sendObsoverMessage) {
        DebugUtils.print(DranoRaDebugControl.PROPERTIES, "ItemProperties(" + this.getName() + ").setEntry(" + key + ")" + "\tvalue=" + (setTo != null ? setTo.toString() : "null"));
        boolean hasChanged = false;
        if (this.mProperties != null && key != null) {
            PropertyEntry pv = this.mProperties.getEntry(key);
            if (pv != null) {
                hasChanged = key.getType().setValue(pv, setTo);
                DebugUtils.println(DranoRaDebugControl.PROPERTIES, "\tchanged=" + hasChanged);
            }

            if (hasChanged && sendObsoverMessage) {
                this.notifyObservers();
            }
        }

        return hasChanged;
    }

    /**
     * Clears the entry's value but leaves the key in the map, so its flags can still be read; no
     * observer is notified.
     */
    public void removeEntry(PropertyKey key) {
        PropertyEntry pv = this.mProperties.getEntry(key);
        if (pv != null) {
            DebugUtils.println(DranoRaDebugControl.PROPERTIES, "ItemProperties(" + this.getName() + ").removeEntry(" + key + ")");
            pv.removeValue();
        }

    }

    public boolean isVisible(PropertyKey key) {
        PropertyEntry pv = this.getProperty(key);
        return pv != null ? pv.isVisible() : false;
    }

    public boolean isEditable(PropertyKey key) {
        PropertyEntry pv = this.getProperty(key);
        return pv != null ? pv.isEditable() : false;
    }

    /**
     * Does nothing, and sends no notification, when the key is unknown or the flag already has the
     * requested value.
     */
    public void setEditable(PropertyKey key, boolean editable, boolean sendObsoverMessage) {
        PropertyEntry pv = this.getProperty(key);
        if (pv != null && pv.isEditable() != editable) {
            pv.setEditable(editable);
            if (sendObsoverMessage) {
                this.notifyObservers();
            }
        }

    }

    /**
     * Defaults to no notification, unlike setEntry(key, value), which notifies.
     */
    public void setEditable(PropertyKey key, boolean editable) {
        this.setEditable(key, editable, false);
    }

    public void setVisible(PropertyKey key, boolean visible, boolean sendObsoverMessage) {
        PropertyEntry pv = this.getProperty(key);
        if (pv != null && pv.isVisible() != visible) {
            pv.setVisible(visible);
            if (sendObsoverMessage) {
                this.notifyObservers();
            }
        }

    }

    public void setVisible(PropertyKey key, boolean visible) {
        this.setVisible(key, visible, false);
    }

    /**
     * True when the entry exists and its string value is non-null.
     */
    public boolean isValueSet(PropertyKey key) {
        return this.getValue(key) != null;
    }

    public String getValue(PropertyKey key) {
        PropertyEntry pv = this.getProperty(key);
        return pv != null ? pv.getValue() : null;
    }

    public void createEntries() {
        this.addEntry(ENTRY_KEY_LOCK, true);
    }

    /**
     * Names must match a key name exactly to be found; they are then looked up case-insensitively.
     * Unknown names are ignored. Values go straight to PropertyEntry.setValue, bypassing the key
     * type's conversion and sending no notification.
     */
    public void loadProperties(Properties properties) {
        Enumeration names = properties.propertyNames();

        while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            PropertyKey pk = this.getPropertyKey(name);
            if (pk != null) {
                PropertyEntry pv = this.mProperties.getEntry(pk);
                if (pv != null) {
                    String value = (String)properties.get(name);
                    pv.setValue(value);
                }
            }
        }

    }

    public int getID() {
        return this.mID;
    }

    /**
     * For example, name "screw" with no parent is a default, while the same name with a parent, or
     * no name at all, is not.
     */
    public boolean isDefaultProperties() {
        return this.mPropertyParent == null && this.mName != null;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * A null display name becomes "" and is stored, so callers never receive null.
     */
    public String getDisplayName() {
        if (this.mDisplayName == null) {
            this.mDisplayName = "";
        }

        return this.mDisplayName;
    }

    protected void setID(int newID) {
        this.mID = newID;
    }

    public final void setHelpContext(HelpContext context) {
        this.mHelpContext = context;
    }

    public final HelpContext getHelpContext() {
        return this.mHelpContext;
    }

    public ItemPropertyParent getPropertyParent() {
        return this.mPropertyParent;
    }

    public String toString() {
        return NumberParser.asString(this.getID());
    }

    public String getFurtherInformation() {
        return "";
    }

    public void addObserver(Observer observer) {
        if (this.mObs != null) {
            this.mObs.addObserver(observer);
        }

    }

    public void deleteObserver(Observer observer) {
        if (this.mObs != null) {
            this.mObs.deleteObserver(observer);
        }

    }

    public void deleteObservers() {
        if (this.mObs != null) {
            this.mObs.deleteObservers();
        }

    }

    /**
     * Passes this instance as the update argument; after dispose nothing is sent.
     */
    protected void notifyObservers() {
        if (this.mObs != null) {
            DebugUtils.println(DranoRaDebugControl.PROPERTIES, "ItemProperties.notifyObservers( " + this.getName() + " )");
            this.mObs.notifyObservers(this);
        }

    }

    /**
     * In an archive series the lock entry is set to "true" without notifying observers.
     */
    public void restoreProperties() {
        if (Series.getCurrentSeries().isArchive()) {
            this.setEntry(ENTRY_KEY_LOCK, "true", false);
        }

    }

    /**
     * Null names and Help.NONE leave the current values in place, so a caller can refill only some
     * of the transient fields.
     */
    public void restoreProperties(String name, String displayName, HelpContext helpContext) {
        if (name != null) {
            this.mName = name;
        }

        if (displayName != null) {
            this.mDisplayName = displayName;
        }

        if (helpContext != Help.NONE) {
            this.mHelpContext = helpContext;
        }

    }

    /**
     * Each tag written here matches a case in restoreObjectArchiveData; the help context is not
     * written.
     */
    public void saveObjectArchiveData(ObjectArchiveStream aos) throws IOException, ClassNotFoundException {
        aos.writeInt(this.mID, PROPERTIES_ID_ARC);
        aos.writeSimpleObject(this.mName, PROPERITES_NAME_LABEL_ARC);
        aos.writeSimpleObject(this.mDisplayName, PROPERITES_DISPLAYNAME_LABEL_ARC);
        this.mProperties.saveObjectArchive(aos);
    }

    /**
     * Called once per tagged field read from the stream; unknown tags are skipped so other fields
     * still load.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream ois) throws OptionalDataException, ClassNotFoundException, IOException {
        switch(ois.getClassID()) {
        case PROPERTIES_ID_ARC:
            this.mID = ois.readInt();
            break;
        case PROPERITES_NAME_LABEL_ARC:
            this.mName = ois.readString();
            break;
        case PROPERITES_DISPLAYNAME_LABEL_ARC:
            this.mDisplayName = ois.readString();
            break;
        case PROPERTIES_VALUE_ITEM_ARC:
            // Restored values are applied only to keys already present in the map; see
            // PropertyTreeMap.restoreObjectArchiveData.
            this.mProperties = ois.restoreObjectReference(this.mProperties);
            break;
        default:
            ois.skipObject();
        }

    }

    /**
     * Only ItemPropertyParent arguments are acted on: the parent is attached and, if it is a
     * DisplayListItem, registered as an observer; any other argument is ignored.
     */
    public void restoreToAction(Object parent) {
        if (parent != null && parent instanceof ItemPropertyParent) {
            this.mProperties.restoreToAction(null);
            this.setPropertyParent((ItemPropertyParent)parent);
            if (parent instanceof DisplayListItem) {
                this.addObserver((DisplayListItem)parent);
            }
        }

    }

    /**
     * Entries that have flags but no value do not count, and a disposed instance returns false.
     */
    public boolean hasProperties() {
        boolean result = false;
        if (this.mProperties != null) {
            result = this.mProperties.hasEntries();
        }

        return result;
    }

    /**
     * The observable and map are disposed first and then set to null; afterwards getProperty,
     * setEntry, hasProperties and the observer methods return null or false, or do nothing.
     */
    public void dispose() {
        this.mPropertyParent = null;
        DisposeUtils.dispose(new MTLDisposable[]{this.mObs, this.mProperties});
        this.mObs = null;
        this.mProperties = null;
    }

    public void debugOutput() {
        DebugUtils.println("ItemProperties.debugOutput()");
        DebugUtils.println("[");
        DebugUtils.println(" getID() " + this.getID());
        DebugUtils.println(" getName() " + this.getName());
        DebugUtils.println(" getDisplayName() " + this.getDisplayName());
        if (this.hasProperties()) {
            DebugUtils.println(" mPropertiesValues:");
            // The nested class's private map is readable here because both classes share one
            // top-level class.
            if (!this.mProperties.mData.isEmpty()) {

                // Debug only
                Set set = this.mProperties.mData.keySet();
                Iterator i = set.iterator();
                while (i.hasNext()) {
                    PropertyKey key = (PropertyKey) i.next();
                    PropertyEntry entry = this.mProperties.mData.get(key);
                    // Only entries that hold a value are printed.
                    if(entry != null && entry.getValue() != null) {
                        DebugUtils.println(" key: "+key+", "+entry.getValue());
                    }
                }
            }
        }

        DebugUtils.println("]");
    }

    /**
     * Returns null once disposed; the lookup ignores case, as in PropertyTreeMap.getEntry.
     */
    public PropertyEntry getProperty(PropertyKey key) {
        return this.mProperties != null ? this.mProperties.getEntry(key) : null;
    }

    /**
     * Linear, case-sensitive search over keys in map order; the first match wins, and the result
     * is null if none matches. name must not be null.
     */
    private PropertyKey getPropertyKey(String name) {
        PropertyKey result = null;
        Set set = this.mProperties.mData.keySet();
        Iterator i = set.iterator();

        while(i.hasNext()) {
            PropertyKey key = (PropertyKey)i.next();
            if (name.equals(key.getName())) {
                result = key;
                break;
            }
        }

        return result;
    }

    /**
     * Source keys missing here are cloned in and existing ones are updated through
     * PropertyEntry.copy; keys present only here are left as they are.
     */
    public boolean copyEntries(ItemProperties source, boolean sendObsoverMessage) {
        boolean hasChanged = this.mProperties.copyEntries(source.mProperties);
        if (hasChanged && sendObsoverMessage) {
            this.notifyObservers();
        }

        return hasChanged;
    }

    public boolean copyEntries(ItemProperties source) {
        return this.copyEntries(source, true);
    }

    /**
     * A TreeMap sorted by PropertyKey's natural ordering, so keys must be mutually comparable or
     * put throws ClassCastException.
     */
    public static class PropertyTreeMap implements DranoRaArchivable, MTLDisposable {
        private Map<PropertyKey, PropertyEntry> mData = new TreeMap();
        /**
         * These fields buffer one entry while restoring, because the stream delivers key, flags
         * and value in separate calls.
         */
        private String mRestoreKey = null;
        private String mRestoreValue = null;
        private boolean mRestoreEditible = true;
        private boolean mRestoreVisible = true;
        private ItemProperties mParentItemProperties;

        public PropertyTreeMap(ItemProperties parentItemProperties) {
            this.mParentItemProperties = parentItemProperties;
            this.mRestoreKey = null;
            this.mRestoreValue = null;
            // The inverse of the series read-only flag seeds mRestoreEditible.
            this.mRestoreEditible = !Series.getCurrentSeries().getReadOnly();
        }

        /**
         * The value is never touched here; the result is true for a new key or any flag change.
         */
        public boolean addEntry(PropertyKey key, boolean editable, boolean visible) {
            boolean hasChanged = false;
            PropertyEntry pv = this.getEntry(key);
            if (pv != null) {
                if (pv.isEditable() != editable) {
                    pv.setEditable(editable);
                    hasChanged = true;
                }

                if (pv.isVisible() != visible) {
                    pv.setVisible(visible);
                    hasChanged = true;
                }
            } else {
                this.mData.put(key, new PropertyEntry(editable, visible));
                hasChanged = true;
            }

            return hasChanged;
        }

        /**
         * An existing entry is updated in place and reports its own change; a new key always
         * counts as a change.
         */
        private boolean copyEntry(PropertyKey key, PropertyEntry newPE) {
            boolean hasChanged = false;
            PropertyEntry pv = this.getEntry(key);
            if (pv != null) {
                hasChanged = pv.copy(newPE);
            } else {
                PropertyEntry clone = newPE.createCopy();
                this.mData.put(key, clone);
                hasChanged = true;
            }

            return hasChanged;
        }

        /**
         * Matches by name ignoring case, in a linear scan rather than a TreeMap lookup, so
         * "LOCK_KEY" finds "lock_key". A null element returns null.
         */
        public PropertyEntry getEntry(PropertyKey element) {
            if (!this.mData.isEmpty()) {
                Set<Map.Entry<PropertyKey, PropertyEntry>> entrySet = this.mData.entrySet();
                Iterator i = entrySet.iterator();

                while(i.hasNext()) {
                    Map.Entry<PropertyKey, PropertyEntry> next = (Map.Entry)i.next();
                    PropertyKey key = next.getKey();
                    if (key != null && element != null && key.getName().equalsIgnoreCase(element.getName())) {
                        return next.getValue();
                    }
                }
            }

            return null;
        }

        /**
         * Unlike getEntry, this removes by the TreeMap's key ordering, not by name.
         */
        public void removeEntry(PropertyKey element) {
            this.mData.remove(element);
        }

        /**
         * True as soon as any entry holds a non-null value.
         */
        public boolean hasEntries() {
            boolean result = false;
            if (!this.mData.isEmpty()) {
                Collection<PropertyEntry> values = this.mData.values();
                Iterator<PropertyEntry> i = values.iterator();

                while(i.hasNext()) {
                    PropertyEntry pv = i.next();
                    if (pv != null && pv.getValue() != null) {
                        result = true;
                        break;
                    }
                }
            }

            return result;
        }

        public void saveObjectArchive(ObjectArchiveStream aos) throws IOException, ClassNotFoundException {
            aos.writeComplexObject(this, PROPERTIES_VALUE_ITEM_ARC);
        }

        /**
         * For each entry the order is key name, editable, visible, then value; the value comes
         * last so that the flags are already buffered when restore applies the entry. Entries
         * mapped to null are skipped.
         */
        public void saveObjectArchiveData(ObjectArchiveStream aos) throws ClassNotFoundException, IOException {
            Set<Map.Entry<PropertyKey, PropertyEntry>> entrySet = this.mData.entrySet();
            Iterator i = entrySet.iterator();

            while(i.hasNext()) {
                Map.Entry<PropertyKey, PropertyEntry> next = (Map.Entry)i.next();
                PropertyKey key = next.getKey();
                PropertyEntry pv = next.getValue();
                if (pv != null) {
                    String value = pv.getValue();
                    aos.writeSimpleObject(key.getName(), PROPERTIES_VALUE_KEY_ARC);
                    aos.writeBoolean(pv.isEditable(), PROPERTIES_VALUE_EDITIBLE_ARC);
                    aos.writeBoolean(pv.isVisible(), PROPERTIES_VALUE_VISIBLE_ARC);
                    aos.writeSimpleObject(value, PROPERTIES_VALUE_VALUE_ARC);
                }
            }

        }

        /**
         * Each call stores one field. The buffered entry is applied as soon as both key and value
         * are non-null, which for the written order is the value call.
         */
        public void restoreObjectArchiveData(ObjectRestoreStream ois) throws ClassNotFoundException, IOException, OptionalDataException {
            switch(ois.getClassID()) {
            case PROPERTIES_VALUE_KEY_ARC:
                this.mRestoreKey = ois.readString();
                break;
            case PROPERTIES_VALUE_VALUE_ARC:
                this.mRestoreValue = ois.readString();
                break;
            case PROPERTIES_VALUE_EDITIBLE_ARC:
                this.mRestoreEditible = ois.readBoolean();
                break;
            case PROPERTIES_VALUE_VISIBLE_ARC:
                this.mRestoreVisible = ois.readBoolean();
                break;
            default:
                ois.skipObject();
            }

            // For example, key "lock_key", editable false, visible true, then value "true": the
            // value is converted through the key's type and both flags are set. A key not found
            // here is dropped, but the buffer is still reset.
            if (this.mRestoreKey != null && this.mRestoreValue != null) {
                // getPropertyKey returns null for an unknown name, and getEntry(null) then returns
                // null, so nothing is applied.
                PropertyKey key = this.mParentItemProperties.getPropertyKey(this.mRestoreKey);
                PropertyEntry pv = this.getEntry(key);
                if (pv != null) {
                    key.getType().setValue(pv, this.mRestoreValue);
                    pv.setEditable(this.mRestoreEditible);
                    pv.setVisible(this.mRestoreVisible);
                }

                // Reset for the next entry: visible defaults to true, editable to the inverse of
                // the series read-only flag.
                this.mRestoreKey = null;
                this.mRestoreValue = null;
                this.mRestoreEditible = !Series.getCurrentSeries().getReadOnly();
                this.mRestoreVisible = true;
            }

        }

        public void restoreToAction(Object parent) {
        }

        /**
         * Values are disposed before the map is cleared and set to null; the map must not be used
         * afterwards.
         */
        public void dispose() {
            DisposeUtils.disposeMapValues(this.mData);
            DisposeUtils.clearMap(this.mData);
            this.mData = null;
        }

        /**
         * Keys in TreeMap order; the iterator is a live view of the key set.
         */
        public Iterator<PropertyKey> iterator() {
            return this.mData.keySet().iterator();
        }

        /**
         * Called from the outer class, which is allowed for a private nested member; the result is
         * true if any copied entry changed.
         */
        private boolean copyEntries(PropertyTreeMap source) {
            boolean hasChanges = false;
            Set<Map.Entry<PropertyKey, PropertyEntry>> entrySet = source.mData.entrySet();
            Iterator i = entrySet.iterator();

            while(i.hasNext()) {
                Map.Entry<PropertyKey, PropertyEntry> next = (Map.Entry)i.next();
                PropertyKey key = next.getKey();
                PropertyEntry pv = next.getValue();
                if (pv != null && this.copyEntry(key, pv)) {
                    hasChanges = true;
                }
            }

            return hasChanges;
        }
    }
}
