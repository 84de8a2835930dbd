/*
 * Builds the universal product's prosthesis database from a manufacturer template library and
 * answers component and field queries against it. The product constructor wraps the given library
 * in a UniversalTemplateLib, which scans the templates. It then adds one UniversalProsthesis for
 * each prosthesis type name in the library, all sharing the same component array. Several methods
 * cast mLib back to UniversalTemplateLib to reach its codec, field content or known assemblies and
 * components, so they throw ClassCastException while mLib holds any other kind of library.
 * Component names come from the product's display access, not from the library.
 */
package com.dranora.ortho.templating.universal;

import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisParameterCodec;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainerParams;
import com.dranora.ortho.templating.universal.libcontent.UniversalLibContent;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;
import com.dranora.templatedb.MfrTemplateLib;

import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/// The Universal version of the prosthesis template database.

public final class UniversalTemplateDB extends MfrTemplateDB {
    public static final String PROSTHESIS_TYPE_NAME_I18N_KEY =	"prosthesis_type_name";
    public static final String PROSTHESIS_TYPE_TOOLTIP_I18N_KEY = "prosthesis_type_tooltip";

    /// Constructor for archive restore
    public UniversalTemplateDB() {
    }

    public UniversalTemplateDB(UniversalProduct product, MfrTemplateLib lib) {
        super(product, lib);
        // Assigning mLib here means every method below sees the universal wrapper; its constructor
        // has already grouped the records into component lists before getComponentList reads them.
        mLib = new UniversalTemplateLib(lib);
        UniversalTemplateLib universalLib = (UniversalTemplateLib) mLib;

        ProsthesisComponent[] components = universalLib.getComponentList();
        Iterator i = mLib.getProstheses().iterator();
        while (i.hasNext()) {
            String type = (String) i.next();
            ProsthesisTypeContainerParams params = makeContainerParams(type);
            mProsthesisList.add(new UniversalProsthesis(product.getManufacturer(), product, components, params));
        }
    }

    public ProsthesisSpec makeProsthesisSpec() {
        UniversalProsthesisSpec spec = new UniversalProsthesisSpec();
        // The spec shares the library's codec, which is built once on first use, so every spec
        // from this database encodes field options the same way.
        ProsthesisParameterCodec codec = ((UniversalTemplateLib)mLib).getCodec();
        spec.setCodec(codec);
        return spec;
    }

    @Override
    public int getComponentType(int field_id) throws IllegalArgumentException {
        // Field IDs map to component IDs through UniversalTemplateUtil alone; the library content
        // is not consulted.
        return UniversalTemplateUtil.getComponentID(field_id);
    }

    @Override
    public String getComponentName(int fieldID)  throws IllegalArgumentException{
        UniversalComponent universalComponent = UniversalTemplateUtil
                .getUniversalComponentForFieldID(fieldID);
        UniversalProduct universalProduct = (UniversalProduct) this.getProduct();
        UniversalDisplayAccess da = universalProduct.getDisplayAccess();
        return da.getComponentDisplay(universalComponent);
    }

    /// Returns the field content of the underlying library.
    UniversalLibContent getUniversalLibContent() {
        UniversalTemplateLib universalLib = (UniversalTemplateLib) mLib;
        return universalLib.getUniversalLibContent();
    }

    UniversalContent getKnownUniversalContent() {
        UniversalTemplateLib universalLib = (UniversalTemplateLib) mLib;
        return universalLib.getKnownUniversalContent();
    }

    boolean isLateralityMirroredOnFlip() {
        return mLib.isLateralityMirroredOnFlip();
    }

    boolean isOrientationValid() {
        return mLib.isOrientationValid();
    }

    /**
     * Both texts fall back to the raw type string. The bundle keys are fixed rather than per type,
     * so when the bundle has them every type gets the same name and tooltip. Example: a bundle
     * with a name N but no tooltip key gives name N and tooltip N, and a null bundle gives the
     * type string for both.
     */
    ProsthesisTypeContainerParams makeContainerParams(String type) {
        ResourceBundle bundle = getResourceAccess().getResbundle();
        String type_name = type;
        String type_tooltip = type;
        if (bundle != null) {
            try {
                type_name = bundle.getString(PROSTHESIS_TYPE_NAME_I18N_KEY);
                // The tooltip defaults to the localized name and is replaced below only when the
                // tooltip key exists.
                type_tooltip = type_name;
            } catch (MissingResourceException e) {
            }

            try {
                type_tooltip = bundle.getString(PROSTHESIS_TYPE_TOOLTIP_I18N_KEY);
            } catch (MissingResourceException e) {
            }
        }
        ProsthesisTypeContainerParams params =
                new UniversalProsthesisTypeContainerParams(type, type_name, type_tooltip);
        return params;
    }
}
