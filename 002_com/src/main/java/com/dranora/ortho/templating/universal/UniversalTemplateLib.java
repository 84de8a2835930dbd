/*
 * Reads a manufacturer template library into universal form. It groups the library's records into
 * component lists keyed by component ID, turns each record into a UniversalDBRecord whose spec
 * carries field keys and measurements, and keeps a codec of all field options. Construction from a
 * library builds the codec, scans the records for assembly and component pairs, then calls
 * scanForParts for each list. Field content is read lazily from a header entry and cached, and the
 * codec is built from it once; both getters are synchronized. Component lists are saved to and
 * restored from the archive stream alongside the base library data, then relinked in
 * restoreToAction.
 */
package com.dranora.ortho.templating.universal;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.templating.universal.libcontent.UniversalLibContent;
import com.dranora.ortho.templating.universal.libcontent.UniversalTemplateDBField;
import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalField;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateDBArchivable;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/// Universal version of the template library.

public final class UniversalTemplateLib extends MfrTemplateLib
        implements DranoRaArchivable {

    public static final String	WIDTH_FIELD_HEADING		= "Width";
    public static final String	DIAM_FIELD_HEADING		= "Diam";
    public static final String	LENGTH_FIELD_HEADING	= "Length";
    public static final String	SIZE_FIELD_HEADING		= "Size";
    public static final String	TYPE_FIELD_HEADING		= "Type";
    public static final String	STYLE_FIELD_HEADING		= "Style";
    public static final String	SURFACE_FIELD_HEADING	= "Surface";
    public static final String	OFFSET_FIELD_HEADING    = "Offset";
    public static final String	PROFILE_FIELD_HEADING   = "Profile";

    /// Column titles of interest are the ones for the fields used by the template database
    public static final String[] FIELD_COLUMN_TITLES = { WIDTH_FIELD_HEADING,
                    DIAM_FIELD_HEADING, LENGTH_FIELD_HEADING,
                    SIZE_FIELD_HEADING, TYPE_FIELD_HEADING,
                    STYLE_FIELD_HEADING, SURFACE_FIELD_HEADING,
                    OFFSET_FIELD_HEADING, PROFILE_FIELD_HEADING };

    /// Column titles for extraction of the measurement values (as opposed to the
    /// string key text): the field column titles with an "mm" prefix added below
    public static final String[]	MEASUREMENT_COLUMN_TITLES	= new
            String[FIELD_COLUMN_TITLES.length];
    static {
        // Each measurement title lines up by index with its field title, so index 0 gives
        // "mmWidth"; makeRecord relies on this shared index.
        for( int i = 0; i < FIELD_COLUMN_TITLES.length; ++i) {
            MEASUREMENT_COLUMN_TITLES[i] = "mm" + FIELD_COLUMN_TITLES[i];
        }
    }

    /**
     * Ties one library component to its universal assembly and component and holds the template
     * records found for it. getPartList hands out the record vector directly.
     */
    private static class ComponentList implements TemplateDBArchivable {
        private ProsthesisComponent	        mProsthesisComponent;
        private final Vector<TemplateDBRecord>	mRecordList;
        private UniversalAssembly            mUniversalAssembly;
        private UniversalComponent           mUniversalComponent;

        ///	Constructor.
        private ComponentList(ProsthesisComponent component,
                        UniversalAssembly universalAssembly,
                        UniversalComponent universalComponent) {
            mProsthesisComponent = component;
            mRecordList = new Vector<TemplateDBRecord>();
            mUniversalAssembly = universalAssembly;
            mUniversalComponent = universalComponent;
        }

        /**
         * Called only from the library's archive restore; the other fields are filled in by
         * restoreObjectArchiveData as their entries arrive.
         */
        private ComponentList() {
            mRecordList = new Vector<TemplateDBRecord>();
        }

        public int getComponentID() {
            return mProsthesisComponent.getID();
        }

        public String getComponentKey() {
            return mProsthesisComponent.getIdString();
        }

        public String getAssemblyKey() {
            return mProsthesisComponent.getAssemblyName();
        }

        public UniversalAssembly getUniversalAssembly() {
            return mUniversalAssembly;
        }

        public UniversalComponent getUniversalComponent() {
            return mUniversalComponent;
        }

        ///	Writes this object to the stream.
        public void saveObjectArchive(ObjectArchiveStream save)
                throws IOException, ClassNotFoundException {
            int objectID = 8000036;
            save.writeComplexObject(this, objectID);
        }

        ///	Writes this object's contents to the stream.
        public void saveObjectArchiveData(ObjectArchiveStream save)
                throws IOException, ClassNotFoundException {
            // The write order is assembly key, component key, the component, then each record.
            // Every ID used here matches a case label in restoreObjectArchiveData, so each piece
            // is routed back to its field. Only the key strings of the assembly and component are
            // stored.
            int usa = 8000037;
            String assemblyCode = mUniversalAssembly.getAssemblyKey();
            save.writeSimpleObject(assemblyCode, usa);
            int uca = 8000038;
            String componentCode = mUniversalComponent.getComponentKey();
            save.writeSimpleObject(componentCode, uca);
            save.writeComplexObject(mProsthesisComponent,
                            4000000);
            int udrCID = 8000035;
            for (TemplateDBRecord udr : mRecordList) {
                udr.saveObjectArchive(save, udrCID);
            }
        }

        public final void restoreObjectArchive(ObjectRestoreStream restore)
                throws OptionalDataException, ClassNotFoundException, IOException {
            assert false : "Method should never be called as of Mars - RM";
        }

        ///	Reads all data excluding class ID.
        public void restoreObjectArchiveData(ObjectRestoreStream restore)
                throws OptionalDataException, ClassNotFoundException, IOException {
            // Each entry is dispatched on its class ID, so restore does not depend on write order.
            // Records are appended in the order read, and unknown IDs are skipped.
            int class_id = restore.getClassID();
            switch(class_id) {
                case 4000000: {
                    ProsthesisComponent pc =
                            new ProsthesisComponent();
                    mProsthesisComponent = restore.restoreObjectReference(pc);
                    break;
                }

                case 8000035: {
                    UniversalDBRecord udr =
                            new UniversalDBRecord();
                    TemplateDBRecord tdr = restore.restoreObjectReference(udr);
                    mRecordList.add(tdr);
                    break;
                }
                case 8000038: {
                    String componentCode = restore.readString();
                    // Only the key string is archived, so the universal component is looked up
                    // again from it.
                    mUniversalComponent = UniversalTemplateUtil.getUniversalComponentForKey(componentCode);
                    break;
                }
                case 8000037: {
                    String assemblyCode = restore.readString();
                    mUniversalAssembly = UniversalTemplateUtil.getUniversalAssemblyForKey(assemblyCode);
                    break;
                }
                default: {
                    restore.skipObject();
                }
            }
        }

        public void restoreToAction(Object context) {
            // The component is relinked before its records.
            mProsthesisComponent.restoreToAction(context);
            for (TemplateDBRecord udr : mRecordList)
                udr.restoreToAction(context);
        }
    }

    private UniversalLibContent mFieldContent;
    /**
     * Because this is a TreeMap, every pass over the lists runs in ascending component ID,
     * including save, the all-parts list and the component array.
     */
    private final Map<Integer,ComponentList>	mComponentList =
            new TreeMap<Integer, ComponentList>();
    private ProsthesisParameterCodec	mCodec;

    /// Constructor
    public UniversalTemplateLib() {
        super();
    }

    ///	Constructor.
    public UniversalTemplateLib(MfrTemplateLib lib) {
        super(lib);
        // Scanning runs after the base library is built from lib, since the records it reads come
        // from the base class.
        scanForTemplates();
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // Component lists are written before the base library data.
        for( ComponentList cl : mComponentList.values() ) {
            cl.saveObjectArchive(save);
        }
        super.saveObjectArchiveData(save);
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        switch(restore.getClassID()) {
            case TEMPLATE_LIB_UNIVERSAL_COMPONENTLIST_ARC: {
                ComponentList ucl = new ComponentList();
                ucl = restore.restoreObjectReference(ucl);
                // getComponentID needs the restored ProsthesisComponent, so each archived list
                // must contain one.
                mComponentList.put(ucl.getComponentID(), ucl);
                break;
            }
            default: {
                super.restoreObjectArchiveData(restore);
            }
        }
    }


    @Override
    public void restoreToAction(Object context) {
        super.restoreToAction(context);
        for( ComponentList cl : mComponentList.values() ) {
            // The lists receive this library as their context instead of the caller's, after the
            // base class has restored its own state.
            cl.restoreToAction(this);
        }
    }

    /** Returns a list of all template records related to a specific manufacturer
     prosthesis part, or of all parts when componentID is -1.
     @param componentID The manufacturer part component to select templates for
     */
    @Override
    public synchronized Vector<TemplateDBRecord> getPartList(int componentID){
        Vector<TemplateDBRecord> aList;
        // For -1 a fresh vector is filled with all records in component ID order. For any other ID
        // the list's own vector is returned, so changes made by the caller show up in the library.
        if( componentID == -1) {
            aList = new Vector<TemplateDBRecord>();
            for (ComponentList cl : mComponentList.values()) {
                aList.addAll(cl.mRecordList);
            }
        } else {
            Integer i_key = componentID;
            ComponentList cl = mComponentList.get(i_key);
            // An unknown component ID throws IllegalStateException rather than returning an empty
            // list.
            if (cl != null)
                aList = cl.mRecordList;
            else
                throw new IllegalStateException("Unable to get a Component for ID " + componentID);
        }
        return aList;
    }

    @Override
    protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord template_record) {
        UniversalDBRecord new_record = new UniversalDBRecord(componentID, template_record);

        // The record's spec gets the shared codec before any field is set on it.
        UniversalProsthesisSpec spec = (UniversalProsthesisSpec) new_record.getProsthesisSpec();
        spec.setCodec(getCodec());
        spec.setParams(template_record);   // So as to get the size/params into the spec
        for( int column_title = 0; column_title < FIELD_COLUMN_TITLES.length; ++column_title) {

            // First obtain the fields that form the database key fields
            String	columnTitle = FIELD_COLUMN_TITLES[column_title];
            String value = (String)template_record.get(columnTitle);
            // Blank or missing key columns are skipped, and their measurement columns with them.
            if( value == null|| value.equals(""))
                continue;
            // The heading maps to a standard field key, and that key together with the component
            // ID picks the field for this component.
            int stdField = UniversalTemplateUtil.convertFieldNameToFieldKey(columnTitle);
            UniversalField uniField = UniversalTemplateUtil.getUniversalField(stdField, componentID);
            // Example: a "Width" value W2 with an "mmWidth" value 12.5 sets the key text W2 and
            // the measurement 12.5 under the ID of this component's Width field.
            spec.setFieldUK(uniField.getFieldID(), value);

            // Then for those fields that have measurements as well, set these directly
            String	measColTitle = MEASUREMENT_COLUMN_TITLES[column_title];
            String sMeasValue = (String)template_record.get(measColTitle);
            // A measurement is read only when its key column is present, and an empty measurement
            // string is still passed on.
            if( sMeasValue != null ) {
                int field_id = uniField.getFieldID();
                spec.setFieldMeasure(sMeasValue, field_id);
            }
        }
        return new_record;
    }

    ProsthesisComponent[] getComponentList() {
        List<ProsthesisComponent> cList = new ArrayList<ProsthesisComponent>();
        for(ComponentList cl : mComponentList.values()) {
            // The array follows ascending component ID.
            cList.add(cl.mProsthesisComponent);
        }
        return cList.toArray(new ProsthesisComponent[cList.size()]);
    }

    UniversalContent getKnownUniversalContent() {
        // The sets keep each assembly and component once, however many lists refer to it.
        Set<UniversalAssembly> assemblies = new HashSet<UniversalAssembly>();
        Set<UniversalComponent> components = new HashSet<UniversalComponent>();
        for (ComponentList cl : mComponentList.values()) {
            assemblies.add(cl.getUniversalAssembly());
            components.add(cl.getUniversalComponent());
        }
        return new UniversalContent(assemblies, components);
    }

    /** Returns the codec, built on first use from the options of the library's fields.
     */
    synchronized ProsthesisParameterCodec getCodec() {
        // Built only once, and synchronized so concurrent first calls build a single codec. Each
        // option string is added under its field's ID: a field with options A and B gives two
        // entries for that ID.
        if (mCodec == null) {
            mCodec = new ProsthesisParameterCodec();
            UniversalLibContent fieldContent = getUniversalLibContent();
            Collection<UniversalTemplateDBField> fields = fieldContent.getFields();
            for (UniversalTemplateDBField field : fields) {
                int fieldID = field.getFieldID();
                List<String> options = field.getOptions();
                for (String option : options) {
                    mCodec.addEntry(fieldID, option);
                }
            }
        }
        return mCodec;
    }

    /// Returns mFieldContent, read on first use from the extra header fields
    synchronized UniversalLibContent getUniversalLibContent() {
        if (mFieldContent == null) {
            // With no header map, or a map that lacks the key, the content is empty.
            Map headerFields = super.getExtraHeaderFields();
            if (headerFields == null)
                mFieldContent = new UniversalLibContent();
            else {
                Object o =
                        headerFields.get("UniversalTemplateLibContent");
                if (o != null) {
                    // The cast throws ClassCastException if the header value is not Serializable.
                    Serializable converted = (Serializable) o;
                    mFieldContent = UniversalLibContent.makeFromSerializable(converted);
                } else
                    mFieldContent = new UniversalLibContent();
            }
        }
        return mFieldContent;
    }

    @Override
    protected Orientation[] getDefaultOrientationsToBody(String partType) {
        // Every part type gets all valid orientations, whatever partType is.
        return Orientation.ALL_VALID;
    }

    /// Adds a ComponentList to the map for each assembly/component pair found in the records.
    private void scanForComponents() throws IllegalArgumentException {
        Iterator i = getRecords().iterator();
        while (i.hasNext()) {
            TemplateLibRecord rec = (TemplateLibRecord) i.next();

            // The record's component text is used as the assembly key and its actual part type as
            // the component key.
            String assembly = rec.getComponent();
            String component = rec.getActualPartType();
            addComponentIfMissing(assembly, component);
        }

    }

    private void addComponentIfMissing(String assembly, String component) throws IllegalArgumentException {
        // A pair whose component is not among the assembly's components throws
        // IllegalStateException, which ends the scan and with it the library's construction.
        UniversalAssembly ua = UniversalTemplateUtil.getUniversalAssemblyForKey(assembly);
        UniversalComponent uc = UniversalTemplateUtil.getUniversalComponentForKey(component);

        // The component has to be one of the components of the assembly.
        if (!ua.getComponents().contains(uc))
            throw new IllegalStateException("Illegal combination of Assembly '"
                    + assembly + "' and Component '" + component + "'");

        // Look for an existing list for this assembly and component; add one if there is none.
        ComponentList matchingList = null;
        for ( ComponentList cl : mComponentList.values()) {
            UniversalAssembly cl_ua = cl.getUniversalAssembly();
            UniversalComponent cl_uc = cl.getUniversalComponent();
            // The assembly and the component are compared by reference.
            if (cl_ua == ua && cl_uc == uc) {
                matchingList = cl;
                break;
            }
        }
        if (matchingList == null) {
            ProsthesisComponent pc =
                    new ProsthesisComponent(assembly, component,
                            uc.getComponentID(), true);
            ComponentList cl =
                    new ComponentList(pc, ua, uc);
            // The map key is the component ID, so a new list put under an ID that is already
            // present takes that key's place.
            Integer i_key = uc.getComponentID();
            mComponentList.put(i_key, cl);
        }
    }

    /// Scans the database records for the components and then the parts of each component.
    private void scanForTemplates() throws IllegalArgumentException {
        getCodec(); // Builds the codec before the records are scanned
        scanForComponents();

        // Runs after scanForComponents has filled the map. Each list's record vector is passed to
        // scanForParts along with the component's ID and key.
        for (ComponentList cl : mComponentList.values()) {
            int componentID = cl.getComponentID();
            String componentName = cl.getComponentKey();
            Vector<TemplateDBRecord> componentList = cl.mRecordList;
            scanForParts(componentID, componentName, componentList);
        }
    }
}
