package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.series.TemplatingView;

/**
 * Humeral head prosthesis with one component, ID 200, in the "Humeral" assembly.
 */
public abstract class HumeralHeadProsthesis extends Prosthesis
{
    /**
     * The ID 200 and the assembly "Humeral" must match getAssemblyNameForComponent and
     * makeTemplate.
     */
    private static final ProsthesisComponent[] COMPONENTS =
    {
            new ProsthesisComponent("Humeral", "HumeralHead", 200, true)
    };

    /**
     * @param manufacturer the manufacturer associated with this prosthesis (kept separate in case of non-standard manufacturers)
     * @param product      the product that describes this prosthesis
     */
    public HumeralHeadProsthesis(Manufacturer manufacturer, Product product)
    {
        super(manufacturer, product, COMPONENTS);
    }

    public HumeralHeadProsthesis()
    {
        super();
    }

    @Override
    public ProsthesisPanel makeProsthesisPanel(final TemplatingView view, final boolean enableLists)
    {
        return new HumeralHeadProsthesisPanel(this, view, enableLists);
    }

    @Override
    public ProsthesisType getProsthesisType()
    {
        return ProsthesisType.HUMERAL_HEAD;
    }

    /**
     * Get the name of the assembly that contains the component identified by this type.
     *
     * @param componentID the unique identifier for the type of prosthesis component
     * @return the assembly name, or null if the component is unknown
     */
    @Override
    public final String getAssemblyNameForComponent(int componentID)
    {
        // Returns null for any ID other than 200.
        String assemblyName = null;

        switch (componentID)
        {
            case 200:
            {
                assemblyName = "Humeral";
            }
        }
        return assemblyName;
    }

    @Override
    protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName)
    {
        // Any other name throws IllegalArgumentException, and a null name fails on the equals
        // call.
        if (assemblyName.equals("Humeral"))
        {
            return new HumeralHeadTemplate(view, this);
        }
        else
        {
            throw new IllegalArgumentException("HumeralHeadProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName + ">");
        }
    }

    /**
     * @return The fields that will be used to populate the Specification Panel.  Only these fields in
     * the specification database record will be shown.
     */
    @Override
    public int[] getAvailableFields()
    {
        return ShoulderProsthesisSpec.getAvailableFields();
    }

    /**
     * Only templates for the human species can be aligned by the wizard.
     */
    @Override
    public boolean isAlignableByWizard()
    {
        return getProduct().getTemplateDB().getSpecies() == Species.HUMAN;
    }
}
