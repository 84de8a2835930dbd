package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

/**
 *  This File is about the abstract shoulder resurfacing implant. Since ALL such implants are created by a
 * manufacturer, this is a subclass of <code>Prosthesis</code>.
 * <P>
 *  All instances of this class must belong to a <code>Manufacturer</code> subclass and a <code>Product</code> subclass.
 * Without a manufacturer and a product, this prosthesis has no spec, no  <code>ProsthesisPanel </code> for input
 * from the surgeon, and no graphics of the prosthesis. Manufacturer and product are both runtime assignments,
 * not compile time. That is, we don't know who is going to make ANY parameter (field, etc.) in this class until
 * we run the system and find out what manufacturers and products exist at that customer site.
 */
public abstract class ShoulderRsfProsthesis extends Prosthesis
{

  // ---------------------------------
   // Constructors and initialization:
   // ---------------------------------

  private static final ProsthesisComponent[] COMPONENTS =
        {
            new ProsthesisComponent( "Humeral", "HumeralHead", 200, true ),
         };

    public ShoulderRsfProsthesis( Manufacturer manufacturer, Product product )
    {
        // Every instance shares the single humeral head component with ID 200, the only ID
        // ShoulderRsfDBRecord accepts.
        super( manufacturer, product, COMPONENTS );
    }

    /**
     * No manufacturer or product is set here.
     */
    public ShoulderRsfProsthesis()
    {
        super();
    }

    /**
    * @return See the superclass. The type for this prosthesis (excluding manufacturer and product).
    */
    public ProsthesisType getProsthesisType()
	    { return ProsthesisType.HUMERAL_HEAD; }

    /**
    * Maps the humeral head component to its assembly name; all other components have none.
    */
    public final String getAssemblyNameForComponent( int componentID )
    {
        // Only component 200 has an assembly name, so callers must handle null for any other ID.
        switch ( componentID )
        {
          case 200:  return "Humeral";
          default:
          return null;
        }
    }

    protected ProsthesisTemplate makeTemplate( TemplatingView owner, String assemblyName )
    {
        // Only "Humeral", the name given for component 200, is accepted. Any other name throws,
        // and a null name throws NullPointerException.
        if ( assemblyName.equals( "Humeral" ) )
            return new ShoulderRsfTemplate( owner, this );
        else
            throw new IllegalArgumentException( "ShoulderRsfProsthesis" + ".makeNewTemplate() got unknown assembly name <" + assemblyName + ">" );
    }

    public ProsthesisPanel makeProsthesisPanel( TemplatingView owner, boolean usePhysicalSlots)
    {
      return new ShoulderRsfProsthesisPanel( this, owner, usePhysicalSlots );
    }

    public int[] getAvailableFields()
    {
        // Delegates to the spec, so the prosthesis and spec report the same single field, 2400.
        return ShoulderRsfProsthesisSpec.getAvailableFields();
    }

}
