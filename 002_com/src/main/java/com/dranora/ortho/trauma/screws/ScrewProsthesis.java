/*
 * Defines the common behaviour of screw-set prostheses, which have a single component, Screws,
 * with component ID 1001. Construction with a manufacturer and product passes that component list
 * to TraumaProsthesis. setupProperties then creates ScrewProsthesisProperties from the prosthesis
 * type container, and initialiseProperties adjusts its screw entries once it exists. The component
 * name links the remaining methods: getAssemblyNameForComponent maps 1001 to "Screws", and
 * makeTemplate accepts only that name to build a ScrewTemplate. Panels are ScrewProsthesisPanel
 * instances, and default length, angle and angular freedom are fixed constants.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templating.screws.AbstractScrewProperties;
import com.dranora.ortho.trauma.TraumaProsthesis;

public abstract class ScrewProsthesis
	extends TraumaProsthesis {
    /**
     * Single component: name Screws, part Screw, ID 1001, the same ID used by ScrewDatabase and
     * ScrewProsthesisPanel.
     */
    private final static ProsthesisComponent[] DEFAULT_COMPONENTS = {
        new ProsthesisComponent("Screws", "Screw", 1001, true),
    };

	//----------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------

    public ScrewProsthesis (Manufacturer manufacturer, Product product) {
        super(manufacturer, product, DEFAULT_COMPONENTS);
	}

    /**
     * Passes no manufacturer, product or components to the superclass.
     */
    public ScrewProsthesis () {}

	//----------------------------------------------------------------------------
	// Setup of main properties object
	//----------------------------------------------------------------------------

	@Override
	protected void setupProperties () {
        ProsthesisTypeContainer ptc = getProsthesisTypeContainer();
        mProperties = new ScrewProsthesisProperties(ptc.getProsthesisType().getKey(), ptc.getProsthesisTypeI18N(),
                ptc.getHelpContext(101), this);
        
        // Registers this prosthesis as observer of the new properties and makes them the colour
        // manager's ancestor, so both follow the object just created.
        mProperties.addObserver(this);
		getColourManager().setAncestor(mProperties);
	}

	@Override
	protected void initialiseProperties () {
		// Skipped entirely until setupProperties has assigned mProperties; the entries are
		// adjusted before the superclass initialisation runs.
		if (mProperties != null) {
			getProperties().setEntry(AbstractScrewProperties.ENTRY_KEY_INSERTION,
									 new Integer[] { new Integer(10) },
									 false);

			getProperties().setEntry(AbstractScrewProperties.ENTRY_KEY_INSERTION,
									 ScrewProperties.UNSPECIFIED_ORDER,
									 false);

			// Screw sets keep no option entry.
			getProperties().removeEntry(AbstractScrewProperties.ENTRY_KEY_OPTION);

			super.initialiseProperties();
		}
	}

	//----------------------------------------------------------------------------
	// Creator methods
	//----------------------------------------------------------------------------

	@Override
	public ProsthesisPanel makeProsthesisPanel (TemplatingView view,
												boolean enableLists) {

		// Delegates with no prosthesis text.
		return makeProsthesisPanel(view, enableLists, null);
	}

	public ProsthesisPanel makeProsthesisPanel (TemplatingView view,
												boolean enableLists,
												String prosthesisText) {

		return new ScrewProsthesisPanel(this, view, enableLists, prosthesisText);
	}

	//----------------------------------------------------------------------------
	// Access methods
	//----------------------------------------------------------------------------

	@Override
	public ProsthesisType getProsthesisType () {
		return ProsthesisType.SCREWSET;
	}

	@Override
	public final String getAssemblyNameForComponent (int componentID) {
		if (componentID == 1001)
			return "Screws";
		else
			return null;
	}

	//----------------------------------------------------------------------------
	// Template methods
	//----------------------------------------------------------------------------

	@Override
	protected ProsthesisTemplate makeTemplate (TemplatingView view,
											 String assemblyName) {

		// Accepts only the name returned for component 1001; any other name throws
		// IllegalArgumentException.
		if (assemblyName.equals("Screws"))
			return new ScrewTemplate(view, assemblyName, this);
		else
			throw new IllegalArgumentException("Got unknown assembly name <" + assemblyName + ">");
	}

    /**
     * Fixed defaults of length 5.0, angle 0.0 and angular freedom 0.0, independent of manufacturer
     * and product.
     */
    @Override
    protected double getDefaultScrewLength() {
        return 5.0;
    }

    @Override
    protected double getDefaultScrewAngle() {
        return 0.0;
    }

    @Override
    protected double getDefaultScrewAngularFreedom() {
        return 0.0;
    }

    @Override
    public int[] getAvailableFields() {
        // The field list comes from the static ScrewProsthesisSpec method, not from this instance.
        return ScrewProsthesisSpec.getAvailableFields();
    }
}
