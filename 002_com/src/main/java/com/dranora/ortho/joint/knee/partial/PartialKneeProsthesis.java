package com.dranora.ortho.joint.knee.partial;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.manufacturer.KneeProsthesis;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisComponent;

/**
 *  This File is about the abstract Knee implant. Since ALL knee implants are created by a manufacturer, this
 * is a subclass of <code>KneeProsthesis</code>.
 * <P>
 *  All instances of this class must belong to a <code>Manufacturer</code> subclass and a <code>Product</code> subclass.
 * Without a manufacturer and a product, this prosthesis has no spec, no  <code>ProsthesisPanel </code> for input
 * from the surgeon, and no graphics of the knee prosthesis. Manufacturer and product are both runtime assignments,
 * not compile time. That is, we don't know who is going to make ANY parameter (field, etc.) in this class until
 * we run the system and find out what manufacturers and products exist at that customer site.
 */
public abstract class PartialKneeProsthesis extends KneeProsthesis
{


    // Constants:

  /**
      * Display name for this prosthesis type.
    */
    protected static final String PROSTHESIS_NAME  = "Unicompartmental knee";


    // Constructor:

    /**
     * Constructor that associates this Prosthesis with the specified manufacturer and product.
     * @param manufacturer The Manufacturer that makes this Prosthesis.
     * @param product The Product containing this prosthesis. The product has a name and it may have parameters.
     * Since a prosthesis may belong to multiple products, a new Prosthesis is created for each Product class it
     * belongs to. So the Product will have a non-null prostheses list, which contains this prosthesis.
     * @param components The components of this prosthesis.
     */
    public PartialKneeProsthesis ( Manufacturer manufacturer, Product product, ProsthesisComponent components[] )
	    {
        // Manufacturer, product and components are passed to the superclass unchanged. This class
        // adds nothing but its name and type.
        super(manufacturer, product, components);
    }

    /**
     * WARNING: Do NOT use this constructor, it exists ONLY for class instantiation.
     */
    public PartialKneeProsthesis(  )
    {
        // Used only to instantiate the class. No manufacturer or product is set, so such an
        // instance has no spec, panel or graphics of its own.
        super();
    }

	/**
	 * Returns the shared constant, so every partial knee subclass shows the same display name
	 * unless it overrides this.
	 */
	public String getProsthesisName( ) { return PROSTHESIS_NAME; }

    /**
     * @return See the superclass. The type for this prosthesis (excluding manufacturer and product).
     */
    public ProsthesisType getProsthesisType( ) { return ProsthesisType.PARTIAL_KNEE; }

}
