package com.pellarix.swing.tree.swing;

import com.pellarix.swing.common.swing.MTLColumnExt;

/**
 * @brief A tree table column with a sort direction.
 *
 */
public class MTLTreeTableColumnExt extends MTLColumnExt {
	private boolean mAscending = true;
	
	public MTLTreeTableColumnExt() {
		super(-1);
	}

	/**
	 * @brief Change the width by @a add pixels if the result lies strictly
	 * between the minimum and maximum width.
	 * @param add the number of pixels to add
	 */
	public void updateWidth(int add) {
		int oldWidth = getWidth();
		int newWidth = oldWidth + add;
			
		// The bounds are strict: a result equal to the minimum or maximum is rejected, and
		// out-of-range changes are dropped, not clamped. With min 15 and width 20, adding -5 keeps
		// 20.
		if (newWidth > getMinWidth() &&
			newWidth < getMaxWidth()) {
			setWidth(newWidth);
		}
	}
	
	/**
	 * @brief Set the ascending order of this column
	 * @param ascending
	 */
	public void setAscending(boolean ascending) {
		mAscending = ascending;
	}
	
	/**
	 * @return true if in ascending order or false if in descending order.
	 */
	public boolean isAscending() {
		return mAscending;
	}
}
