// Stand-in for ncase.tree.PatientTreeNode of the ncase DICOM toolkit (commercial, not obtainable): a
// row of a query list shown in the results tree.
package ncase.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class PatientTreeNode extends DefaultMutableTreeNode
{
	private final QueryListModel mListModel;
	private boolean mExpanded;

	public PatientTreeNode(QueryListModel model, String row)
	{
		super(row);
		mListModel = model;
	}

	/** The list this row belongs to. */
	public QueryListModel getListModel()
	{
		return mListModel;
	}

	public boolean isExpandable()
	{
		return mListModel != null && mListModel.isExpandable(toString());
	}

	@Override
	public boolean isLeaf()
	{
		return !isExpandable();
	}

	public boolean wasExpanded()
	{
		return mExpanded;
	}

	public void setExpanded(boolean expanded)
	{
		mExpanded = expanded;
	}
}
