/*
 * Defines a femoral hip-stem prosthesis for the generic stem product, built from a stem, a head
 * and a stem extension. It plugs the generic spec, panel and femoral template into the superclass
 * factory methods.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.ortho.manufacturer.HipStemProsthesis;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.series.TemplatingView;

public class GenericStemProsthesis extends HipStemProsthesis {

  /**
   * Each entry holds a group, a component name, the component ID used by the template library (1
   * stem, 101 head, 103 extension), and a flag that is true only for the stem.
   */
  private static final ProsthesisComponent[] COMPONENTS = {
          new ProsthesisComponent("Femoral", "Stem",
                  1, true),
          new ProsthesisComponent("Femoral", "Head",
                  101, false),
          new ProsthesisComponent("Femoral", "StemExtension",
                  103, false)
  };

  public GenericStemProsthesis(final Manufacturer inManufacturer,
                               final GenericStemProduct inProduct) {
    super(inManufacturer, inProduct, COMPONENTS);
  }

  public GenericStemProsthesis()  {
    super();
  }


  /**
   * Builds a new prosthesis from the same manufacturer and product instead of copying this
   * object's other state; the cast requires the product to be a GenericStemProduct.
   */
  public Prosthesis getCopy() {
    return new GenericStemProsthesis(getManufacturer(),
            (GenericStemProduct) getProduct());
  }

  public ProsthesisPanel makeProsthesisPanel(final TemplatingView inView,
                                             final boolean inCreateNeckAngleSlider) {
    // The null argument passes no break preference to the panel.
    return new GenericStemProsthesisPanel(this, inView,
            inCreateNeckAngleSlider, null);
  }

  public ProsthesisSpec makeProsthesisSpec()  {
    return new GenericStemProsthesisSpec();
  }

  /**
   * Get the title for this Prosthesis when it appears on a report.
   */
  public String getReportTitle() {
    return "Generic Femoral Stem";
  }

  protected ProsthesisTemplate makeTemplate(final TemplatingView inView,
                                            final String inComponentName) {
    ProsthesisTemplate retval = null;

    // Only the "Femoral" group gets a generic template; a null name throws NullPointerException
    // here.
    if (inComponentName.equals("Femoral")) {
      retval = new GenericStemTemplate(inView, this);
    } else {
      retval = super.makeTemplate(inView, inComponentName);
    }

    return retval;
  }
}
