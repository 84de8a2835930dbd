/*
 * Describes a resurfacing hip prosthesis with two components, an acetabular cup (ID 105) and a
 * femoral head (ID 104), and creates the panel and templates for it. The assembly names
 * "Acetabular" and "Femoral" tie the pieces together. getAssemblyNameForComponent maps a component
 * ID to one of these names, and makeTemplate turns a name into a cup or head template.
 */
package com.dranora.ortho.joint.hip.resurface;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class HipRsfProsthesis extends Prosthesis {

    // component IDs: 105 is the cup, 104 the head
    private static final ProsthesisComponent mComponents[] = {
            new ProsthesisComponent("Acetabular", "FemRsfCup", 105, true),
            new ProsthesisComponent("Femoral", "FemRsfHead", 104, true),
    };

    // --------------------------------------------------------
	//                        Constructor
    // --------------------------------------------------------

    public HipRsfProsthesis(Manufacturer aMfr, Product aProd) {
       // Every instance passes the same static component array, which lists the cup before the
       // head.
       super(aMfr, aProd, mComponents);
	}

    // --------------------------------------------------------
    //                   Prosthesis Interface
    // --------------------------------------------------------

    /**
     * @return true only for templates of human species
     */
    @Override
    public boolean isAlignableByWizard() {
        // Reads the species from the product's template database on each call.
        return (getProduct().getTemplateDB().getSpecies() == Species.HUMAN);
    }

    @Override
    public ProsthesisPanel makeProsthesisPanel(TemplatingView aView, boolean aEnableLists) {
        return  new HipRsfProsthesisPanel(this, aView, aEnableLists);
    }

    @Override
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.FEM_HEAD_RESURF;
    }

    @Override
    public boolean isPlanningAppropriate() {
        return true;
    }

    @Override
    public boolean simpleTemplateWarningRequired() {
        return true;
    }

    /**
     * Returns null for any ID other than 104 or 105. The method is final, so subclasses keep the
     * ID-to-name mapping that makeTemplate depends on.
     */
    @Override
    public final String getAssemblyNameForComponent(int aComponentID) {
        String rslt;
        switch (aComponentID) {
            case 105:
                rslt = "Acetabular";
                break;
            case 104:
                rslt = "Femoral";
                break;
            default:
                rslt = null;
                break;
        }
        return rslt;
    }
    /**
     * Names are compared exactly and case-sensitively. Any other name throws
     * IllegalArgumentException, and a null name fails at the equals call.
     */
    @Override
    protected ProsthesisTemplate makeTemplate(TemplatingView aView, String aAssemblyName) {
        if (aAssemblyName.equals("Femoral")) {
            return new HipRsfHeadTemplate(aView, this);
        } else if (aAssemblyName.equals("Acetabular")) {
            return new HipRsfCupTemplate(aView, this);
        } else {
            String exMsg = "HipRsfProsthesis.makeNewTemplate() got unknown assembly name <" + aAssemblyName + ">";
            throw new IllegalArgumentException(exMsg);
        }
    }

    /**
     * Takes the field list from a static method of HipRsfProsthesisSpec rather than from
     * per-instance data.
     */
    @Override
    public int[] getAvailableFields() {
        return HipRsfProsthesisSpec.getAvailableFields();
    }

    public HipRsfProsthesis() {}

}
