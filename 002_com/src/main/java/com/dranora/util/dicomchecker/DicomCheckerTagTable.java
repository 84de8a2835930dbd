/*
 * Shows two DICOM checker files side by side as table rows, each with a flag saying whether the
 * two values match. setDicomCheckerFiles clears the table and replaces a missing file with
 * DicomCheckerFile.BLANK. Unless both files are blank, it then adds rows for file name and
 * library, one row for each tag of either file, and a final row holding both thumbnails.
 * TagCheckerEntry answers the shared columns and each row type answers its own value columns,
 * while MyColumnRenderer draws component values as images and other values as text. Rows start
 * sorted by tag code.
 */
package com.dranora.util.dicomchecker;

import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultBoolean;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.pellarix.swing.table.swing.MTLTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("unchecked,rawtypes")
public class DicomCheckerTagTable extends MTLTableSystem {
	/**
	 * Column indices used by setColumnDetails and by the entries' getValueAtColumn switches; the
	 * two must stay in step.
	 */
	private static final int    RESULT                 = 0;
	private static final int    TAG_NAME               = 1;
	private static final int    TAG_CODE               = 2;
	private static final int    FILE1                  = 3;
	private static final int    FILE2               = 4;

	
	public DicomCheckerTagTable() {
		super(4);
		setColumnDetails(RESULT, "Compare", 	50, 50, 50, true, new MTLColumnRendererDefaultBoolean());
		setColumnDetails(TAG_NAME, "Tag Name", 	100, 300, 100, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(TAG_CODE, "Tag ID", 		100, 100, 100, true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(FILE1, "File ONE", 		-1, -1, -1, true, new MyColumnRenderer());
		setColumnDetails(FILE2, "File TWO", 		-1, -1, -1, true, new MyColumnRenderer());
		toggleSortOrder(TAG_CODE);
	}

	/**
	 * Each pass halves the saturation and moves the brightness halfway to 1: saturation 0.8 and
	 * brightness 0.5 with multiplier 2 give 0.4 and 0.75, then 0.2 and 0.875. A multiplier of zero
	 * or less returns the colour unchanged.
	 */
	public static Color paler(Color c, int multiplier) {
		Color returnColor = c;
		for (int i = 0; i < multiplier; i++) {
			float[] comp = Color.RGBtoHSB(returnColor.getRed(), returnColor.getGreen(), returnColor.getBlue(), null);
			comp[1] = comp[1] / 2;
			comp[2] = (comp[2] + 1) / 2;
			returnColor = new Color(Color.HSBtoRGB(comp[0], comp[1], comp[2]));
		}
		return returnColor;
	}

	public void setDicomCheckerFiles(DicomCheckerFile checkFile1, DicomCheckerFile checkFile2) {
		clear();
		if (checkFile1 == null) {
			checkFile1 = DicomCheckerFile.BLANK;
		}
		if (checkFile2 == null) {
			checkFile2 = DicomCheckerFile.BLANK;
		}
		if (checkFile1 != DicomCheckerFile.BLANK || checkFile2 != DicomCheckerFile.BLANK) {
			addTableEntry(new StringCheckerEntry("Filename", checkFile1.getFileName(), checkFile2.getFileName()));
			addTableEntry(new StringCheckerEntry("Dicom Library", checkFile1.getLibraryType().toString(), checkFile2.getLibraryType().toString()));
			Set<DicomCheckerFile.Tag> tagSet = checkFile1.getTags();
			// Tags of both files are merged into one set, so a tag present in only one file still
			// gets a row, and both files are asked for its value.
			tagSet.addAll(checkFile2.getTags());
			for (Iterator<DicomCheckerFile.Tag> iterator = tagSet.iterator(); iterator.hasNext();) {
				DicomCheckerFile.Tag tag = iterator.next();
				String value1 = checkFile1.getValue(tag);
				String value2 = checkFile2.getValue(tag);
				addTableEntry(new StringCheckerEntry(tag, value1, value2));
			}
			// Thumbnails are requested from both files here, so they are built while the table is
			// being filled.
			addTableEntry(new ImageCheckerEntry("Image", checkFile1.getThumbnail(), checkFile2.getThumbnail()));
		}
	}

	/**
	 * Base row holding a display name and a tag code; it answers the compare, name and code
	 * columns, and the value columns fall to the subclasses.
	 */
	public static abstract class TagCheckerEntry implements MTLTableRowEntry {
		private String 		mName;
		private String 		mTag;
		
		public TagCheckerEntry(String name, String tag) {
			mName = name;
			mTag = tag;
		}
		
		@Override
		public boolean isColumnEditable(int column) {
			return false;
		}

		@Override
		public void setValueAtColumn(int columnIndex, Object object) {
			// Paired with isColumnEditable answering false for every column.
			throw new IllegalArgumentException("This entry can not be updated via the table.");
		}

		@Override
		public Object getValueAtColumn(int columnIndex) {
			Object data = null;
			switch (columnIndex) {
				case RESULT: data = getCompared(); break;
				case TAG_NAME: data = mName; break;
				case TAG_CODE: data = mTag; break;
			}
			return data;
		}

		protected abstract Boolean getCompared();

		@Override
		public boolean equalsEntry(MTLTableRowEntry entry) {
			if (entry instanceof TagCheckerEntry) {
				// Rows count as the same entry when their tag codes match, whatever their names;
				// the fixed rows all share the placeholder code "[0x0000][0x0000]".
				return mTag.equals(((TagCheckerEntry) entry).mTag); 
			} else {
				return false;
			}
		}
	}

	public static class StringCheckerEntry extends TagCheckerEntry {
		private String 		mValue1;
		private String 		mValue2;
		
		public StringCheckerEntry(DicomCheckerFile.Tag tag, String value1, String value2) {
			this(tag.getName(), tag.getValue(), value1, value2);
		}
		
		public StringCheckerEntry(String name, String value1, String value2) {
			// Rows that are not DICOM tags get a placeholder code of all zeros.
			this(name,"[0x0000][0x0000]", value1, value2);
		}

		public StringCheckerEntry(String name, String tag, String value1, String value2) {
			super(name, tag);
			mValue1 = value1;
			mValue2 = value2;
		}
		
		@Override
		public Object getValueAtColumn(int columnIndex) {
			Object data = null;
			switch (columnIndex) {
				case FILE1: data = mValue1; break;
				case FILE2: data = mValue2; break;
				default : data = super.getValueAtColumn(columnIndex);
			}
			return data;
		}

		@Override
		protected Boolean getCompared() {
			// Whitespace at either end is ignored when comparing. A null value on either side
			// always compares as false.
			return (mValue1 != null && mValue2 != null) ? mValue1.trim().equals(mValue2.trim()) : Boolean.FALSE;
		}
	}

	public static class ImageCheckerEntry extends TagCheckerEntry {
		private JComponent 		mComponent1;
		private JComponent 		mComponent2;
		
		public ImageCheckerEntry(String name, JComponent imageComponent1, JComponent imageComponent2) {
			super(name,"[0x0000][0x0000]");
			mComponent1 = imageComponent1;
			mComponent2 = imageComponent2;
		}
		
		@Override
		public Object getValueAtColumn(int columnIndex) {
			Object data = null;
			switch (columnIndex) {
				case FILE1: data = mComponent1; break;
				case FILE2: data = mComponent2; break;
				default : data = super.getValueAtColumn(columnIndex);
			}
			return data;
		}

		@Override
		protected Boolean getCompared() {
			if (mComponent1 != null && mComponent2 != null) {
				// Images compare by the text of each component's toString, not by pixels; null on
				// either side gives false.
				return mComponent1.toString().equals(mComponent2.toString());
			} else {
				return Boolean.FALSE;
			}
		}
	}


	/**
	 * Wraps component values in a fixed 100x100 panel. Any other value is rendered as a string.
	 */
	public static class MyColumnRenderer extends MTLColumnRendererDefaultString {
	    public MyColumnRenderer() {
	        super(MTLColumnFilterString.StringFilterType.CONTAINS);
	    }
	    
	    @Override
	    public JComponent getCellRendererComponent(MTLRenderParent parent, Object value, boolean isSelected, boolean hasFocus, int row, int column, int width, int height) {
	        if (value instanceof JComponent) {
	            // A new panel is made on every render call to give the component a fixed 100 by
	            // 100 cell.
	            JPanel panel = new JPanel();
	            panel.setLayout(new BorderLayout());
	            panel.add((JComponent) value, BorderLayout.CENTER);
				Dimension dimension = new Dimension(100, 100);
				panel.setPreferredSize(dimension);
				panel.setMinimumSize(dimension);
				panel.setMaximumSize(dimension);
	        	return panel;
	        } else {
	        	return super.getCellRendererComponent(parent, value, isSelected, hasFocus, row, column, width, height);
	        }
	    }
	}
}
