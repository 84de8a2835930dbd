package com.dranora.ortho.gui.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.panels.ConnectivityPanel;
import com.dranora.ortho.gui.connectivity.panels.results.ConnectivityResultsPanel;
import com.dranora.ortho.gui.connectivity.panels.results.query.ConnectivityQueryFieldsPanel;
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivitySeriesNode;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.InBasketTest.Images;
import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.tree.nodes.MTLTreeNode;
import com.pellarix.swing.tree.nodes.MTLTreeTableNode;
import com.pellarix.swing.tree.swing.MTLTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connectivity browser of the in-basket shows a folder connection as a tab that lists
 * its patients on opening, down to studies, series and images; the results toolbar's "retrieve
 * selected" brings a selected study into the in-basket.
 */
public class ConnectivityBrowserTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception
	{
		TestProgram.startMainFrame();
	}

	@Test(timeout = 120000)
	public void folderListsItsPatientsOnOpeningAndASelectedStudyComesIntoTheInBasket() throws Exception
	{
		File folder = mTemp.newFolder("scans");
		Images.writeDicom(new File(folder, "a"), "PID41", Images.newUID(), "ACC41");
		Images.writeDicom(new File(folder, "b"), "PID42", Images.newUID(), "ACC42");
		// A local folder connection, as the site configures it ("name,folder").
		System.setProperty("localFolder", "Scans," + folder.getPath());
		final ConnectivityTabbedPanel[] browser = new ConnectivityTabbedPanel[1];
		SwingUtilities.invokeAndWait(() -> browser[0] = new ConnectivityTabbedPanel());
		ConnectivityPanel panel = null;
		for (ConnectivityPanel p : find((Container) browser[0].getDisplayComponent(), ConnectivityPanel.class))
		{
			if (p.getConnection().getName().equals("Scans"))
				panel = p;
		}
		assertNotNull(panel);
		final ConnectivityResultsPanel results = find(panel, ConnectivityResultsPanel.class).iterator().next();
		final MTLTree tree = find(panel, MTLTree.class).iterator().next();

		// A local folder is queried on opening, with the query fields as they start.
		MTLTreeNode root = (MTLTreeNode) tree.getModel().getRoot();
		for (int i = 0; i < 200 && children(root).size() < 2; i++)
			Thread.sleep(50);
		assertEquals(2, children(root).size());
		// Each resize of the results pane updates the tree on the event thread; nothing may escape there.
		final Component pane = SwingUtilities.getAncestorOfClass(JScrollPane.class, tree);
		SwingUtilities.invokeAndWait(() -> pane.dispatchEvent(new ComponentEvent(pane, ComponentEvent.COMPONENT_RESIZED)));
		MTLTreeNode patient = null;
		for (MTLTreeNode p : children(root))
		{
			// The patient row's second column is the patient ID.
			if ("PID41".equals(String.valueOf(((MTLTreeTableNode) p).getValueAtColumn(1))))
				patient = p;
		}
		assertNotNull(patient);
		// Opening the patient, then its study, then its series.
		MTLTreeNode study = open(patient);
		ConnectivitySeriesNode series = (ConnectivitySeriesNode) open(study);
		open(series);
		Collection<ConnectivityImage> images = series.getConnectivityImages();
		for (int i = 0; i < 200 && images.isEmpty(); i++)
		{
			Thread.sleep(50);
			images = series.getConnectivityImages();
		}
		assertEquals(1, images.size());

		// The study row selected, the results toolbar's "Retrieve selected" takes it in.
		final TreePath studyRow = new TreePath(study.getPath());
		String text = OVResourceBundle.getBundle("com.dranora.ortho.gui.connectivity.toolbar.ResBundle")
				.getString("ToolbarResults_RetrieveSelected");
		MTLIconButton button = null;
		for (MTLIconButton b : find(results, MTLIconButton.class))
			if (text.equals(b.getText()))
				button = b;
		final MTLIconButton retrieve = button;
		SwingUtilities.invokeAndWait(() -> {
			tree.setSelectionPath(studyRow);
			retrieve.dispatchEvent(new MouseEvent(retrieve, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		File exam = new File(RemoteServices.getInBasket().getFile(), "ACC41");
		for (int i = 0; i < 200 && !(exam.isDirectory() && exam.list().length > 0); i++)
			Thread.sleep(50);
		assertTrue(exam.isDirectory());
		assertEquals("PID41", new ExaminationStorage(new RemoteResourceFile(exam)).getID());
	}

	/** Setting the query tags again replaces the fields on the panel, a label and an input per tag. */
	@Test
	public void queryTagsSetAgainReplaceTheFields() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			ConnectivityQueryFieldsPanel fields = new ConnectivityQueryFieldsPanel(null);
			fields.setQueryTags(Collections.singleton(new ConnectivityQueryTag(ICTagDicom.PATIENT_ID)));
			fields.setQueryTags(Collections.singleton(new ConnectivityQueryTag(ICTagDicom.PATIENT_NAME)));
			assertEquals(2, fields.getComponentCount());
		});
	}

	/** Loads the node's children as expanding it does; returns the first. */
	private static MTLTreeNode open(final MTLTreeNode node) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> node.loadChildern());
		for (int i = 0; i < 200 && children(node).isEmpty() && !(node instanceof ConnectivitySeriesNode); i++)
			Thread.sleep(50);
		return children(node).isEmpty() ? null : children(node).get(0);
	}

	/** The node's child nodes (without the header row the tree table shows above them). */
	private static java.util.List<MTLTreeNode> children(MTLTreeNode node)
	{
		java.util.List<MTLTreeNode> nodes = new java.util.ArrayList<MTLTreeNode>();
		for (Object child : Collections.list(node.children()))
			nodes.add((MTLTreeNode) child);
		return nodes;
	}

	private static <T> java.util.List<T> find(Container container, Class<T> type)
	{
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}
}
