/*
 * Supplies an image icon; the URL loader implementation may return null.
 */
package com.dranora.resources;

import javax.swing.ImageIcon;

public interface OVIconHolder {
	ImageIcon getIcon();
}
