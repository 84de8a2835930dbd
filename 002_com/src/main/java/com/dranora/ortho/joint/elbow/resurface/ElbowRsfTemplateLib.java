/*
 * Keeps the elbow resurfacing template records of one manufacturer library in four lists, one per
 * component id 310, 311, 320 and 322, and fills each record's spec from a library row. Building
 * from another library runs scanForTemplates, which hands each id, part name and list to the
 * inherited scanForParts, while makeRecord maps a row's values onto spec field ids. Saving writes
 * the parent's data, then every record tagged with its list's archive id; restoring routes each
 * tagged record back to its list by that id.
 */
package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class ElbowRsfTemplateLib extends MfrTemplateLib
		implements DranoRaArchivable {
	public static final String SIZE_FIELD_HEADING = "Size";
	public static final String LENGTH_FIELD_HEADING = "Length";
	public static final String TYPE_FIELD_HEADING = "Type";
	public static final String STYLE_FIELD_HEADING = "Style";
	public static final String SURFACE_FIELD_HEADING = "Surface";
	public static final String OFFSET_MM_FIELD_HEADING = "mmOffset";
	/**
	 * Headings read from each library row in makeRecord; index i here pairs with index i of each
	 * of the four constants arrays, so a heading added here needs an entry in all four arrays. The
	 * mmOffset heading is left out and read separately for the two head ids.
	 */
	private static final String[] FIELD_HEADINGS = {
			SIZE_FIELD_HEADING,
			LENGTH_FIELD_HEADING,
			TYPE_FIELD_HEADING,
			STYLE_FIELD_HEADING,
			SURFACE_FIELD_HEADING
		};
	// spec field ids, in the same order as FIELD_HEADINGS
	private static final int[] PROXBODY_CONSTANTS = {
		2655,
		2656,
		2657,
		2658,
		2659
		};
	private static final int[] PROXHEAD_CONSTANTS = {
		2650,
		2651,
		2652,
		2653,
		2654
		};
	private static final int[] DISTBODY_CONSTANTS = {
		2665,
		2666,
		2667,
		2668,
		2669
		};
	private static final int[] DISTHEAD_CONSTANTS = {
		2660,
		2661,
		2662,
		2663,
		2664
		};
	
	/**
	 * Each list holds the records of the component id in its trailing comment; getPartList returns
	 * these same Vector objects, not copies, for a single id.
	 */
	private Vector mProximalHeadList = new Vector(); // 310
	private Vector mProximalBodyList = new Vector(); // 311
	private Vector mDistalBodyList = new Vector(); // 322
	private Vector mDistalHeadList = new Vector(); // 320
	
	public ElbowRsfTemplateLib() { super(); }
	public ElbowRsfTemplateLib(MfrTemplateLib lib) {
		super(lib);
		// now load our components
		scanForTemplates();
	}
	
	/**
	 * Reads one archived entry: each of the four list ids yields one TemplateDBRecord appended to
	 * its list in stream order, without clearing what is already there; any other id goes to the
	 * parent.
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException {
		TemplateDBRecord dbRec;
		switch (restore.getClassID()) {
			case TEMPLATE_LIB_ELBRSF_DIST_BODYLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mDistalBodyList.add(dbRec);
				break;
			case TEMPLATE_LIB_ELBRSF_PROX_BODYLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mProximalBodyList.add(dbRec);
				break;
			case TEMPLATE_LIB_ELBRSF_DIST_HEADLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mDistalHeadList.add(dbRec);
				break;
			case TEMPLATE_LIB_ELBRSF_PROX_HEADLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mProximalHeadList.add(dbRec);
				break;
			default:
				super.restoreObjectArchiveData(restore);
				break;
		}
	}
	/**
	 * Calls restoreToAction on every record of all four lists; each record must be an
	 * ElbowRsfDBRecord or the cast throws ClassCastException.
	 */
	public void restoreToAction() {
		Vector totalList;
		ElbowRsfDBRecord dbRec;
		totalList = getPartList(-1);
		if (totalList != null) {
			for (Iterator i = totalList.iterator(); i.hasNext();) {
				dbRec = (ElbowRsfDBRecord)i.next();
				dbRec.restoreToAction();
			}
		}
	}
	public void restoreToAction(Object o) {
		Vector totalList;
		ElbowRsfDBRecord dbRec;
		super.restoreToAction(o);
		totalList = getPartList(-1);
		if (totalList != null) {
			for (Iterator i = totalList.iterator(); i.hasNext();) {
				dbRec = (ElbowRsfDBRecord)i.next();
				dbRec.restoreToAction();
			}
		}
	}
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException {
		TemplateDBRecord dbRec;
		
		// Parent data goes first; the lists follow as distal head, distal body, proximal head,
		// proximal body, each record tagged so restore can route it back whatever that order.
		super.saveObjectArchiveData(save);

		if (mDistalHeadList != null) {
			for (Iterator i = mDistalHeadList.iterator(); i.hasNext();) {
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBRSF_DIST_HEADLIST_ARC);
			}
		}
		if (mDistalBodyList != null) {
			for (Iterator i = mDistalBodyList.iterator(); i.hasNext();) {
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBRSF_DIST_BODYLIST_ARC);
			}
		}
		if (mProximalHeadList != null) {
			for (Iterator i = mProximalHeadList.iterator(); i.hasNext();) {
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBRSF_PROX_HEADLIST_ARC);
			}
		}
		if (mProximalBodyList != null) {
			for (Iterator i = mProximalBodyList.iterator(); i.hasNext();) {
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBRSF_PROX_BODYLIST_ARC);
			}
		}
	}
	
	public void scanForTemplates() 
		throws IllegalArgumentException {
			
		// The ids here must stay in step with those in makeRecord and getPartList, which throw
		// IllegalArgumentException for any other id.
		scanForParts(310,
				"ElbowRsfProximalHead", 
				mProximalHeadList);
		scanForParts(311,
				"ElbowRsfProximalBody",
				mProximalBodyList);
		scanForParts(320,
				"ElbowRsfDistalHead",
				mDistalHeadList);
		scanForParts(322,
				"ElbowRsfDistalBody",
				mDistalBodyList);
	}

	/**
	 * Fills dbRec's spec from libRec and returns that same dbRec. Example: id 311 with Size "12"
	 * sets field 2655 through setFieldUK, and a mate point, if present, goes to
	 * setProximalHeadMatePoint; empty or missing values are skipped. setParams runs before the id
	 * check, so an unknown id throws after the spec already took libRec's params.
	 */
	protected TemplateDBRecord makeRecord(int componentID,
			TemplateLibRecord libRec, ElbowRsfDBRecord dbRec) {

		int[] constants = null;
		String val;
		MPoint pt;
			
		// intializations
		ElbowRsfProsthesisSpec spec = 
			(ElbowRsfProsthesisSpec)dbRec.getProsthesisSpec();
		spec.setParams(libRec);
		pt = libRec.getMatePoint(); 

		switch (componentID) {
			case 310:
				constants = PROXHEAD_CONSTANTS;
				// check for offset
				val = (String)libRec.get(OFFSET_MM_FIELD_HEADING);
				if (val != null && !val.equals("")) {
					spec.setFieldMeasure(val,
							2670);
				}
				break;
			case 311:
				constants = PROXBODY_CONSTANTS;
				if (pt != null) spec.setProximalHeadMatePoint(pt);
				break;
			case 320:
				constants = DISTHEAD_CONSTANTS;
				// check for offset
				val = (String)libRec.get(OFFSET_MM_FIELD_HEADING);
				if (val != null && !val.equals("")) {
					spec.setFieldMeasure(val,
							2671);
				}
				break;
			case 322:
				constants = DISTBODY_CONSTANTS;
				if (pt != null) spec.setDistalHeadMatePoint(pt);
				break;
			default:
				throw new IllegalArgumentException(
						"ElbowRsfTemplateLib.scanForParts() got an unknown part ID ("
						+ componentID + ")");
		}					
		for (int i=0; i<FIELD_HEADINGS.length; i++) {
			val = (String)libRec.get(FIELD_HEADINGS[i]);
			if (val != null && !val.equals("")) 
				spec.setFieldUK(constants[i], val);
		}				
		return dbRec;
	}
	/**
	 * Id -1 builds a new Vector on each call, ordered proximal head, proximal body, distal head,
	 * distal body; the other ids return the live list, so a caller's changes change this library.
	 */
	public Vector getPartList(int componentID) 
		throws IllegalArgumentException {
		
		switch (componentID) {
			case -1: // Combined
				Vector tot = new Vector();
				tot.addAll(mProximalHeadList);
				tot.addAll(mProximalBodyList);
				tot.addAll(mDistalHeadList);
				tot.addAll(mDistalBodyList);
				return tot;
			case 310: // Proximal part # 1
				return mProximalHeadList;
			case 311: // Proximal part # 2
				return mProximalBodyList;
			case 320: // Distal part # 1
				return mDistalHeadList;
			case 322: // Distal part # 2
				return mDistalBodyList;
			default:
				throw new IllegalArgumentException(
					"ElbowRsfTemplateLib.getPartList() got an unknown part ID ("
						+ componentID + ")");
		}
	}
}
