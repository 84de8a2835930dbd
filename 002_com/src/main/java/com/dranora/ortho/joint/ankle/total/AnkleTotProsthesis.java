/*
 * Describes a total-ankle prosthesis as three components, tibial, talar and fibula, with IDs 400,
 * 401 and 402 and matching assembly names. getAssemblyNameForComponent maps an ID to its name, and
 * makeTemplate maps that name to the template class for the view. Panels and the available field
 * list are delegated to AnkleTotProsthesisPanel and AnkleTotProsthesisSpec.
 */
package com.dranora.ortho.joint.ankle.total;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class AnkleTotProsthesis extends Prosthesis {
    /**
     * One static array is handed to every instance; its IDs and names must stay in step with
     * getAssemblyNameForComponent and makeTemplate.
     */
    private static final ProsthesisComponent[] COMPONENTS = {
        new ProsthesisComponent("Tibial", "AnkleTibial", 400, true),
        new ProsthesisComponent("Talar", "AnkleTalar", 401, true),
        new ProsthesisComponent("Fibula", "AnkleFibula", 402, true)
    };

    public AnkleTotProsthesis(Manufacturer manufacturer, Product product) {
        super(manufacturer, product, COMPONENTS);
    }

    public AnkleTotProsthesis() {
    }

    public ProsthesisType getProsthesisType() {
        return ProsthesisType.TOT_ANKLE;
    }

    public boolean isPlanningAppropriate() {
        return false;
    }

    public boolean simpleTemplateWarningRequired() {
        return true;
    }

    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists) {
        // Same as the three-argument form, with a null prosthesis text.
        return new AnkleTotProsthesisPanel(this, view, enableLists, null);
    }

    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists, String prosthesisText) {
        return new AnkleTotProsthesisPanel(this, view, enableLists, prosthesisText);
    }

    public final String getAssemblyNameForComponent(int componentID) {
        switch (componentID) {
            case 400 :
                return "Tibial";
            case 401 :
                return "Talar";
            case 402 :
                return "Fibula";
            default :
                // An unknown ID gives null; passing that to makeTemplate would throw
                // NullPointerException at the first equals.
                return null;
        }
    }

    protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
        // Names are compared exactly and case-sensitively, so "tibial" falls through to the
        // exception.
        if (assemblyName.equals("Tibial")) {
            return new AnkleTotTibialTemplate(view, this);
        } else if (assemblyName.equals("Talar")) {
            return new AnkleTotTalarTemplate(view, this);
        } else if (assemblyName.equals("Fibula")) {
            return new AnkleTotFibulaTemplate(view, this);
        } else {
            throw new IllegalArgumentException("AnkleProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
        }
    }

    public int[] getAvailableFields() {
        // Delegates to the static list on the spec class, so every ankle prosthesis offers the
        // same fields.
        return AnkleTotProsthesisSpec.getAvailableFields();
    }
}
