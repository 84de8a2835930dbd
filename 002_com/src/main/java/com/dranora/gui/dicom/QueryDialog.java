/*
 * Presents a non-modal Swing dialog for querying a DICOM data source and then retrieving or
 * importing the matching studies. Showing the dialog rebuilds the centre StudySelector, points it
 * at a connection and refills the connection dropdown. The Query button runs
 * StudySelector.submitQueries on a worker thread through QueryForImages. Retrieve uses the tree
 * selection that selectionChanged stores, and Retrieve All re-runs the query model and walks every
 * expandable row. Both paths hand a list of RetrieveNode entries to ReceiveImages, which runs on
 * its own thread, imports files through DicomRetrieve, rescans the in-basket and may close the
 * dialog. StatusDisplay's animated bar is started before each worker thread and stopped by that
 * worker.
 */
package com.dranora.gui.dicom;

import com.dranora.dicomservices.OVDataSource;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomIncoming;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.dicomservices.pukkaj.DicomIncoming;
import com.dranora.dicomservices.pukkaj.DicomRetrieve;
import com.dranora.dicomservices.pukkaj.DicomServiceUtils;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NCheckBox;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

import ncase.dicom.DicomEvent;
import ncase.dicom.DicomEventListener;
import ncase.query.QuerySelectionListener;
import ncase.query.StudySelector;
import ncase.tree.PatientTreeNode;
import ncase.tree.QueryListModel;
import ncase.util.DataFile;
import ncase.util.DataFileSource;
import ncase.util.DataSource;
import ncase.util.DicomFile;
import ncase.util.NCaseUI;

