/*
 * Operations a column renderer or editor can call back on its hosting component.
 */
package com.pellarix.swing.common;

import java.util.Collection;

public interface MTLRenderParent<T> {

	void filter();

	void transferFocus();

	void repaint();

	Collection<T> getValues(int columnIndex);

	void removeEditor();

}
