package com.dranora.ortho.templating.universal;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalField;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * UniversalDB Record
 *
 */
final public class UniversalDBRecord extends MfrTemplateDBRecord {	
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.templating.universal.ResBundle");
	
	protected UniversalProsthesisSpec mSpec;
	
	public UniversalDBRecord(int componentID, TemplateLibRecord rec) throws IllegalArgumentException {
		super(componentID, rec);
		// The spec comes from makeProsthesisSpec after the superclass has been set up from the
		// library record.
		mSpec = makeProsthesisSpec();
	}
	
	/**
	 * mSpec stays null until restoreObjectArchiveData reads class ID 6020000. Any use of the spec
	 * before that throws a NullPointerException.
	 */
	public UniversalDBRecord() {
		//mSpec is restored
	}

	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);	//archive class
		// The spec is written after the superclass data. On restore, class ID 6020000 goes to the
		// spec and every other ID goes to the superclass.
		mSpec.saveObjectArchive(save);		//archive spec
	}

	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		switch(restore.getClassID()) {	
			case UNIVERSALSPEC_ARC: {	//the archived spec
				// The archived spec is read into a fresh instance from makeProsthesisSpec, so it
				// has the same spec type that construction gives.
				mSpec	= restore.restoreObjectReference(makeProsthesisSpec());
				break;
			}
			default: {	
				super.restoreObjectArchiveData(restore);
				break;
			}
		}
	}

	@Override
	public void restoreToAction(Object o) {
		// The library codec is attached before the spec's own restoreToAction runs, so the spec
		// already has it during that step. Other restore targets leave the codec unchanged.
		if (o instanceof UniversalTemplateLib) {
			ProsthesisParameterCodec codec = ((UniversalTemplateLib) o).getCodec();
			mSpec.setCodec(codec);
		}
		
		mSpec.restoreToAction(o);
		super.restoreToAction(o);
	}

	@Override
	public Vector<ReportItem> getReport() {
		return getReport(null, false);
	}

	/**
	 * Get a report for a component
	 * @param uda the UniversalDisplayAccess (can be null)
	 * @param hasMutipleComponents true if this record is one of multiple
	 * components.
	 * @return the report
	 */
	public Vector<ReportItem> getReport(UniversalDisplayAccess uda, boolean hasMutipleComponents) {
		// Reports every set field of this component, grouped by assembly in priority order, then
		// appends the superclass report. Fields holding DONT_CARE are skipped.
		Vector<ReportItem> report = new Vector<ReportItem>();

		int componentID = getComponentID();	
		UniversalComponent universalComponent = UniversalTemplateUtil.getUniversalComponentForComponentID(componentID);
		Set<UniversalField> allKnownFields = universalComponent.getFields();
		
		Set<UniversalAssembly> orderedAssemblies = null;
		if (uda != null) {
			orderedAssemblies = new TreeSet<UniversalAssembly>(uda.getAssemblyPrioityOrderer());
		}
		else {
			// Without display access the static assembly order is used, and fields come out in
			// HashSet order, which is unspecified.
			orderedAssemblies = new TreeSet<UniversalAssembly>(UniversalDisplayAccess.ASSEMBLY_ODRERER);
		}
		
		String componentName = null;
		// Field names get the component-name prefix only when display access is given and the
		// product has more than one component.
		if (uda != null && hasMutipleComponents) {
			componentName = uda.getComponentDisplayName(componentID);
		}
		
		// A field that belongs to several assemblies is reported once for each of them.
		orderedAssemblies.addAll(UniversalTemplateUtil.getAllPossibleAssemblies());
		for (UniversalAssembly ua : orderedAssemblies) {
			Set<UniversalField> fieldsInThisAssembly = getAssemblyFields(allKnownFields, ua);
			
			Set<UniversalField> orderedFields = null;
			if (uda != null) {
				orderedFields = new TreeSet<UniversalField>(uda.getFieldPrioityOrderer());
				orderedFields.addAll(fieldsInThisAssembly);
			}
			else {
				orderedFields = fieldsInThisAssembly;
			}
			
			for (UniversalField uField : orderedFields) {
				int fieldID = uField.getFieldID();
				if (mSpec.getField(fieldID) != DONT_CARE) {	//DONT_CARE marks an unset field
					String reportName = null;
					
					if (uda != null) {
						reportName = uda.getFieldDisplayName(fieldID);
					}
					
					if (reportName == null) {
						reportName = UniversalDisplayAccess.getFieldI18NDisplay(fieldID);
					}
					
					if (componentName != null) {
						// Combines component and field name through the "ComponentNameFormat"
						// bundle pattern.
						reportName = mResBundle.getString("ComponentNameFormat",new I18NString[]{I18NString.getI18NString(componentName),I18NString.getI18NString(reportName)});
					}
										
					String reportValue = mSpec.getFieldDisplay(fieldID);
					report.add(new ReportItem(reportName, reportValue));
				}
			}
		}
		
		report.addAll(super.getReport());
		return report;
	}

	/**
	 * Get all fields available on this component that are contained
	 * in the given assembly.  
	 * 
	 * @param allKnownFields the fields of the component in question
	 * @param ua a universal assembly
	 * @return all fields available on this component that are contained
	 * in the given assembly.
	 */
	public Set<UniversalField> getAssemblyFields(Set<UniversalField> allKnownFields, UniversalAssembly ua) {
		Set<UniversalField> fieldsInThisAssembly = new HashSet<UniversalField>();
		
		for (UniversalComponent uc : ua.getComponents()) {
			fieldsInThisAssembly.addAll(uc.getFields());
		}
		
		// Keeps only fields that both this component and the assembly know. An assembly with no
		// shared fields gives an empty set.
		fieldsInThisAssembly.retainAll(allKnownFields);	//take the intersection of all fields known to the component and the fields available in this assembly
		
		return fieldsInThisAssembly;
	}

	@Override
	public boolean matches(ProsthesisSpec spec) {		
		// A null spec matches every record, and a non-universal spec matches none. Otherwise the
		// views must match, and each field set in the supplied spec must equal this record's
		// value, or be unset here. For example, supplied size 3 matches a record with size 3 or
		// with DONT_CARE, but not one with size 4.
		boolean matches = true;
		
		// The class is final, so this is mSpec.
		UniversalProsthesisSpec loc = (UniversalProsthesisSpec)getProsthesisSpec();
		int[] allAvailableFields = UniversalTemplateUtil.getAllPossibleFields();

		if (spec != null) {
			matches = mSpec.viewsMatch(spec);
			
			if (spec instanceof UniversalProsthesisSpec) {
				for (int i = 0; i < allAvailableFields.length && matches; i++) {
					int fieldID = allAvailableFields[i];
					int value = spec.getField(fieldID);	//get the field value from the SUPPLIED spec..
					
					if (matches && value != DONT_CARE) {
						matches = (value == loc.getField(fieldID)) || (DONT_CARE == loc.getField(fieldID));
					}
				}
			}
			else {
				matches = false;
			}
		}

		return matches;
	}
	
	public final float getFieldMeasureAsFloat(int fieldID) {
		return  ((UniversalProsthesisSpec)getProsthesisSpec()).getFieldMeasureAsFloat(fieldID);
	}

	@Override
	public ProsthesisSpec getProsthesisSpec() {
		return mSpec;
	}
	
	/**
	 * Generate a UniversalProsthesisSpec for this record.
	 * 
	 */
	protected UniversalProsthesisSpec makeProsthesisSpec() {
		return new UniversalProsthesisSpec();
	}	
}
