package com.dranora.ortho.manufacturer.generic.shell;

import com.dranora.ortho.manufacturer.HipShellTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Class Description:   This is the template class to display and build an bone implant template on
 *                      a screen.  Generally the template will transparently illustrate the shape of
 *                      the implant and a template is created for each intersecting X-ray
 *                      projection view.
 *
 */
public class GenericShellTemplate extends HipShellTemplate {

/*============================= Constructors =====================================================*/
    /**
     * Class constructor.
     * @param view the templating view this template is shown in.
     * @param prosthesis the implant associated with this template.
     */
    public GenericShellTemplate(TemplatingView view, Prosthesis prosthesis) {
        // The view and prosthesis are passed unchanged to the base shell template.
        super(view, prosthesis);

    }

    /**
     * Class constructor - default
     */
    public GenericShellTemplate() {
    }
/*============================= Host-Methods =====================================================*/
    /**
    * Service to update the templated leg length measurements.
    */
    protected void updateTemplatedLegLengthMeasurements() {

      // no projection specific measurements for the generic shell
      if (getView().getCurrentXrayProjection() == 1) {

      }

      // The base class measurements are updated for every projection.
      super.updateTemplatedLegLengthMeasurements();
    }
}
