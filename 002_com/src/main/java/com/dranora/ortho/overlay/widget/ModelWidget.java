/*
 * Declares a Widget that also exposes an OVModel through getModel.
 */
package com.dranora.ortho.overlay.widget;

import com.dranora.ovmodel.OVModel;

public interface ModelWidget extends Widget {
    OVModel getModel();
}
