/*
 * Holds one form field: its labels, tooltip, numeric range, size, choice values, current value and
 * field type, and it can save itself to an object archive and restore from one. The type object
 * creates the Swing widget for the entry. Saving writes each property under its own tag. Restoring
 * is called once per tagged item and sets the matching field, so the order of items in the archive
 * does not matter except for the values list.
 */
package com.dranora.gui.customfields.data;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.customfields.types.CustomFieldType;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class CustomFieldEntry implements MTLArchivable {
    /**
     * Sentinel for mSize meaning the field has no size limit.
     */
    public static final int UNLIMITED_SIZE = -1;
    /**
     * Index inside the owning section. CustomFieldSection.addEntry treats 0 or less as append.
     */
    private int mPosition = 0;
    private String mLabel = null;           // the common label for this panel
    private String mPostLabel = null;           // post label for this field e.g. distance...
    private String mTooltip = null;           // the tooltiptext for the panel
    private int mRows = 1;                // number of rows for the field
    /**
     * Defaults give numeric fields a range of 0 to 100 until setMinValue and setMaxValue change
     * it.
     */
    private double mMinValue = 0;                // minimum value for numeric fields
    private double mMaxValue = 100;                // maximum value for numeric fields
    private int mSize = UNLIMITED_SIZE;        // size of this field, UNLIMITED_SIZE for no limit
    private List<String> mValues = new ArrayList<>();              // the list of values for this field
    private CustomFieldType mType = null;              // the field type of this entry
    private String mValue = null;              // the current value of this field


    // constructor for an entry of the given field type
    public CustomFieldEntry(CustomFieldType type) {
        mType = type;
        mValues = new ArrayList<>();
    }

    // constructor used by the archive restore
    public CustomFieldEntry() {
        // Starts as NOT_SET so that getType is non-null before the archived type tag is read.
        mType = CustomFieldType.NOT_SET;
        mValues = new ArrayList<>();
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setPostLabel(String postLabel) {
        mPostLabel = postLabel;
    }

    public void setTooltipText(String tooltip) {
        mTooltip = tooltip;
    }


    public void setRowCount(int rows) {
        mRows = rows;
    }

    public void setMinValue(double min) {
        mMinValue = min;
    }

    public void setMaxValue(double max) {
        mMaxValue = max;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public void addValue(String value) {
        mValues.add(value);
    }

    public int getPosition() {
        return mPosition;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPostLabel() {
        return mPostLabel;
    }

    public String getToolTipText() {
        return mTooltip;
    }


    public int getRowCount() {
        return mRows;
    }

    public double getMinValue() {
        return mMinValue;
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    public int getSize() {
        return mSize;
    }

    public String getValue() {
        return mValue;
    }

    public List getValues() {
        // Returns the live list, so changes by the caller change the entry's values.
        return mValues;
    }

    public CustomFieldType getType() {
        return mType;
    }

    public JComponent getPanelComponent() {
        // Delegates to the field type, passing this entry so the widget can read its settings.
        return getType().getPanelComponent(this);
    }

    // need the archive capabilities too
    public void saveObjectArchive(ObjectArchiveStream save)
            throws ClassNotFoundException, IOException {
        // Uses the same tag that CustomFieldSection.restoreObjectArchiveData matches to create a
        // new entry on restore.
        save.writeComplexObject(this, -301100);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // The type is stored as its archive string and turned back into a type by
        // CustomFieldType.getCustomFieldTypeOnRestore.
        save.writeSimpleObject(getType().getArchiveString(), -310000);
        save.writeInt(mPosition, -301102);
        save.writeSimpleObject(mLabel, -301103);
        save.writeSimpleObject(mPostLabel, -301104);
        save.writeSimpleObject(mTooltip, -301105);
        save.writeInt(mRows, -301106);
        save.writeDouble(mMinValue, -301107);
        save.writeDouble(mMaxValue, -301108);
        save.writeInt(mSize, -301109);
        save.writeSimpleObject(mValue, -301111);
        // Each list value is written as a separate item under one shared tag. Restore appends one
        // value per occurrence, which keeps the saved order.
        Iterator valuesIterator = getValues().iterator();
        while (valuesIterator.hasNext()) {
            String currentValue = (String) valuesIterator.next();
            save.writeSimpleObject(currentValue, -301110);

        }
    }

    public void restoreToAction(Object actionData) {
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws ClassNotFoundException, IOException, OptionalDataException {
        // Each call handles one tagged item from the stream. Unknown tags are skipped, so archives
        // that carry extra items still restore the known fields.
        switch (restore.getClassID()) {
            case -301110:
                String value = restore.readString();
                // Appends rather than replaces, so restoring into an entry that already has values
                // adds to them.
                mValues.add(value);
                break;
            case -301108:
                mMaxValue = restore.readDouble();
                break;
            case -301107:
                mMinValue = restore.readDouble();
                break;
            case -301102:
                mPosition = restore.readInt();
                break;
            case -301106:
                mRows = restore.readInt();
                break;
            case -301109:
                mSize = restore.readInt();
                break;
            case -310000:
                mType = CustomFieldType.getCustomFieldTypeOnRestore(restore.readString());
                break;
            case -301111:
                mValue = restore.readString();
                break;
            case -301103:
                mLabel = restore.readString();
                break;
            case -301104:
                mPostLabel = restore.readString();
                break;
            case -301105:
                mTooltip = restore.readString();
                break;
            default:
                restore.skipObject();
        }
    }
}
