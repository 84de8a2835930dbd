/*
 * Declares one method through which an implementer exposes a ResourceBundle.
 */
package com.dranora.ortho.env.lang;

import java.util.ResourceBundle;

public interface ResourceBundleAccess {
    public ResourceBundle getResbundle();
}
