/*
 * Models an acetabular hip shell prosthesis made of a shell and a liner component, and builds its
 * parameter panel and its on-image template. `makeTemplate` accepts only the "Acetabular"
 * assembly, which is the one assembly name that `getAssemblyNameForComponent` returns.
 * `getWarningMessage` first checks a stem-compliance condition. That condition is worked out once
 * from the procedure's template selections and cached on the instance.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.TemplateSelections;

import java.util.Collection;

public abstract class HipShellProsthesis extends HipJointProsthesis {

    /**
     * Passed to the superclass by the two-argument constructor; the IDs 2 and 6 here are the only
     * ones that `getAssemblyNameForComponent` maps to an assembly.
     */
    private static final ProsthesisComponent[] COMPONENTS = new ProsthesisComponent[] {
        new ProsthesisComponent("Acetabular", "Shell", 2, true),
        new ProsthesisComponent("Acetabular", "Liner", 6, false) };

    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

    /**
     * Null means not yet computed. After the first call the cached value is reused for the life of
     * the instance, so later changes to the template selections are not seen. Being transient, it
     * is not serialized and is recomputed after deserialization.
     */
    private transient Boolean mNeedsStemComplianceWarning = null;

    public HipShellProsthesis(Manufacturer manufacturer, Product product) {
        super(manufacturer, product, COMPONENTS);
    }

    public HipShellProsthesis() {
        super();
    }

    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists) {
        // Delegates with a null instruction override.
        return makeProsthesisPanel(view, enableLists, null);
    }

    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists,
                                               String instructionOverride) {
        return new HipShellProsthesisPanel(this, view, enableLists, instructionOverride);
    }

    public ProsthesisType getProsthesisType() {
        return ProsthesisType.HIP_SHELL;
    }

    /**
     * When the stem-compliance check holds, its message replaces the superclass warning rather
     * than being combined with it.
     */
    public String getWarningMessage(ProsthesisSpec ps) {
        if (needsStemComplianceWarning()) {
            return mResBundle.getString("check_stem_compliance_with_cup");
        }
        return super.getWarningMessage(ps);
    }

    protected boolean needsStemComplianceWarning() {
        if (mNeedsStemComplianceWarning == null) {
            // Requires procedure data with template selections to be present; a null at either
            // step throws NullPointerException.
            TemplateSelections selections = getProcedureData().getTemplateSelections();
            Collection<String> optionsAvailable =
                selections.getAvailableOptions(this, null, 2001);
            // The warning is needed exactly when no options come back for this prosthesis.
            mNeedsStemComplianceWarning = optionsAvailable.isEmpty();
        }
        return mNeedsStemComplianceWarning;
    }

    public final String getAssemblyNameForComponent(int compID) {
        switch (compID) {
            case 2:
            case 6:
                // Shell and liner both belong to the acetabular assembly.
                return "Acetabular";
        }
        // Any component ID other than 2 or 6 has no assembly.
        return null;
    }

    public int[] getAvailableFields() {
        return HipProsthesisSpec.getAvailableShellFields();
    }

    protected ProsthesisTemplate makeTemplate(final TemplatingView view, String assemblyName) {
        // A null assembly name throws NullPointerException here; any name other than "Acetabular"
        // throws IllegalArgumentException.
        if (assemblyName.equals("Acetabular")) {
            return new HipShellTemplate(view, this);
        }
        throw new IllegalArgumentException("HipShellProsthesis.makeNewTemplate() got unknown assembly name " +
                "<" + assemblyName + ">");
    }
}
