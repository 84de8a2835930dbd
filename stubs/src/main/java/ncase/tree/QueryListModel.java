// Stand-in for ncase.tree.QueryListModel of the ncase DICOM toolkit (commercial, not obtainable):
// one level of query results (patients/studies, series or images) as a list of text rows.
package ncase.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import ncase.util.DataFile;
import ncase.util.QueryException;

public abstract class QueryListModel extends AbstractListModel<String>
{
	protected final List<String> mRows = new ArrayList<String>();

	@Override
	public int getSize()
	{
		return mRows.size();
	}

	@Override
	public String getElementAt(int index)
	{
		return mRows.get(index);
	}

	public String elementAt(int index)
	{
		return mRows.get(index);
	}

	public int indexOf(String row)
	{
		return mRows.indexOf(row);
	}

	/** True when the row opens a lower level (a study its series, a series its images). */
	public abstract boolean isExpandable(String row);

	/** The (not yet run) list of the level below the row; null when there is none. */
	public abstract QueryListModel getExpansionInstance(String row);

	/** Runs the query of this level and fills the rows. */
	public abstract void runQuery(Object filter) throws QueryException;

	/** Brings in the files of a row (retrieves them); null when that failed. */
	public abstract DataFile[] getDataFiles(int index, Object options);
}
