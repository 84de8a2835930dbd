/*
 * A SwingX table column whose sort comparator is always wrapped in a TableComparator, which
 * unwraps MTLColumnEntry values and lower-cases strings before comparing. The column also links
 * one column renderer to the cell renderer, an optional cell editor and the filter list. The
 * constructor installs the wrapper, and each setComparator call replaces it, null included.
 * setColumnRenderer stores the renderer that getFilters and resetFilters later delegate to, so
 * those two calls do nothing useful until it has been called.
 */
package com.pellarix.swing.common.swing;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.editors.MTLColumnEditor;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.renderers.MTLColumnRenderer;
import com.pellarix.swing.table.editors.MTLDefaultTableCellEditor;
import com.pellarix.swing.table.renderers.MTLTableCellRenderer;

import java.util.Comparator;

import org.jdesktop.swingx.table.TableColumnExt;

/**
 * 
 * @see org.jdesktop.swingx.table.TableColumnExt
 */

public class MTLColumnExt extends TableColumnExt {

	private MTLColumnRenderer mColumnRenderer;

	public MTLColumnExt(int modelIndex) {
		super(modelIndex);
		super.setComparator(new TableComparator());
	}

	@Override
	public void setComparator(Comparator comparator) {

		if (comparator != null) {
			super.setComparator(new TableComparator(comparator));
		} else {
			super.setComparator(new TableComparator());
		}
	}

	public void setColumnRenderer(MTLColumnRenderer columnRenderer) {
		mColumnRenderer = columnRenderer;

		setCellRenderer(new MTLTableCellRenderer(columnRenderer));

		// A renderer that also implements MTLColumnEditor becomes the cell editor as well;
		// otherwise the current editor is left in place.
		if (columnRenderer instanceof MTLColumnEditor) {
			setCellEditor(new MTLDefaultTableCellEditor((MTLColumnEditor) columnRenderer));
		}
	}

	public MTLColumnRenderer getColumnRenderer() {
		return mColumnRenderer;
	}

	public MTLColumnFilter[] getFilters() {

		if (mColumnRenderer != null) {
			return mColumnRenderer.getFilters();
		}

		// With no renderer set, an empty array is returned instead of null.
		return new MTLColumnFilter[0];
	}

	public void resetFilters() {

		if (mColumnRenderer != null) {
			mColumnRenderer.resetFilters();
		}
	}

	private static class TableComparator implements Comparator {

		private Comparator mComparator;

		public TableComparator() {
		}

		public TableComparator(Comparator comparator) {
			mComparator = comparator;
		}

		@Override
		public int compare(Object o1, Object o2) {
			int compare = 0;

			if (o1 instanceof MTLColumnEntry) {
				o1 = ((MTLColumnEntry) o1).getCompareObject();
			}

			if (o2 instanceof MTLColumnEntry) {
				o2 = ((MTLColumnEntry) o2).getCompareObject();
			}

			if (o1 instanceof String) {
				o1 = ((String) o1).toLowerCase();
			}

			if (o2 instanceof String) {
				o2 = ((String) o2).toLowerCase();
			}

			if (mComparator != null) {
				compare = mComparator.compare(o1, o2);
			} else if (o1 instanceof Comparable && o2 instanceof Comparable) {
				compare = ((Comparable) o1).compareTo((Comparable) o2);
			} else if (o1 != null && o2 != null) {
				compare = o1.toString().compareTo(o2.toString());
			}

			return compare;
		}
	}
}
