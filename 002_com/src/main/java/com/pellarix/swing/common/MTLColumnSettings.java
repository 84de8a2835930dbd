package com.pellarix.swing.common;

import java.util.Comparator;

/**
 * Settings for a table column.
 */
public class MTLColumnSettings {

	/**
	 * Orders settings by ascending model index.
	 */
	public static class ModelIndexComparator implements Comparator<MTLColumnSettings> {
		@Override
		public int compare(MTLColumnSettings o1, MTLColumnSettings o2) {
			return o1.getModelIndex() - o2.getModelIndex();
		}
	}

	/**
	 * Orders settings by ascending view index.
	 */
	public static class ViewIndexComparator implements Comparator<MTLColumnSettings> {
		@Override
		public int compare(MTLColumnSettings o1, MTLColumnSettings o2) {
			return o1.getViewIndex() - o2.getViewIndex();
		}
	}

	/**
	 * -1 means unset for the two indexes and hidden for the width.
	 */
	private int mModelIndex = -1;
	private int mViewIndex = -1;
	private int mWidth = -1;

	/**
	 * Creates a new instance of Column Settings.
	 * To set a column as hidden set the width to -1.
	 * @param modelIndex model index of this column.
	 * @param viewIndex view index of this column.
	 * @param width column width. -1 for hidden columns.
	 */
	public MTLColumnSettings(int modelIndex, int viewIndex, int width) {
		this.mModelIndex = modelIndex;
		this.mViewIndex = viewIndex;
		this.mWidth = width;
	}

	/**
	 * Only a width of exactly -1 hides a column; a width of 0 or any other negative value still
	 * counts as visible.
	 */
	public boolean isVisible() {
		return mWidth != -1;
	}

	/**
	 * The width in a table view.
	 * @return
	 */
	public int getWidth() {
		return mWidth;
	}

	/**
	 * The index in the table view.
	 * @return
	 */
	public int getViewIndex() {
		return mViewIndex;
	}

	/**
	 * The index in the model object.
	 * @return
	 */
	public int getModelIndex() {
		return mModelIndex;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MTLColumnSettings");
		builder.append("\t[");
		builder.append("ViewIndex: ");
		builder.append(getViewIndex());
		builder.append("\t");
		builder.append("ModelIndex: ");
		builder.append(getModelIndex());
		builder.append("\t");
		builder.append("Width: ");
		builder.append(getWidth());
		builder.append("]");

		return builder.toString();
	}

}
