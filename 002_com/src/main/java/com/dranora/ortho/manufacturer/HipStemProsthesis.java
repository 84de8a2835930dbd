package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;

/**
 * A hip canal/stem prosthesis specification.
 */

public abstract class HipStemProsthesis extends HipJointProsthesis {

    /**
     * Stem (1), head (101) and plug (102), all in the "Femoral" assembly. Subclasses can pass
     * their own list through the three-argument constructor.
     */
    private static final ProsthesisComponent[] COMPONENTS = new ProsthesisComponent[] {
        new ProsthesisComponent("Femoral", "Stem", 1, true),
        new ProsthesisComponent("Femoral", "Head", 101, false),
        new ProsthesisComponent("Femoral", "FemoralPlug", 102, false) };

    /**
     * Transient, so it is false after deserialization until it is set again. It is read only in
     * makeTemplate, so it has to be set before any template is made.
     */
    private transient boolean mIndependentPlug;

    public HipStemProsthesis(Manufacturer manufacturer, Product product) {
        super(manufacturer, product, COMPONENTS);
    }

    public HipStemProsthesis(Manufacturer manufacturer, Product product,
        ProsthesisComponent[] components) {

        super(manufacturer, product, components);
    }

    public HipStemProsthesis() {
        super();
    }

    /**
     * Gets the UI to display for this prosthesis.
     * @param view The TemplatingView.
     * @param enableLists Whether the panel's option lists are enabled.
     * @return The prosthesis panel, which is a user interface component.
     */
    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists) {
        return makeProsthesisPanel(view, enableLists, null);
    }

    /**
     * Gets the UI to display for this prosthesis.
     * @param view The TemplatingView.
     * @param enableLists Whether the panel's option lists are enabled.
     * @param instructionOverride A custom string for the prosthesis panel, or null.
     * @return The prosthesis panel, which is a user interface component.
     */
    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists,
                                               String instructionOverride) {
        return new HipStemProsthesisPanel(this, view, enableLists, instructionOverride);
    }

    /**
     * Sets the independent stem plug flag.
     *
     * @param independent <code>true</code> if the plug of this stem is
     * independent of the stem itself, <code>false</code> otherwise.
     */
    public void setIndependentPlug(boolean independent) {
        mIndependentPlug = independent;
    }

    /**
     * The prosthesis type is hip stem.
     */
    public ProsthesisType getProsthesisType() {
        return ProsthesisType.HIP_STEM;
    }

    /**
     * IDs 100 and 103 also map to "Femoral" though they are not in the default list. Any other ID
     * gives null.
     */
    public final String getAssemblyNameForComponent(int family) {
        switch (family) {
            case 1:
            case 100:
            case 101:
            case 102:
            case 103:
                // Implant group consists of femoral components.
                return "Femoral";
        }
        return null;
    }

    public int[] getAvailableFields() {
        return HipProsthesisSpec.getAvailableStemFields();
    }

    /**
     * An independent plug gets a template whose plug can be dragged along the stem; otherwise the
     * plain stem template is used. Any name other than "Femoral" throws.
     */
    protected ProsthesisTemplate makeTemplate(final TemplatingView view, String assemblyName) {
        if (assemblyName.equals("Femoral")) {
            if (mIndependentPlug) {
                DebugUtils.println("HipStemProsthesis.makeTemplate() creating HipStemMoveablePlugTemplate");
                return new HipStemMoveablePlugTemplate(view, this);
            }
            else {
                DebugUtils.println("HipStemProsthesis.makeTemplate() creating HipStemTemplate");
                return new HipStemTemplate(view, this);
            }
        }
        throw new IllegalArgumentException("HipStemProsthesis.makeNewTemplate() got unknown assembly name " +
                                           "<" + assemblyName + ">");
    }
}
