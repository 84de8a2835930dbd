// Stand-in for ncase.query.StudySelector of the ncase DICOM toolkit (commercial, not obtainable): the
// Swing panel of the query dialogs: filter fields on top, the results tree (studies, series, images)
// below, the rows opening on demand.
package ncase.query;

import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.TagFromName;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ncase.tree.PatientTreeNode;
import ncase.tree.QueryListModel;
import ncase.util.DataSource;
import ncase.util.DicomDict;
import ncase.util.DicomKeys;
import ncase.util.NCaseUI;

public class StudySelector extends JPanel
{
	private static final AttributeTag[] FILTERS = {TagFromName.PatientName, TagFromName.PatientID,
		TagFromName.StudyDate, TagFromName.AccessionNumber, TagFromName.ModalitiesInStudy, TagFromName.StudyDescription};

	private final Map<DataSource, QueryListModel> mQueries = new LinkedHashMap<DataSource, QueryListModel>();
	private final Map<String, JTextField> mFilterFields = new LinkedHashMap<String, JTextField>();
	private final Set<String> mExcluded = new HashSet<String>();
	private final DefaultMutableTreeNode mRoot = new DefaultMutableTreeNode("");
	private final DefaultTreeModel mTreeModel = new DefaultTreeModel(mRoot);
	private final JTree mTree = new JTree(mTreeModel);
	private final JPanel mFilterPanel = new JPanel();
	private final JSplitPane mSplit;
	private final boolean mAllowFilters;
	private QuerySelectionListener mListener;
	private boolean mAutoWildcardNames;

	public StudySelector(String info, boolean allowFilters)
	{
		super(new BorderLayout());
		mAllowFilters = allowFilters;
		mTree.setRootVisible(false);
		mTree.setShowsRootHandles(true);
		mTree.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			@Override
			public void treeWillExpand(TreeExpansionEvent e)
			{
				expand(e.getPath().getLastPathComponent());
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});
		mTree.addTreeSelectionListener(e -> {
			if (mListener != null)
				mListener.selectionChanged(this, selection());
		});
		mTree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && mListener != null && mTree.getSelectionCount() > 0)
					mListener.selectionChosen(StudySelector.this, selection());
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel(info == null ? "" : info), BorderLayout.NORTH);
		top.add(mFilterPanel, BorderLayout.CENTER);
		buildFilters();
		mSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(mTree));
		add(mSplit, BorderLayout.CENTER);
	}

	public void addQuery(DataSource source, QueryListModel model)
	{
		mQueries.put(source, model);
	}

	public void removeQuery(DataSource source)
	{
		mQueries.remove(source);
	}

	/** Leaves out the filter fields of these "[0x....][0x....]" keys. */
	public void excludeFilterOptions(String[] keys)
	{
		for (String k : keys)
			mExcluded.add(k.toLowerCase());
		buildFilters();
	}

	/** The filter values by "[0x....][0x....]" key; "-" for an empty field. */
	public Hashtable getQueryFilter()
	{
		Hashtable<String, String> filter = new Hashtable<String, String>();
		for (Map.Entry<String, JTextField> e : mFilterFields.entrySet())
		{
			String v = e.getValue().getText().trim();
			filter.put(e.getKey(), v.length() == 0 ? "-" : v);
		}
		return filter;
	}

	/** Adds a trailing * to name filters. */
	public void setAutoWildcardNames(boolean wildcard)
	{
		mAutoWildcardNames = wildcard;
	}

	public void setLocalDBVisible(boolean visible)
	{
	}

	public void setQuerySelectionListener(QuerySelectionListener listener)
	{
		mListener = listener;
	}

	/** Places the divider between filters and results at a fraction of the height. */
	public void setSplitAt(int index, double fraction)
	{
		mSplit.setDividerLocation(fraction);
	}

	public void showDataSources(boolean show)
	{
	}

	/** Runs every query with the filter values and shows the results; call off the event thread. */
	public void submitQueries()
	{
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
		for (QueryListModel model : mQueries.values())
		{
			try
			{
				if (model instanceof DicomStudyRootList)
				{
					DicomStudyRootList list = (DicomStudyRootList) model;
					for (Map.Entry<String, JTextField> e : mFilterFields.entrySet())
					{
						String v = e.getValue().getText().trim();
						if (v.length() > 0 && mAutoWildcardNames && e.getKey().equals(DicomKeys.toKey(TagFromName.PatientName))
								&& !v.endsWith("*"))
							v = v + "*";
						list.setParameter(e.getKey(), v);
					}
				}
				model.runQuery(null);
				addRows(root, model);
			}
			catch (Exception ex)
			{
				root.add(new DefaultMutableTreeNode(NCaseUI.translate("Query failed") + ": " + ex.getMessage()));
			}
		}
		SwingUtilities.invokeLater(() -> {
			mRoot.removeAllChildren();
			while (root.getChildCount() > 0)
				mRoot.add((DefaultMutableTreeNode) root.getChildAt(0));
			mTreeModel.reload();
		});
	}

	private Vector selection()
	{
		TreePath[] paths = mTree.getSelectionPaths();
		return paths == null ? new Vector() : new Vector(Arrays.asList(paths));
	}

	private void expand(Object node)
	{
		if (!(node instanceof PatientTreeNode))
			return;
		PatientTreeNode row = (PatientTreeNode) node;
		if (row.wasExpanded())
			return;
		row.setExpanded(true);
		QueryListModel child = row.getListModel().getExpansionInstance(row.toString());
		try
		{
			if (child != null)
			{
				child.runQuery(null);
				addRows(row, child);
			}
		}
		catch (Exception ex)
		{
			row.add(new DefaultMutableTreeNode(NCaseUI.translate("Query failed") + ": " + ex.getMessage()));
		}
		mTreeModel.nodeStructureChanged(row);
	}

	private static void addRows(DefaultMutableTreeNode parent, QueryListModel model)
	{
		for (int i = 0; i < model.getSize(); i++)
			parent.add(new PatientTreeNode(model, model.elementAt(i)));
	}

	private void buildFilters()
	{
		mFilterPanel.removeAll();
		Map<String, JTextField> old = new LinkedHashMap<String, JTextField>(mFilterFields);
		mFilterFields.clear();
		if (mAllowFilters)
		{
			mFilterPanel.setLayout(new GridLayout(0, 2, 4, 2));
			for (AttributeTag tag : FILTERS)
			{
				String key = DicomKeys.toKey(tag);
				if (mExcluded.contains(key))
					continue;
				JTextField field = old.containsKey(key) ? old.get(key) : new JTextField();
				mFilterFields.put(key, field);
				String name = DicomDict.getDescription(key);
				mFilterPanel.add(new JLabel(NCaseUI.translate(name == null ? key : name)));
				mFilterPanel.add(field);
			}
		}
		mFilterPanel.revalidate();
	}
}
