/*
 * Prints debug traces for archive records and gives the archivable callbacks empty bodies, so
 * saving or restoring this object writes and reads no data of its own. Both archive streams call
 * the static dbgDisplay only while their debug switch is on. A type ID of -1 selects decoding of
 * the class ID; any other type ID is looked up in a table of type names.
 */
package com.dranora.ortho.archive;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;

public class OrthoArchiveDebug implements DranoRaArchivable {

	public static void dbgDisplay(int theClassID, int theTypeID) {
		if (theTypeID == -1) {
			String className = "";
			String manName = "";
			String prodName = "";

			// Split the class ID into its class, manufacturer and product parts
			int classID = theClassID / 1000000;
			// Each step keeps the leading digits of one field and subtracts them. For example,
			// 3041207 gives classID 3000000 and leaves 41207, then manID 40000 leaves 1207, then
			// prodID is 1200.
			classID *= 1000000;
			theClassID -= classID;
			int manID = theClassID / 10000;
			manID *= 10000;
			theClassID -= manID;
			int prodID = theClassID / 100;
			prodID *= 100;

			// Only exact multiples from 1000000 to 9000000 get a name; any other value leaves
			// className empty.
			switch (classID) {
				case 1000000:
					className = "Manufacturer";
					break;
				case 2000000:
					className = "Product";
					break;
				case 3000000:
					className = "Prosthesis";
					break;
				case 4000000:
					className = "Component";
					break;
				case 5000000:
					className = "Prosthesis Template";
					break;
				case 6000000:
					className = "Prosthesis Spec";
					break;
				case 7000000:
					className = "Template DB";
					break;
				case 8000000:
					className = "Template Lib";
					break;
				case 9000000:
					className = "Template DB Record";
					break;
				default: break;
			}
			// IDs below one million, including negative ones, give a classID of zero or less and
			// print nothing.
			if (classID > 0) {
				System.out.println(

					"Serialise: "
						+ className
						+ ", "
						+ manName
						+ ", "
						+ prodName
						);
			}
		} else {
			String className = "";
			String typeName = "";
			// Reference types use codes 1 to 14, primitives and arrays start at 100, and -2 marks
			// user defined types; a code without a case leaves typeName empty.
			switch (theTypeID) {
				case -2:
					typeName = "User Defined";
					break;
				case 1:
					typeName = "Boolean";
					break;
				case 2:
					typeName = "Byte";
					break;
				case 3:
					typeName = "Character";
					break;
				case 4:
					typeName = "Short";
					break;
				case 5:
					typeName = "Integer";
					break;
				case 6:
					typeName = "Long";
					break;
				case 7:
					typeName = "Float";
					break;
				case 8:
					typeName = "Double";
					break;
				case 9:
					typeName = "String";
					break;
				case 10:
					typeName = "StringBuffer";
					break;
				case 11:
					typeName = "Date";
					break;
				case 13:
					typeName = "NumberFormat";
					break;
				case 14:
					typeName = "DecimalFormat";
					break;
				case 100:
					typeName = "int";
					break;
				case 101:
					typeName = "boolean";
					break;
				case 102:
					typeName = "double";
					break;
				case 103:
					typeName = "short";
					break;
				case 104:
					typeName = "long";
					break;
				case 105:
					typeName = "float";
					break;
				case 106:
					typeName = "byte";
					break;
				case 107:
					typeName = "char";
					break;
				case 108:
					typeName = "byte[]";
					break;
				case 109:
					typeName = "GeneralPath";
					break;
				case 111:
					typeName = "int[]";
					break;
				case 112:
					typeName = "float[]";
					break;
				case 113:
					typeName = "double[]";
					break;
				case 114:
					typeName = "AffineTransform";
					break;
				case 115:
					typeName = "Point2D";
					break;
				case 116:
					typeName = "UPoint";
					break;
				case 117:
					typeName = "ArchivableUniqueID";
					break;
				default: break;
			}
		}
	}

	@Override public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException, ClassNotFoundException {
	}

	@Override public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException, ClassNotFoundException {
	}

	@Override public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
	}

	@Override public void restoreToAction(Object action) {
	}
}
