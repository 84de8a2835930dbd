/*
 * Represents a prosthesis built from a universal product, whose template database supplies specs,
 * display names and type parameters. Its prosthesis type container is built lazily. A newly
 * constructed instance already holds the params, while an archive restore stores only the type
 * key. getProsthesisTypeContainer turns that key into params through the product's template
 * database on its first call and then clears it. Reports come from each UniversalDBRecord using
 * the product's display access, and the template class depends on whether the product is
 * screwable.
 */
package com.dranora.ortho.templating.universal;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainerParams;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeManager;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.List;

/**
 * Object that represents a specific prosthesis for a patient
 * 
 */
final public class UniversalProsthesis extends Prosthesis {
	private ProsthesisTypeContainerParams mProsthesisTypeContainerParams;
	/**
	 * Transient cache that is rebuilt from the params after a restore.
	 */
	private transient ProsthesisTypeContainer mProsthesisTypeContainer;
	/**
	 * Holds the archived key only between the restore and the first container request.
	 */
	private transient String tRestoredProsthesisTypeKey;
	
	/**
	 * Create a new universal prosthesis
	 * @param mfr the manufacturer
	 * @param p the product
	 * @param components array of components with at least one entry
	 * @param ptParams the prosthesis type container params
	 */
	UniversalProsthesis(Manufacturer mfr, UniversalProduct p, ProsthesisComponent[] components, ProsthesisTypeContainerParams ptParams) {
		super(mfr, p, components);
		mProsthesisTypeContainerParams = ptParams;
	}
	
	public UniversalProsthesis() {	
	}
	
	@Override
	public Prosthesis getCopy() {
		// The copy shares the same params object and builds its own container when first asked.
		return new UniversalProsthesis(getManufacturer(), (UniversalProduct)getProduct(), getComponents(),mProsthesisTypeContainerParams);
	}
	
	@Override
	public Object clone() {
		UniversalProsthesis o = (UniversalProsthesis) super.clone();
		return o;
	}
	
	@Override
	public boolean isAlignableByWizard() {
		return false;
	}

	@Override
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// Only the type key is archived, before the superclass data. On a restored instance whose
		// params are not yet built, the restored key is written instead.
		save.writeSimpleObject(mProsthesisTypeContainerParams != null ? mProsthesisTypeContainerParams.getProsthesisTypeKey() : tRestoredProsthesisTypeKey, UNIVERSALPROSTHESISTYPE_KEY_ARC);	//archive the prosthesis type key
		super.saveObjectArchiveData(save);	
	}

	@Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {	
			// Only the key is kept here; turning it into params is deferred to
			// getProsthesisTypeContainer.
			case UNIVERSALPROSTHESISTYPE_KEY_ARC:
				tRestoredProsthesisTypeKey = restore.readString();
				break;
			default:
				super.restoreObjectArchiveData(restore);
				break;
		}
	}

	@Override
	protected List<ReportItem> getRecordReport(TemplateDBRecord record) {
		UniversalDBRecord uRec = (UniversalDBRecord) record;
		UniversalProduct product = (UniversalProduct) getProduct();
		UniversalTemplateDB db = (UniversalTemplateDB) product.getTemplateDB();
		// More than one known component makes every report name carry the component's display
		// name.
		boolean hasMutipleComponents = db.getKnownUniversalContent().getComponents().size() > 1;
		List<ReportItem> report = uRec.getReport(product.getDisplayAccess(), hasMutipleComponents);
		
		if (getManufacturer().isGeneric()) {
			// Each insert goes to index 0, so the bold disclaimer added second ends up first,
			// followed by the normal disclaimer text, both ahead of the record's fields.
			report.add(0, new ReportItem("", GenericManufacturer.getReportDisclaimerNorm(), 13));
			report.add(0, new ReportItem(GenericManufacturer.getReportDisclaimerBold(), "", 13));
		}
		
		return report;
	}

	@Override
	public boolean isPlanningAppropriate() {
		return false;
	}

	@Override
	public ProsthesisSpec makeProsthesisSpec() {
		// Spec creation is delegated to the product's template database.
		UniversalTemplateDB utb = (UniversalTemplateDB) getProduct().getTemplateDB();
		return utb.makeProsthesisSpec();
	}

	@Override
	public final ProsthesisType getProsthesisType() {
		return getProsthesisTypeContainer().getProsthesisType();
	}

	@Override
	public boolean simpleTemplateWarningRequired() {
		return true;
	}

	@Override
	public synchronized ProsthesisTypeContainer getProsthesisTypeContainer() {
		// Synchronized, so concurrent first calls build one container that is then reused.
		if (mProsthesisTypeContainer == null) {
			// A restored key is converted only once and then cleared, after which a save writes
			// the key taken from the params.
			if (mProsthesisTypeContainerParams == null && tRestoredProsthesisTypeKey != null) {
				UniversalProduct up = (UniversalProduct) getProduct();
				UniversalTemplateDB db = (UniversalTemplateDB) up.getTemplateDB();
				mProsthesisTypeContainerParams =  db.makeContainerParams(tRestoredProsthesisTypeKey);
				tRestoredProsthesisTypeKey = null;
			}
			mProsthesisTypeContainer = ProsthesisTypeManager.generateContainer(mProsthesisTypeContainerParams);
		}
		return mProsthesisTypeContainer;
	}
	
	@Override
	public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists) {
		return new UniversalProsthesisPanel(this, view, enableLists, null);
	}
	
	@Override
	public String getReportTitle() {
		Product product = getProduct();
		// The product builds the title from the type container, so this call may trigger the lazy
		// conversion of a restored key.
		String reportTitle = product.generateReportTitle(getProsthesisTypeContainer());
		assert reportTitle != null: "reportTitle cannot be null";
		return reportTitle;
	}

	@Override
	protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {		
		ProsthesisTemplate ut;
		
		// The library's "Screwable" header, parsed as a boolean, selects the screwed template; a
		// missing or non-string value gives the plain template.
		if (((UniversalProduct)getProduct()).isScrewable()) {
			ut = new UniversalScrewedTemplate(view, assemblyName, this);
		}
		else {
			ut = new UniversalTemplate(view, assemblyName, this);
		}
		
		return ut;
	}
	
	@Override
	public int[] getAvailableFields() {
		// Every universal field is offered, whatever components this prosthesis has.
		return UniversalTemplateUtil.getAllPossibleFields();
	}

	@Override
	public String getComponentNameI18N(ProsthesisComponent component) {
		UniversalProduct up = (UniversalProduct) getProduct();
		UniversalDisplayAccess uda = up.getDisplayAccess();
		// Resolves through the library bundle, then the component's assembly name, then the raw
		// key.
		return uda.getComponentDisplayName(component.getID());
	}

	@Override
	public String getAssemblyNameForComponent(int componentID) {
		// Linear search in which the first assembly containing this component ID supplies the key;
		// no match throws IllegalStateException.
		for (UniversalAssembly ua : UniversalTemplateUtil.getAllPossibleAssemblies()) {
			for (UniversalComponent uc : ua.getComponents()) {
				if (uc.getComponentID() == componentID) {
					return ua.getAssemblyKey();
				}
			}
		}
		throw new IllegalStateException("Unable to find assembly name for component " + componentID);
	}
}
