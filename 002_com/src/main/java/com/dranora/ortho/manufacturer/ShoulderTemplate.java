/*
 * A shoulder-specific joint template that passes its view, header and prosthesis straight to
 * JointTemplate.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.ortho.series.TemplatingView;

public abstract class ShoulderTemplate  extends JointTemplate{
    
  public ShoulderTemplate(TemplatingView tv, String header, Prosthesis prosthesis) {
    super(tv, header ,prosthesis);
  }

  public ShoulderTemplate() {
    super();
  }

}