public abstract class QueryDialog extends OVDialogs
	implements QuerySelectionListener, QueryDialogInterface, KeyListener {
	/**
	 * Shared by every instance and loaded once when the class initialises; the key constants below
	 * index into it.
	 */
	private static final OVResourceBundle mResBundle;

	static {
		mResBundle = OVResourceBundle.getBundle("com.dranora.gui.dicom.ResBundle");
	}

	private static final String QUERY_BUTTON = "query_button";
	private static final String QUERY_BUTTON_TOOLTIP = "query_button_tooltip";
	private static final String RETRIEVE_BUTTON = "retrieve_button";
	private static final String RETRIEVE_BUTTON_TOOLTIP = "retrieve_button_tooltip";
	private static final String RETRIEVE_ALL_BUTTON = "retrieve_all_button";
	private static final String RETRIEVE_ALL_BUTTON_TOOLTIP = "retrieve_all_button_tooltip";
	private static final String IMPORT_BUTTON = "import_button";
	private static final String IMPORT_BUTTON_TOOLTIP = "import_button_tooltip";
	private static final String IMPORT_ALL_BUTTON = "import_all_button";
	private static final String IMPORT_ALL_BUTTON_TOOLTIP = "import_all_button_tooltip";
	private static final String AUTO_CLOSE_TOOLTIP = "auto_close_tooltip";
	private static final String AUTO_CLOSE_DISABLED_TOOLTIP = "auto_close_tooltip_disabled";
	/**
	 * Retrieve All asks for confirmation only when the collected item count is strictly greater
	 * than this, so 11 items prompt and 10 do not.
	 */
	private static final int MANY_FILE_THRESHOLD = 10;

	/**
	 * Replaced by a new StudySelector each time refreshPanel runs, so it is null until the dialog
	 * is first shown.
	 */
	protected StudySelector mInboxView;
	/**
	 * Set by createQuery; while it is null, Retrieve All does nothing.
	 */
	private QueryListModel mQueryModel;
	/**
	 * Vector of TreePath objects from the last non-empty selection, or null when nothing is
	 * selected or after a new query starts.
	 */
	private List mSelectedItems;
	private JButton mQueryButton;
	private JButton mRetrieveButton;
	private JButton mRetrieveAllButton;
	private OVI18NCheckBox mAutoCloseCheckbox;
	private StatusDisplay mStatusDisplay;

	private JPanel mMainPanel = new JPanel();
	private JComboBox mConnectDropdown = new JComboBox();
	/**
	 * Remembers which source was last added to mInboxView, so createQuery can remove that query
	 * before adding the next one.
	 */
	private DataSource mDataSource;
	/**
	 * A single listener instance, so initialiseConnectList can detach it and attach it again
	 * around a refill.
	 */
	private QuerySourceChangedAction mQueryChangedCallback = new QuerySourceChangedAction(this);

	/**
	 * setupSourceSelection runs before initComponents because the title component is built first;
	 * the query button becomes the default button, so Enter runs a query, and it is null when
	 * query parameters are not allowed.
	 */
	public QueryDialog(HelpContext helpContext) {
		super(OVDialogFactory.getCurrentFrame(), false, helpContext);
		setTitle(getWindowTitle());
		setupSourceSelection();
		initComponents();
		getRootPane().setDefaultButton(mQueryButton);
	}

	/**
	 * Needs mInboxView to exist, so it can only run after refreshPanel; ds is cast to DataSource,
	 * so the argument must also be one.
	 */
	public void createQuery(OVDataSource ds) {
		// Name wildcarding is on unless the preference is QUERY_NAME_WILDCARD_NONE.
		boolean doWildcarding = OVPreferences.getDicomQueryNameWildcarding() != OVPreferences.QUERY_NAME_WILDCARD_NONE;
		mInboxView.setAutoWildcardNames(doWildcarding);
		mQueryModel = OVDicomServiceUtils.getOVDicomServices().createQuery(ds);
		if (mDataSource != null)
			mInboxView.removeQuery(mDataSource);
		mInboxView.addQuery((DataSource) ds, mQueryModel);
		mDataSource = (DataSource) ds;
	}

	@Override
	public void setVisible(boolean visible) {
		// On show the centre view is rebuilt before the dropdown is refilled, so a source chosen
		// from the dropdown applies to the new StudySelector.
		if (visible) {
			enableRetrieve();
			refreshPanel();
			initialiseConnectList();
		} else {
			resetRetrieve();
		}
		super.setVisible(visible);
	}

	/**
	 * The window location is saved before the dialog hides, and hiding goes through
	 * setVisible(false), which calls resetRetrieve.
	 */
	@Override
	public void closeDialog() {
		setWindowLocation();
		setVisible(false);
	}

	/**
	 * Each call discards the previous centre content, including its StudySelector and any results
	 * shown in it.
	 */
	public void refreshPanel() {
		mMainPanel.removeAll();
		mMainPanel.add(createCentreContainer(), BorderLayout.CENTER);
		mMainPanel.revalidate();
	}

	/**
	 * Called by the StudySelector as its QuerySelectionListener; Retrieve is enabled only for a
	 * non-empty selection, while Retrieve All is left as it is.
	 */
	public void selectionChanged(Object src, Vector selection) {
		if ((selection != null) && (selection.size() > 0)) {
			mSelectedItems = selection;
			mRetrieveButton.setEnabled(true);
		} else {
			mSelectedItems = null;
			mRetrieveButton.setEnabled(false);
		}
	}

	/**
	 * A chosen selection starts retrieval at once, without the Retrieve button; an empty or null
	 * selection is ignored.
	 */
	public void selectionChosen(Object src, Vector selection) {
		if ((selection != null) && (selection.size() > 0))
			retrieveSelectedImages(selection);
	}

	/**
	 * The status bar sits between two glues so it is centred vertically in the top-right area;
	 * mMainPanel stays empty until refreshPanel fills it.
	 */
	private void initComponents() {
		mStatusDisplay = new StatusDisplay();
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalGlue());
		panel.add(mStatusDisplay.getStatusBar());
		panel.add(Box.createVerticalGlue());
		setTopRight(panel);
		mMainPanel.setLayout(new BorderLayout());
		setPanel(mMainPanel);
		addButtons();
		// Size and position come from getWindowLocation, which pairs with setWindowLocation in
		// closeDialog.
		Rectangle window = getWindowLocation();
		setSize(window.width, window.height);
		setLocation(window.x, window.y);
		setupWindowHandlers();
	}

	/**
	 * Must run before createQueryBox, which disables both retrieve buttons; useImportButton only
	 * chooses between the import and retrieve label sets, and both buttons act the same way.
	 */
	private void addButtons() {
		if (allowQueryParameters()) {
			mQueryButton = new JButton();
			mQueryButton.setText(mResBundle.getString(QUERY_BUTTON));
			mQueryButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mQueryButton.setToolTipText(mResBundle.getString(QUERY_BUTTON_TOOLTIP));
			mQueryButton.addActionListener(new QueryAction(this));
			addCenterButton(mQueryButton);
		}
		mRetrieveButton = new JButton();
		mRetrieveAllButton = new JButton();
		if (useImportButton()) {
			mRetrieveButton.setText(mResBundle.getString(IMPORT_BUTTON));
			mRetrieveButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mRetrieveButton.setToolTipText(mResBundle.getString(IMPORT_BUTTON_TOOLTIP));
			mRetrieveAllButton.setText(mResBundle.getString(IMPORT_ALL_BUTTON));
			mRetrieveAllButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mRetrieveAllButton.setToolTipText(mResBundle.getString(IMPORT_ALL_BUTTON_TOOLTIP));
		} else {
			mRetrieveButton.setText(mResBundle.getString(RETRIEVE_BUTTON));
			mRetrieveButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mRetrieveButton.setToolTipText(mResBundle.getString(RETRIEVE_BUTTON_TOOLTIP));
			mRetrieveAllButton.setText(mResBundle.getString(RETRIEVE_ALL_BUTTON));
			mRetrieveAllButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			mRetrieveAllButton.setToolTipText(mResBundle.getString(RETRIEVE_ALL_BUTTON_TOOLTIP));
		}
		// When auto-close is not allowed the box is forced off and disabled, so the user can never
		// turn it on.
		mAutoCloseCheckbox = new OVI18NCheckBox(mResBundle.getString("auto_close"));
		if (doAutoClose()) {
			mAutoCloseCheckbox.setToolTipText(mResBundle.getString(AUTO_CLOSE_TOOLTIP));
			mAutoCloseCheckbox.setSelected(getAutoClose());
		} else {
			mAutoCloseCheckbox.setSelected(false);
			mAutoCloseCheckbox.setEnabled(false);
			mAutoCloseCheckbox.setToolTipText(mResBundle.getString(AUTO_CLOSE_DISABLED_TOOLTIP));
		}
		mAutoCloseCheckbox.setFontType(OVFontFactory.STANDARD_FONT, OVFontFactory.BIG_FONT);
		// Added after the initial setSelected call, so setting up the box does not write the
		// preference back.
		mAutoCloseCheckbox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A deselect stores false.
				boolean use = e.getStateChange() == ItemEvent.SELECTED;
				setAutoClose(use);
			}
		});
		mRetrieveButton.addActionListener(new RetrieveAction(this));
		// Both retrieve buttons start disabled; doQuery enables Retrieve All and a selection
		// enables Retrieve.
		mRetrieveButton.setEnabled(false);
		addCenterButton(mRetrieveButton);
		mRetrieveAllButton.addActionListener(new RetrieveAllAction(this));
		mRetrieveAllButton.setEnabled(false);
		addCenterButton(mRetrieveAllButton);
		addRightButton(mAutoCloseCheckbox);
	}

	/**
	 * Enter behaves like pressing the query button, but only when that button exists.
	 */
	public void keyPressed(KeyEvent e) {
		// The query button exists only when query parameters are allowed.
		if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (mQueryButton != null))
			mQueryButton.doClick();
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	private Container createCentreContainer() {
		Container centrePane = new Container();
		centrePane.setLayout(new BorderLayout());
		createQueryBox();
		centrePane.add(mInboxView, BorderLayout.CENTER);
		return centrePane;
	}

	/**
	 * All NCaseUI properties are set before the StudySelector is constructed; colours are passed
	 * as hex strings and fonts through their toString form.
	 */
	private void createQueryBox() {
		NCaseUI.addProperty("PatientTree.showRoot", "false");
		NCaseUI.addProperty("query.show", "true");
		NCaseUI.addProperty("DicomCache.gzip", "false");
		NCaseUI.addProperty("patienttree.selectedcolor", OVColorFactory
				.getHexValue(OVColorFactory.getDranoRaLighterColor()));
		NCaseUI.addProperty("query.backgroundcolor", OVColorFactory
				.getHexValue(OVColorFactory.getDranoRaLighterColor()));
		NCaseUI.addProperty("patienttree.titlefont", OVFontFactory.STANDARD_FONT.toString());
		NCaseUI.addProperty("patienttree.font", OVFontFactory.STANDARD_FONT.toString());
		NCaseUI.addProperty("query.titlefont", OVFontFactory.STANDARD_FONT.toString());
		NCaseUI.addProperty("query.font", OVFontFactory.STANDARD_FONT.toString());
		NCaseUI.addProperty("studyselector.font", OVFontFactory.STANDARD_FONT.toString());

		NCaseUI.addProperty("Desktop.editProtocols", "false");
		NCaseUI.addProperty("CDBurning.allowed", "false");
		NCaseUI.addProperty("dicom.simpleCGet", "false");
		NCaseUI.addProperty("query.canbesaved", "false");
		// The second argument lets the selector accept query parameters only when this dialog
		// allows them.
		mInboxView = new StudySelector(mResBundle.getString("query_info"), allowQueryParameters());
		mInboxView.setBorder(OVBorderFactory.createEmptyBorder());
		mInboxView.setLocalDBVisible(false);
		mInboxView.setQuerySelectionListener(this);
		mInboxView.showDataSources(false);
		// A new selector has no results yet, so both retrieve buttons are reset before the stored
		// connection is applied.
		mRetrieveButton.setEnabled(false);
		mRetrieveAllButton.setEnabled(false);
		setupDataSource(OVPreferences.getDicomQueryConnection());
	}

	private void setupWindowHandlers() {
		// The close box goes through closeDialog, which hides the dialog rather than disposing it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowOpened(WindowEvent e) {
			}

			public void windowClosed(WindowEvent e) {
			}

			// Routes the window close box through the same path as closeDialog, so the location is
			// saved and the dialog is hidden.
			public void windowClosing(WindowEvent e) {
				closeDialog();
			}
		});
	}

	/**
	 * Retrieve All is enabled as soon as the query starts, before any results arrive. The catch
	 * only covers building and starting the thread, because the query itself runs on the worker,
	 * which stops the status bar.
	 */
	public void doQuery() {
		mSelectedItems = null;
		mRetrieveButton.setEnabled(false);
		mRetrieveAllButton.setEnabled(true);
		mStatusDisplay.start(mResBundle.getString("Querying"));
		try {
			Runnable query = new QueryForImages(mInboxView, mStatusDisplay);
			DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom DoQuery");
			Thread queryThread = new Thread(query, "QueryForImages");
			queryThread.start();
		} catch (Exception ex) {
			mStatusDisplay.stop();
			Log.reportException("Query Failed", ex);
			String message = mResBundle.getString("Failed_to_do_Query");
			OVDialogFactory.showMessage(message, OVDialogType.ERROR);
		}
	}

	/**
	 * Only TreePaths ending in a PatientTreeNode that has a list model are kept; the row index is
	 * found by looking up the node's text in its own model. With a null selection nothing happens,
	 * but a selection holding no such nodes still starts a retrieve with an empty list.
	 */
	private void retrieveSelectedImages(List selection) {
		List dataModels = new ArrayList();
		if (selection != null) {
			Iterator i = selection.iterator();
			while (i.hasNext()) {
				TreePath tp = (TreePath) i.next();
				Object o = tp.getLastPathComponent();
				if (o instanceof PatientTreeNode) {
					PatientTreeNode node = (PatientTreeNode) o;
					QueryListModel qlm = ((PatientTreeNode) o).getListModel();
					if (qlm != null) {
						String nodeName = node.toString();
						// For example, a node whose text is the third entry of its model gives
						// index 2, and the RetrieveNode then retrieves only that row.
						int index = qlm.indexOf(nodeName);
						RetrieveNode model = new RetrieveNode(qlm, index);
						dataModels.add(model);
					}
				}
			}
			retrieveImages(dataModels);
		}
	}

	/**
	 * The status bar starts here and ReceiveImages stops it when it finishes; the catch covers
	 * only the creation and start of the thread.
	 */
	private void retrieveImages(List dataModels) {
		mStatusDisplay.start(mResBundle.getString("Receiving_Images"));
		try {
			Runnable receiver = new ReceiveImages(this, dataModels, mStatusDisplay);
			Thread recieverThread = new Thread(receiver, "ReceiveImages");
			recieverThread.start();
		} catch (Exception ex) {
			mStatusDisplay.stop();
			Log.reportException("Retrieve Failed", ex);
			String message = mResBundle.getString("Failed_to_do_Retrieve");
			OVDialogFactory.showMessage(message, OVDialogType.ERROR);
		}
	}

	/**
	 * Without multiple sources no title component is set, so the dropdown is never shown, although
	 * initialiseConnectList still fills it on each show.
	 */
	private void setupSourceSelection() {
		if (supportsMultipleSources()) {
			JPanel mainPanel = new JPanel(new BorderLayout(20, 40));
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			OVI18NLabel title = new OVI18NLabel(getWindowTitle());
			title.setFontType(OVFontFactory.MEDIUM_BOLD_FONT, OVFontFactory.BIG_FONT);

			// The 40-pixel vertical strut gives the horizontal row a minimum height.
			panel.add(Box.createVerticalStrut(40));
			panel.add(title);
			panel.add(Box.createHorizontalStrut(5));
			setupConnectListing();
			panel.add(mConnectDropdown);
			panel.add(Box.createHorizontalGlue());
			mainPanel.add(panel, BorderLayout.WEST);
			setTitleComponent(mainPanel);
		}
	}

	private void setupConnectListing() {
		mConnectDropdown.setFont(OVFontFactory.MEDIUM_BOLD_FONT.getFont());
		mConnectDropdown.addActionListener(mQueryChangedCallback);
	}

	/**
	 * addItem on an empty combo box selects the first item, so the listener is detached while
	 * refilling; otherwise every refill would switch the data source.
	 */
	private void initialiseConnectList() {
		mConnectDropdown.removeActionListener(mQueryChangedCallback);
		mConnectDropdown.removeAllItems();
		OVDicomConnectionList connections = getConnectionList();
		for (OVDicomConnection connect : connections.getConnections()) {
			// Only connections whose type can be queried are listed.
			if (connect.getType().canBeQueried())
				mConnectDropdown.addItem(connect.getName());
		}
		mConnectDropdown.addActionListener(mQueryChangedCallback);
		// An empty stored name leaves the first listed connection selected; the stored name must
		// not be null.
		String lastConnectedName = getLastQueryConnection();
		if (lastConnectedName.length() > 0)
			mConnectDropdown.setSelectedItem(lastConnectedName);
		// Caps the width at 350 so the box layout does not stretch the dropdown across the title
		// row.
		mConnectDropdown.setMaximumSize(
				new HDimension(350, (int) mConnectDropdown.getPreferredSize().getHeight()));
	}

	private static class QuerySourceChangedAction implements ActionListener {
		private QueryDialog mParentQueryDialog;

		public QuerySourceChangedAction(QueryDialog parentQueryDialog) {
			mParentQueryDialog = parentQueryDialog;
		}

		/**
		 * Looks up the connection by its displayed name, switches the dialog to it and stores the
		 * name so the next show selects it again.
		 */
		public void actionPerformed(ActionEvent evnt) {
			JComboBox cb = (JComboBox) evnt.getSource();
			OVDicomConnection connect =
					OVPreferences.getNamedDicomConnection((String) cb.getSelectedItem());
			mParentQueryDialog.setupDataSource(connect);
			mParentQueryDialog.setLastQueryConnection(connect.getName());
		}
	}

	private static class QueryAction implements ActionListener {
		private QueryDialog mParentQueryDialog;

		public QueryAction(QueryDialog parentQueryDialog) {
			mParentQueryDialog = parentQueryDialog;
		}

		/**
		 * When filters matter and warnings are on, the query runs without asking only if at least
		 * one filter value is not null, "null" or "-". For example, a filter whose values are all
		 * "-" leads to a yes/no prompt, and answering yes still runs the query.
		 */
		public void actionPerformed(ActionEvent e) {
			boolean doQuery = true;
			if (mParentQueryDialog.allowQueryParameters()
					&& mParentQueryDialog.warnIfNoQueryFilters()) {
				doQuery = false;
				Hashtable hash = mParentQueryDialog.mInboxView.getQueryFilter();
				Enumeration queryValues = hash.elements();
				while (queryValues.hasMoreElements()) {
					String value = queryValues.nextElement().toString();
					if ((value != null) && (!value.equalsIgnoreCase("null"))
							&& (!value.equalsIgnoreCase("-")))
						doQuery = true;
				}
			}
			if ((!doQuery) && (OVDialogFactory.showConfirmationYesNo(mParentQueryDialog,
					QueryDialog.mResBundle.getString("no_query_given"),
					QueryDialog.mResBundle.getString("no_query_title"), OVDialogType.QUESTION)))
				doQuery = true;
			if (doQuery) {
				mParentQueryDialog.doQuery();
				// After the query starts, the selector's split is moved to 35 percent.
				mParentQueryDialog.mInboxView.setSplitAt(1, 0.35D);
			}
		}
	}

	private static class RetrieveAction implements ActionListener {
		private QueryDialog mParentQueryDialog;

		public RetrieveAction(QueryDialog parentQueryDialog) {
			mParentQueryDialog = parentQueryDialog;
		}

		public void actionPerformed(ActionEvent e) {
			// Uses the selection that selectionChanged last stored.
			mParentQueryDialog.retrieveSelectedImages(mParentQueryDialog.mSelectedItems);
		}
	}

	private static class RetrieveAllAction implements ActionListener {
		private QueryDialog mParentQueryDialog;

		public RetrieveAllAction(QueryDialog parentQueryDialog) {
			mParentQueryDialog = parentQueryDialog;
		}

		/**
		 * Keys are models already turned into a RetrieveNode, so a leaf model adds one node
		 * however many non-expandable rows it has; the map lives as long as this listener.
		 */
		private HashMap mModelMap = new HashMap();

		/**
		 * Re-runs the root query on the calling thread before collecting leaves, then retrieves on
		 * a worker thread only if the user agrees or the count is at most MANY_FILE_THRESHOLD; for
		 * example, 11 items show the confirmation with the count 11.
		 */
		public void actionPerformed(ActionEvent e) {
			if (mParentQueryDialog.mQueryModel != null) {
				List itemList = new ArrayList();
				try {
					boolean proceed = true;
					mParentQueryDialog.mQueryModel.runQuery(null);
					addModelItems(mParentQueryDialog.mQueryModel, itemList);
					if (itemList.size() > QueryDialog.MANY_FILE_THRESHOLD)
						proceed = OVDialogFactory.showConfirmationYesNo(mParentQueryDialog,
								QueryDialog.mResBundle.getString("sure_want_to_import_this_many_files",
										I18NString.getI18NString(itemList.size())),
								QueryDialog.mResBundle.getString("many_files_title"),
								OVDialogType.WARNING);
					if (proceed)
						mParentQueryDialog.retrieveImages(itemList);
				} catch (Exception ex) {
					Log.reportException("Retrieve Failed", ex);
					String message = QueryDialog.mResBundle.getString("Failed_to_do_Retrieve");
					OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				}
			}
		}

		/**
		 * Walks the model depth first. An expandable row has its child model queried and walked in
		 * turn, while a non-expandable or null row adds the whole model once as a RetrieveNode
		 * with index -1. Each level reports its own expansion failures, so a failure deep in the
		 * tree shows a message for that level alone.
		 */
		private void addModelItems(QueryListModel model, List itemList) {
			int failures = 0;
			StringBuffer failMessageSB = new StringBuffer();
			if (model != null) {
				for (int i = 0; i < model.getSize(); i++) {
					String textLine = model.elementAt(i);
					if ((textLine != null) && (model.isExpandable(textLine))) {
						QueryListModel childModel = model.getExpansionInstance(textLine);
						if (childModel != null)
							try {
								childModel.runQuery(null);
								addModelItems(childModel, itemList);
								DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
										"Expanding for retrieval node \"" + textLine + "\"");
							} catch (Exception ex) {
								// A failed expansion is logged and counted, and its row text is
								// added to the message, and the walk carries on with the next row.
								Log.reportException(
										"Query Failed while expanding node " + textLine, ex);
								failures++;
								failMessageSB.append("\n");
								failMessageSB.append(textLine);
							}
					} else if (!mModelMap.containsKey(model)) {
						RetrieveNode node = new RetrieveNode(model, -1);
						mModelMap.put(model, node);
						itemList.add(node);
						DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
								"Adding for retrieval node \"" + textLine + "\"");
					}
				}
			}
			if (failures > 0)
				if (failMessageSB.length() > 0) {
					String message = QueryDialog.mResBundle.getString("Failed_to_import_files",
							I18NString.getI18NString(failures)) + failMessageSB.toString();
					OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				} else {
					String message = QueryDialog.mResBundle.getString("Failed_to_do_Retrieve");
					OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				}
		}
	}

	/**
	 * Shows indeterminate activity by animating an OVProgressBar with a Swing timer between start
	 * and stop.
	 */
	private static class StatusDisplay {
		private static final int MAX = 100;
		private static final int INCREMENTS = 24;
		private OVProgressBar mStatusBar = new OVProgressBar(true);
		private Timer mTimer;

		public StatusDisplay() {
			mStatusBar.setPaintImmediately(true);
			mStatusBar.setStatusBarMaximum(MAX);
			// Every 100 ms the bar advances by INCREMENTS and wraps at MAX. After start sets it to
			// 1: 1, 25, 49, 73, 97, 0, 24, ...
			mTimer = new Timer(100, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int current = mStatusBar.getStatusValue();
					if (current + INCREMENTS >= MAX)
						mStatusBar.setStatus(0);
					else
						mStatusBar.setStatus(current + INCREMENTS);
				}
			});
		}

		public OVProgressBar getStatusBar() {
			return mStatusBar;
		}

		/**
		 * Sets the text and value 1 before starting the timer; if that throws, the timer is
		 * stopped so the bar does not keep animating.
		 */
		public void start(String text) {
			try {
				mStatusBar.setStatus(text, 1);
				mTimer.start();
			} catch (Exception ex) {
				Log.reportException("Status Bar Failed", ex);
				mTimer.stop();
			}
		}

		/**
		 * Called from worker threads, so the timer is stopped at once and the reset of the bar is
		 * queued on the Swing event thread.
		 */
		public void stop() {
			mTimer.stop();
			Runnable StopBar = new Runnable() {
				public void run() {
					mStatusBar.reset2Idle();
				}
			};
			SwingUtilities.invokeLater(StopBar);
		}
	}

	private static class QueryForImages implements Runnable {
		private StatusDisplay mStatusDisplay;
		private StudySelector mInboxView;

		public QueryForImages(StudySelector inboxView, StatusDisplay statDisplay) {
			mInboxView = inboxView;
			mStatusDisplay = statDisplay;
		}

		/**
		 * Runs on the QueryForImages thread, and the bar is stopped once submitQueries returns.
		 */
		public void run() {
			mInboxView.submitQueries();
			mStatusDisplay.stop();
		}
	}

	/**
	 * A non-negative index means a single row of the model; -1 means every row of the model.
	 */
	private static class RetrieveNode {
		QueryListModel mModel;
		int mNodeIndex;

		public RetrieveNode(QueryListModel qlm, int nodeIndex) {
			mModel = qlm;
			mNodeIndex = nodeIndex;
		}

		public QueryListModel getModel() {
			return mModel;
		}

		public int getNodeIndex() {
			return mNodeIndex;
		}

		public boolean hasNodeIndex() {
			return mNodeIndex >= 0;
		}
	}

	/**
	 * Collects files for each RetrieveNode, tracking inbox arrivals and whether any file is not a
	 * template image. run must be called once per instance, since the flags are not reset between
	 * runs.
	 */
	private static class ReceiveImages implements DicomEventListener, Runnable {
		private QueryDialog.StatusDisplay mStatusDisplay;
		QueryDialogInterface mParentInterface;
		/**
		 * Set by inbox events and reset before each RetrieveNode; while true, further rows of that
		 * node are not requested.
		 */
		private boolean mArrivedFiles;
		private List mDataModels;
		/**
		 * Becomes true once any retrieved batch holds a file that is not a template image, and
		 * never goes back to false.
		 */
		private boolean mNonTemplatedFiles;
		private boolean mAllReceived;

		public ReceiveImages(QueryDialogInterface parentInterface, List dataModels,
				QueryDialog.StatusDisplay statDisplay) {
			mParentInterface = parentInterface;
			mStatusDisplay = statDisplay;
			mDataModels = dataModels;
			mArrivedFiles = false;
			mNonTemplatedFiles = false;
			mAllReceived = false;
			// Listens for inbox arrivals only when files are retrieved rather than imported and an
			// incoming service exists.
			if ((!parentInterface.doImporting()) && (Environment.getDicomIncoming() != null)) {
				OVDicomIncoming dicomIncoming = Environment.getDicomIncoming();
				((DicomIncoming) dicomIncoming).addInboxListener(this);
			}
		}

		/**
		 * The in-basket rescan and the bar stop happen in every case; the dialog closes only when
		 * every node succeeded and auto-close is on.
		 */
		public void run() {
			try {
				mAllReceived = doRetrieve(mDataModels);
			} catch (Exception ex) {
				Log.reportException("Retrieve Failed", ex);
				String message = QueryDialog.mResBundle.getString("Failed_to_do_Retrieve");
				OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				mAllReceived = false;
			} finally {
				InBasketEditor.getInBasketEditor().rescan(true);
				mStatusDisplay.stop();
				if ((mAllReceived) && (mParentInterface.getAutoClose()))
					mParentInterface.closeDialog();
			}
		}

		public void dicomActionPerformed(DicomEvent dicomEvent) {
			// Any event whose id is not 100 counts as files arriving.
			if (dicomEvent.eventId != 100)
				mArrivedFiles = true;
		}

		/**
		 * Failures from all nodes are summed. For example, two nodes failing with 1 and 2 failures
		 * give a message headed with the count 3, followed by each collected message on its own
		 * line. When nothing failed but every file was a template image, an error is shown and the
		 * result is still treated as a failure.
		 */
		private boolean doRetrieve(List dataModels) {
			int failures = 0;
			List messages = new ArrayList();
			if ((dataModels != null) && (dataModels.size() > 0)) {
				Iterator i = dataModels.iterator();
				while (i.hasNext()) {
					mArrivedFiles = false;
					RetrieveNode node = (RetrieveNode) i.next();
					if (node.hasNodeIndex())
						failures += retrieveFilesFromNode(node.getModel(),
								node.getNodeIndex(), messages);
					else
						failures += retrieveFilesFromSelectedModel(node.getModel(), messages);
				}
			}
			if ((failures > 0) && (messages.size() > 0)) {
				StringBuffer failMessageSB = new StringBuffer(
						QueryDialog.mResBundle.getString("Failed_to_import_files",
								I18NString.getI18NString(failures)));
				Iterator i = messages.iterator();
				while (i.hasNext()) {
					failMessageSB.append("\n");
					failMessageSB.append(i.next().toString());
				}
				OVDialogFactory.showMessage(failMessageSB.toString(), OVDialogType.ERROR);
			} else if ((!mNonTemplatedFiles) && (dataModels.size() > 0)) {
				String message = QueryDialog.mResBundle.getString("all_templated_images");
				OVDialogFactory.showMessage(message, OVDialogType.ERROR);
				failures = 1;
			}
			return failures == 0;
		}

		/**
		 * Only models that are also a DataFileSource are retrieved row by row; any other model
		 * yields zero failures and retrieves nothing.
		 */
		private int retrieveFilesFromSelectedModel(QueryListModel qlm, List messages) {
			int failures = 0;
			if (qlm instanceof DataFileSource)
				for (int index = 0; index < qlm.getSize(); index++)
					failures += retrieveFilesFromNode(qlm, index, messages);
			return failures;
		}

		/**
		 * Fetches the files for one row and imports them through DicomRetrieve, which returns its
		 * own failure count and adds to messages. A null file array counts as one failure. When an
		 * inbox arrival has already been seen, the row is skipped and counts as zero.
		 */
		private int retrieveFilesFromNode(QueryListModel qlm, int index, List messages) {
			int failures = 0;
			String nodeName = qlm.elementAt(index);
			DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
					"Retrieve DataFileSource \"" + nodeName + "\"");
			DataFile[] files = qlm.getDataFiles(index, null);
			checkForAllTemplatedImages(files);
			if ((files != null) && (!mArrivedFiles)) {
				DicomRetrieve retrieval = new DicomRetrieve();
				failures = retrieval.importFiles(files, mParentInterface.doImporting(),
						mParentInterface.allowDeleteAfterImport(), messages);
			} else if (!mArrivedFiles) {
				failures = 1;
				messages.add(QueryDialog.mResBundle
						.getString("Failed_to_import_file_unknown_reason",
								I18NString.getI18NString(nodeName)));
				Log.reportError("Failed to retrieve file for \"" + nodeName);
			}
			return failures;
		}

		// Marks the retrieval as containing real images once any file is not an auto-generated template image
		private void checkForAllTemplatedImages(DataFile[] files) {
			// Skipped once a real image has been found; null or empty arrays leave the flag
			// unchanged.
			if ((!mNonTemplatedFiles) && (files != null) && (files.length > 0)) {
				int numTemplatedImages = 0;
				for (int i = 0; i < files.length; i++)
					if (((Object) files[i] instanceof DicomFile)) {
						DicomFile dicomFile = (DicomFile) (Object) files[i];
						if (dicomFile.containsKey("[0x0021][0x1011]")) {
							String imageType = DicomServiceUtils.getImageTag(dicomFile);
							if (RemoteResource.getAutoDicomType().equalsIgnoreCase(imageType))
								numTemplatedImages++;
						}
					}
				// For example, 2 template images out of 3 files differ from the length, so the
				// batch marks the retrieval as holding real images.
				if (numTemplatedImages != files.length)
					mNonTemplatedFiles = true;
			}
		}
	}
}
