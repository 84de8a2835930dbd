/*
 * Abstract total-shoulder prosthesis made of two components, stem 203 and head 204, which both
 * belong to the "Humeral" assembly. It creates the selection panel and the template for that
 * assembly. It also limits head angle and head offset to the ranges stored in a head record's
 * spec. A null head record gives no rotation and a zero angle or offset.
 */
package com.dranora.ortho.joint.shoulder.total;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public abstract class ShoulderTotProsthesis extends Prosthesis
{
    public ShoulderTotProsthesis (Manufacturer manufacturer, Product product)
    {
        // COMPONENTS is static, so it is already initialised when this superclass call receives
        // it.
        super (manufacturer, product, COMPONENTS);
    }
    
    public ShoulderTotProsthesis ()
    {
    }
    
    public boolean isAlignableByWizard ()
    {
        // Wizard alignment is offered only when the product's template database species is HUMAN.
        return (getProduct().getTemplateDB().getSpecies() == Species.HUMAN);
    }
     
    //
    // Implementation of Prosthesis abstract methods
    //
    
    public ProsthesisPanel makeProsthesisPanel (TemplatingView view, boolean enableLists)
    {
        return (new ShoulderTotProsthesisPanel (this, view, enableLists));
    }
    
    public ProsthesisType getProsthesisType ()
    {
        return (ProsthesisType.HUMERAL_STEM);
    }
    
    /**
     * Returns false for a null record or when both offset angles are near zero, and true when
     * either one is not. For example, min 0 and max 15 gives true.
     */
    public boolean headIsRotatable (ShoulderTotDBRecord headRecord)
    {
        boolean allowsHeadAngulation = false;
        if (headRecord != null) {
            double minOffset = ((ShoulderTotProsthesisSpec)(headRecord.getProsthesisSpec())).getMinOffsetAngle();
            double maxOffset = ((ShoulderTotProsthesisSpec)(headRecord.getProsthesisSpec())).getMaxOffsetAngle();
            if ((Geometry.closeToZero (minOffset) == true) && (Geometry.closeToZero(maxOffset) == true)) {
                allowsHeadAngulation = false;
            } else {
                allowsHeadAngulation = true;
            }
        }
        return (allowsHeadAngulation);
    }
    
    /**
     * Clamps angle to the range from min to max offset angle. For example, with min -10 and max
     * 20, an angle of 25 gives 20 and -12 gives -10.
     */
    public double getConstrainedHeadAngle (double angle, ShoulderTotDBRecord headRecord)
    {
        if (headRecord == null) return (0.0);
            
        double minOffset = ((ShoulderTotProsthesisSpec)(headRecord.getProsthesisSpec())).getMinOffsetAngle();
        double maxOffset = ((ShoulderTotProsthesisSpec)(headRecord.getProsthesisSpec())).getMaxOffsetAngle();
        if (angle < minOffset) {
            angle = minOffset;
        } else if (angle > maxOffset) {
            angle = maxOffset;
        }
        return (angle);
    }
    
    public double getConstrainedHeadOffset (double offsetMM, ShoulderTotDBRecord headRecord)
    {
        if (headRecord == null) return (0.0);
        
        // The range is centred on zero. For example, a range of 10 allows -5 to 5, so 7 mm becomes
        // 5 and -8 mm becomes -5.
        double halfOffset = ((ShoulderTotProsthesisSpec)(headRecord.getProsthesisSpec())).getOffsetRange() / 2.0f;
        if (offsetMM < -halfOffset) {
            offsetMM = -halfOffset;
        } else if (offsetMM > halfOffset) {
            offsetMM = halfOffset;
        }
        return (offsetMM);
    }
    
    public boolean isPlanningAppropriate ()
    {
        return (false);
    }    
    
    public boolean simpleTemplateWarningRequired ()
    {
        return (true);
    }
        
    //
    // IComponentType abstract methods
    //
    
    public final String getAssemblyNameForComponent (int componentID)
    {
        // Both components share one assembly name; an unknown ID gives null.
        switch (componentID) { 
        case 203:
        case 204:
            return ("Humeral");
        default:
            return (null);
        }
    }
    
    protected ProsthesisTemplate makeTemplate (TemplatingView view, String assemblyName)
    {
        // Only "Humeral" is supported, and assemblyName must be non-null because equals is called
        // on it.
        if (assemblyName.equals("Humeral") == true) {
            return (new ShoulderTotTemplate (view, this));
        } else {
            throw (new IllegalArgumentException ("ShoulderTotProsthesis.makeNewTemplate() got unknown assembly name <" +
                                                 assemblyName + ">"));
        }
    }
    
     public int[] getAvailableFields ()
    {
        // Delegates to the spec class's static field list, so panel and spec expose the same
        // fields.
        return (ShoulderTotProsthesisSpec.getAvailableFields());
    }
         
    //
    // Class data
    //
    
    // Component 203 is the humeral stem, 204 the humeral head.
    private static final ProsthesisComponent[] COMPONENTS = { new ProsthesisComponent ("Humeral", "HumeralStem", 203, true),
                                                              new ProsthesisComponent ("Humeral", "ShoulderHead", 204, false) };
}
