package com.dranora.ortho.manufacturer.generic;

import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.MfrTemplateLibRecord;
import com.dranora.templatedb.TemplateDrawing;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Makes the generic template library: one OVT per generic product class of 003_generic, each a jar
 * holding one *.DB entry written by MfrTemplateLib.write. Outlines are plain rectangles and circles
 * in millimetres. The small DCP plate is bendable, has a 3.5 mm hole every 16 mm and carries its own
 * 3.5 mm cortical screws (coded diameter, length and type, as the screw set). The femoral nail comes
 * in 9, 10 and 11 mm and 340, 380 and 420 mm, each with two proximal and two distal locking holes
 * taking its 5 mm locking screws. The TPLO plate (vet edition: species animal) comes for 2.7 and
 * 3.5 mm screws, with three holes in its head and three down its shaft. Run: java ...
 * GenericTemplateLibraryMaker outputFolder
 */
public class GenericTemplateLibraryMaker {

	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "Templates");
		dir.mkdirs();

		MfrTemplateLib stem = lib("Generic Stem", "stem.GenericStemProduct", "Femoral stem", "Hip", "Cemented");
		for (int size = 1; size <= 5; size++) {
			add(stem, "Stem", "GS-" + size, box(10 + size, 110 + 10 * size), "Size", "" + size, "mmStemDiam", "" + (8 + size), "mmOffset",
					"" + (36 + 2 * size), "NeckAngle", "135", "mmLength", "" + (110 + 10 * size));
		}
		for (int diam = 28; diam <= 36; diam += 4) {
			add(stem, "Head", "GH-" + diam, circle(diam), "HeadSize", "" + diam, "mmHeadLength", "0");
		}

		MfrTemplateLib cup = lib("Generic Cup", "shell.GenericShellProduct", "Acetabular cup", "Hip", "Cementless");
		for (int diam = 46; diam <= 58; diam += 2) {
			add(cup, "Shell", "GC-" + diam, circle(diam), "Shell Size", "" + diam, "mmShellDiam", "" + diam);
		}

		MfrTemplateLib knee = lib("Generic Total Knee", "knee.GenericKneeProduct", "Total knee", "Knee", "Cemented");
		for (int size = 1; size <= 4; size++) {
			add(knee, "Femoral", "GKF-" + size, box(56 + 4 * size, 50 + 4 * size), "Size", "" + size, "WidthMM",
					"" + (56 + 4 * size));
			add(knee, "TibialBase", "GKT-" + size, box(60 + 4 * size, 40), "Size", "" + size, "WidthMM",
					"" + (60 + 4 * size));
			add(knee, "TibialInsert", "GKI-" + size, box(60 + 4 * size, 10), "Size", "" + size, "ThicknessMM", "10");
		}

		MfrTemplateLib uni = lib("Generic Uni Knee", "genericuck.GenericuckProduct", "Unicompartmental knee", "Knee",
				"Cemented");
		for (int size = 1; size <= 4; size++) {
			add(uni, "Femoral", "GU-" + size, circle(36 + 4 * size), "Size", "" + size, "Radius", "" + (18 + 2 * size));
		}

		MfrTemplateLib plate = lib("Generic Small DCP Plate", "trauma.plates.simpleSmallDCP.SimpleSmallDCPlateProduct",
				"Small Plate", "Trauma", "Cemented");
		plate.getExtraHeaderFields().put("Bendable", "yes");
		// one hole every 16 mm along the plate, its screw across the plate (seen sideways from the side)
		for (int hole = 1; hole <= 8; hole++) {
			add(plate, "Hole", "GPH-" + hole, circle(3.5), "HoleID", "H" + hole, "HDiam", "3.5", "HLen", "4", "HAngSI", "90",
					"HDefaultScrew", "cortical");
		}
		for (int holes = 4; holes <= 8; holes += 2) {
			String ids = ":", posY = ":";
			for (int hole = 1; hole <= holes; hole++) {
				ids += "H" + hole + ":";
				posY += (16 * hole - 8) + ":";
			}
			// seen from the front (AP view) and from its side (ML view, drawn for the left side), its outline as its
			// hot zone: the bender bends the hot zone, and only of a drawing whose orientation it knows
			for (int view = 1; view <= 2; view++) {
				MfrTemplateLibRecord rec = add(plate, "Plate", "GP-" + holes, box(10, 16 * holes), "mmWidth", "10",
						"Length", holes + " Hole", "mmLength", "" + (16 * holes), "HoleID", ids, "HPosY", posY);
				rec.setView(view);
				rec.setDrawnSide(view == 2 ? 3 : 0);
				rec.getDrawing().setHotZonePath(box(10, 16 * holes));
			}
		}
		for (int length = 20; length <= 40; length += 10) {
			add(plate, "Screw", "GSC-35-" + length, box(3.5, length), "Diam", "3.5", "mmDiam", "3.5", "mmHeadDiam", "6",
					"Length", "" + length, "mmLength", "" + length, "ScrewType", "cortical");
		}

		MfrTemplateLib screws = lib("Generic Screws", "trauma.screws.simple.SimpleScrewsProduct", "Screw Set", "Trauma",
				"Cemented");
		for (int length = 20; length <= 40; length += 10) {
			add(screws, "Screw", "GSC-35-" + length, box(3.5, length), "Diam", "3.5", "mmDiam", "3.5", "mmHeadDiam", "6",
					"Length", "" + length, "mmLength", "" + length, "ScrewType", "cortical");
		}

		MfrTemplateLib nail = lib("Generic Femoral Nail", "trauma.nails.simpleFemoral.SimpleFemoralNailProduct",
				"Femoral Nail", "Trauma", "Cemented");
		// two proximal and two distal locking holes (mm from the nail's head end); the nail is seen from the side
		// (its orientation to the body, left or right), so its 5 mm locking screws lie across it in the picture
		String ids = ":", posY = ":";
		for (int hole = 1; hole <= 4; hole++) {
			add(nail, "Hole", "GNH-" + hole, circle(5), "HoleID", "N" + hole, "HDiam", "5", "HAngSI", "90", "HDefaultScrew",
					"nail_locking");
			ids += "N" + hole + ":";
		}
		for (int diam = 9; diam <= 11; diam++) {
			for (int length = 340; length <= 420; length += 40) {
				posY = ":30:50:" + (length - 50) + ":" + (length - 30) + ":";
				for (String side : new String[] {"left", "right"}) {
					add(nail, "Nail", "GN-" + diam + "-" + length, box(diam, length), "Diam", "" + diam, "mmDiam", "" + diam,
							"Length", "" + length, "mmLength", "" + length, "mmHeadDiam", "13", "mmHeadLength", "80",
							"HoleID", ids, "HPosY", posY, "Orientation", side);
				}
			}
		}
		for (int length = 30; length <= 60; length += 10) {
			add(nail, "Screw", "GNS-5-" + length, box(5, length), "Diam", "5", "mmDiam", "5", "mmHeadDiam", "8", "Length",
					"" + length, "mmLength", "" + length, "ScrewType", "nail_locking");
		}

		MfrTemplateLib tplo = lib("Generic TPLO Plate", "trauma.plates.simpleTPLO.SimpleTPLOPlateProduct", "TPLOKneePlateVET",
				"Trauma", "Cemented");
		tplo.getExtraHeaderFields().put("Species", "animal");
		// a head of three holes on the tibial plateau fragment and three holes down the shaft, for 2.7 or 3.5 mm screws
		double[][] holeAt = {{-4.5, 5}, {4.5, 5}, {0, 12}, {0, 24}, {0, 32}, {0, 40}};
		for (String type : new String[] {"2.7", "3.5"}) {
			double scale = type.equals("2.7") ? 1 : 4 / 3.0;
			String tIds = ":", posX = ":", tPosY = ":";
			for (int hole = 0; hole < holeAt.length; hole++) {
				String id = (scale == 1 ? "A" : "B") + (hole + 1);
				add(tplo, "Hole", "GTH-" + id, circle(Double.parseDouble(type)), "HoleID", id, "HDiam", type, "HLen", "3",
						"HAngSI", "90", "HDefaultScrew", "cortical");
				tIds += id + ":";
				posX += holeAt[hole][0] * scale + ":";
				tPosY += holeAt[hole][1] * scale + ":";
			}
			add(tplo, "Plate", "GTP-" + type, tplo(16 * scale, 18 * scale, 8 * scale, 45 * scale), "Type", type + " mm",
					"mmWidth", "" + 16 * scale, "mmLength", "" + 45 * scale, "HoleID", tIds, "HPosX", posX, "HPosY", tPosY);
			for (int length = 16; length <= 28; length += 4) {
				add(tplo, "Screw", "GTS-" + type + "-" + length, box(Double.parseDouble(type), length), "Diam", type, "mmDiam",
						type, "mmHeadDiam", "" + 2 * Double.parseDouble(type), "Length", "" + length, "mmLength", "" + length,
						"ScrewType", "cortical");
			}
		}

		MfrTemplateLib[] libs = {stem, cup, knee, uni, plate, screws, nail, tplo};
		for (MfrTemplateLib lib : libs) {
			String err = lib.write(dir, dir, null);
			if (err != null) {
				throw new IOException(err);
			}
			File db = new File(dir, lib.getFileName());
			JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, lib.getFileNameRoot() + ".OVT")));
			try {
				jar.putNextEntry(new JarEntry(lib.getFileNameRoot() + ".DB"));
				FileInputStream in = new FileInputStream(db);
				try {
					in.transferTo(jar);
				} finally {
					in.close();
				}
				jar.closeEntry();
			} finally {
				jar.close();
			}
			db.delete();
		}
	}

	private static MfrTemplateLib lib(String product, String productClass, String prosthesis, String procedure,
			String fixing) {
		MfrTemplateLib lib = new MfrTemplateLib();
		lib.setMfrName(GenericManufacturer.MANUFACTURER_NAME);
		lib.setProduct(product);
		lib.setProductClassName(productClass);
		lib.setExtraHeaderFields(new TreeMap());
		Vector prostheses = new Vector();
		prostheses.add(prosthesis);
		lib.setProstheses(prostheses);
		lib.setProcedure(procedure);
		lib.setFixingMethod(fixing);
		lib.setRecords(new Vector());
		lib.setCompatibilityVersion(2);
		lib.setDataVersion(1);
		lib.setBuildVersion("FINAL");
		return lib;
	}

	private static MfrTemplateLibRecord add(MfrTemplateLib lib, String component, String partNumber, GeneralPath outline,
			String... fields) {
		MfrTemplateLibRecord rec = new MfrTemplateLibRecord();
		rec.setProductRange(lib.getProductName());
		rec.setComponent(component);
		rec.setPartType(component);
		rec.setPartNumber(partNumber);
		rec.setOkToFlip(true);
		rec.setOutline(new TemplateDrawing(outline));
		for (int i = 0; i < fields.length; i += 2) {
			rec.put(fields[i], fields[i + 1]);
		}
		lib.getRecords().add(rec);
		return rec;
	}

	private static GeneralPath box(double width, double length) {
		return new GeneralPath(new Rectangle2D.Double(-width / 2, 0, width, length));
	}

	/** A T: the head, headWidth across and headLength long, on a shaft shaftWidth across, length long in all. */
	private static GeneralPath tplo(double headWidth, double headLength, double shaftWidth, double length) {
		GeneralPath path = new GeneralPath(new Rectangle2D.Double(-headWidth / 2, 0, headWidth, headLength));
		path.append(new Rectangle2D.Double(-shaftWidth / 2, headLength, shaftWidth, length - headLength), false);
		return path;
	}

	private static GeneralPath circle(double diameter) {
		return new GeneralPath(new Ellipse2D.Double(-diameter / 2, -diameter / 2, diameter, diameter));
	}
}
