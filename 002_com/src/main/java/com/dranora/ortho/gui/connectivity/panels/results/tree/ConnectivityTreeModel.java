/*
 * Sets up a tree table of query results in which one root holds patient nodes that open into
 * studies and then series. Each of these three levels gets a column header, and loaders are
 * created for patient, study, series and image. The constructor installs the root, then the
 * headers, then the loaders. performQuery stores the query fields on the root, empties it and asks
 * it to load children. clearQuery empties the root without reloading anything.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.swing.progress.MTLProgressUIManager;
import com.pellarix.swing.tree.loaders.MTLTreeEntryLoader;
import com.pellarix.swing.tree.models.MTLTreeTableModel;
import com.pellarix.swing.tree.nodes.MTLTreeTableHeaderNode;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.loaders.ConnectivityTreeLoaderImage;
import com.dranora.ortho.gui.connectivity.loaders.ConnectivityTreeLoaderPatient;
import com.dranora.ortho.gui.connectivity.loaders.ConnectivityTreeLoaderSeries;
import com.dranora.ortho.gui.connectivity.loaders.ConnectivityTreeLoaderStudy;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;
import com.dranora.ortho.gui.connectivity.panels.results.tree.nodes.ConnectivityRootNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConnectivityTreeModel extends MTLTreeTableModel
{
	public ConnectivityTreeModel(ConnectivityConnection pConnection, MTLProgressUIManager pProgressUIManager, ConnectivityTreeListener pListener)
	{
		super(pListener);
		setFirstHeaderAlwaysVisible(true);
		// The root keeps this model and uses it to fire nodeStructureChanged when patients or a
		// data node's children are added.
		setRoot(new ConnectivityRootNode(this));
		setHeaders(getTreeHeaders());
		setLoaders(getTreeLoaders(pConnection, pProgressUIManager));
	}
	
	/**
	 * Builds one header per node level, in the order patient, study, series. Each header is a list
	 * of tag columns, and every addColumn call passes the tag and three numbers as given.
	 */
	private List<MTLTreeTableHeaderNode> getTreeHeaders()
	{
		List<MTLTreeTableHeaderNode> headersList = new ArrayList<MTLTreeTableHeaderNode>();
		// Patient
		ConnectivityTreeHeader patientHeader = new ConnectivityTreeHeader();
		patientHeader.addColumn(new ConnectivityTag(ICTagDicom.PATIENT_NAME), 50, -1, 200);
		patientHeader.addColumn(new ConnectivityTag(ICTagDicom.PATIENT_ID), 10, -1, 100);
		patientHeader.addColumn(new ConnectivityTag(ICTagDicom.PATIENT_DOB), 10, -1, 100);
		patientHeader.addColumn(new ConnectivityTag(ICTagDicom.PATIENT_SEX), 10, -1, 100);
		patientHeader.addColumn(new ConnectivityTag(ICTagDicom.PATIENT_OTHERID), 10, -1, 100);
		headersList.add(patientHeader);
		// Study
		ConnectivityTreeHeader studyHeader = new ConnectivityTreeHeader();
		studyHeader.addColumn(new ConnectivityTag(ICTagDicom.STUDY_DESCRIPTION), 100, -1, 300);
		studyHeader.addColumn(new ConnectivityTag(ICTagDicom.STUDY_ID), 10, -1, 100);
		studyHeader.addColumn(new ConnectivityTag(ICTagDicom.STUDY_ACCESION_NUMBER), 10, -1, 100);
		studyHeader.addColumn(new ConnectivityTag(ICTagDicom.BODY_PART_EXAMINED), 10, -1, 100);
		studyHeader.addColumn(new ConnectivityTag(ICTagDicom.STUDY_DATE), 10, -1, 100);
		studyHeader.addColumn(new ConnectivityTag(ICTagDicom.STUDY_UID), 10, -1, 100);
		headersList.add(studyHeader);
		// Series
		ConnectivityTreeHeader seriesHeader = new ConnectivityTreeHeader();
		seriesHeader.addColumn(new ConnectivityTag(ICTagDicom.SERIES_DESCRIPTION), 100, -1, 300);
		seriesHeader.addColumn(new ConnectivityTag(ICTagDicom.SERIES_NUMBER), 10, -1, 100);
		seriesHeader.addColumn(new ConnectivityTag(ICTagDicom.SERIES_DATE), 10, -1, 100);
		seriesHeader.addColumn(new ConnectivityTag(ICTagDicom.SERIES_MODALITY), 10, -1, 100);
		seriesHeader.addColumn(new ConnectivityTag(ICTagDicom.SERIES_UID), 10, -1, 100);
		headersList.add(seriesHeader);
		return headersList;
	}
	
	/**
	 * Four loaders share one connection and progress manager. Image data is held in
	 * ConnectivitySeriesNode's image set rather than as child rows, and there is no image header.
	 */
	private List<MTLTreeEntryLoader> getTreeLoaders(final ConnectivityConnection pConnection, final MTLProgressUIManager pProgressUIManager)
	{
		List<MTLTreeEntryLoader> lLoaders = new ArrayList<MTLTreeEntryLoader>();
		lLoaders.add(new ConnectivityTreeLoaderPatient(pConnection, pProgressUIManager));
		lLoaders.add(new ConnectivityTreeLoaderStudy(pConnection, pProgressUIManager));
		lLoaders.add(new ConnectivityTreeLoaderSeries(pConnection, pProgressUIManager));
		lLoaders.add(new ConnectivityTreeLoaderImage(pConnection, pProgressUIManager));
		return lLoaders;
	}
	
	/**
	 * The fields are stored first, so anything that reads getQueryFields during the load sees the
	 * new set. Old patient nodes are removed before loading because addPatients only appends.
	 */
	public void performQuery(Set<ConnectivityQueryFields> pQueryFields)
	{
		ConnectivityRootNode lRootNode = (ConnectivityRootNode)getRoot();
		lRootNode.setQueryFields(pQueryFields);
		lRootNode.removeAllChildren();
		lRootNode.loadChildern();
	}

	/**
	 * Leaves just the root with a null query field set; nothing reloads until performQuery runs
	 * again.
	 */
	public void clearQuery()
	{
		ConnectivityRootNode lRootNode = (ConnectivityRootNode)getRoot();
		lRootNode.setQueryFields(null);
		lRootNode.removeAllChildren();
	}
}
