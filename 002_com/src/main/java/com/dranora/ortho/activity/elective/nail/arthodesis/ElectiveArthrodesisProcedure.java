/*
 * Shared parent for this package's arthrodesis procedures; it adds no behaviour and forwards key,
 * name, tooltip and both image resources unchanged.
 */
package com.dranora.ortho.activity.elective.nail.arthodesis;

import com.dranora.ortho.activity.elective.ElectiveTemplatingProcedure;

public abstract class ElectiveArthrodesisProcedure extends ElectiveTemplatingProcedure {

   protected ElectiveArthrodesisProcedure(String key, String name, String tooltipName, String leftImgResource,
                                          String rightImgResource) {
      super(key, name, tooltipName, leftImgResource, rightImgResource);
   }
}
