/*
 * Holds a template-library record for one knee component together with the KneeProsthesisSpec that
 * describes it, and uses that spec to build a report, to choose among candidate records, and to
 * archive the record. The constructor accepts only component IDs 3, 4, 5 and 7. The record's
 * component ID decides which spec fields matches() compares and how getReport() labels the size
 * fields. The spec comes from the subclass through makeProsthesisSpec(), both when a record is
 * built from a library record and when one is restored from an archive. When saving, the spec is
 * written after the superclass data.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class KneeTemplateDBRecord
	extends MfrTemplateDBRecord	{

		private static final OVResourceBundle mResBundle =  OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

		//
		//	Constructors
		//

		public KneeTemplateDBRecord() {
		}

		public KneeTemplateDBRecord (int componentID, TemplateLibRecord rec)
			throws IllegalArgumentException
			{
			super(componentID, rec);
			// The spec is created before the component ID is checked, so an unknown ID throws only
			// after the superclass constructor and makeProsthesisSpec() have already run.
			mSpec = makeProsthesisSpec();

			switch (componentID)	{
				case 3:
				case 4:
				case 5:
				case 7:
					break;
				default :
					throw new IllegalArgumentException("KneeTemplateDBRecord.<init>() got an unknown part ID ("
					 + componentID + ")");
				}

			}

		//
		// 	toString()
		//

		@Override
		public String toString() {
			// Records made with the no-argument constructor have no spec until a restore supplies
			// one, so this and getReport() rely on the spec having been restored first.
			return "{" + DebugUtils.getClassName(this) + ": " + mSpec.toString() + "}";
		}

		//
		//	Report methods
		//

		@Override
		public Vector getReport() {
			// Items appear in the order they are added, with the superclass items appended last.
			// Any spec field whose code equals DONT_CARE is left out of the report.
			int componentID = getComponentID();
			Vector report = new Vector();
			if (mSpec.getFemoralSizeCode() != DONT_CARE)	{
				// Component 7 labels the femoral size as a bearing size; every other component ID
				// labels the same value as a stem size.
				if (componentID == 7)	{
					report.add(new ReportItem(mResBundle.getString("Femoral_bearing_size"), mSpec.getFemoralSizeDisplay()));
				}
				else	{
					report.add(new ReportItem(mResBundle.getString("Femoral_stem_size"), mSpec.getFemoralSizeDisplay()));
				}
			}
			if (mSpec.getFemStemLengthCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_stem_length"), mSpec.getFemStemLengthDisplay()));
			}
			if (mSpec.getFemSurfaceCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_stem_surface"), mSpec.getFemSurfaceDisplay()));
			}
			if (mSpec.getFemStyleCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_stem_style"), mSpec.getFemStyleDisplay()));
			}
			if (mSpec.getFemBearingStyleCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_bearing_style"), mSpec.getFemBearingStyleDisplay()));
			}
			if (mSpec.getFemThicknessCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_bearing_thick"), mSpec.getFemThicknessDisplay()));
			}


			// Component 5 labels the tibial size as an insert size; every other component ID
			// labels it as a stem size.
			if (mSpec.getTibialSizeCode() != DONT_CARE)	{
				if (componentID == 5)	{
					report.add(new ReportItem(mResBundle.getString("Tibial_insert_size"), mSpec.getTibialSizeDisplay()));
				}
				else	{
					report.add(new ReportItem(mResBundle.getString("Tibial_stem_size"), mSpec.getTibialSizeDisplay()));
				}
			}
			if (mSpec.getTibStemLengthCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_stem_length"), mSpec.getTibStemLengthDisplay()));
			}
			if (mSpec.getTibSurfaceCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_stem_surface"), mSpec.getTibSurfaceDisplay()));
			}

			if (mSpec.getFemTypeCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_stem_type"), mSpec.getFemTypeDisplay()));
			}
			if (mSpec.getFemBearingTypeCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Femoral_bearing_type"), mSpec.getFemBearingTypeDisplay()));
			}
			if (mSpec.getTibTypeCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_stem_type"), mSpec.getTibTypeDisplay()));
			}
			if (mSpec.getTibInsertTypeCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_insert_type"), mSpec.getTibInsertTypeDisplay()));
			}
			if (mSpec.getTibStyleCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_stem_style"), mSpec.getTibStyleDisplay()));
			}
			if (mSpec.getTibThicknessCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_bearing_thick"), mSpec.getTibThicknessDisplay()));
			}

			if (mSpec.getInsertThicknessCode() != DONT_CARE)	{
				// The insert thickness is shown through getThicknessDisplay(), paired with
				// getInsertThicknessCode() as the test for whether to include it.
				report.add(new ReportItem(mResBundle.getString("Tibial_insert_thick"), mSpec.getThicknessDisplay()));
			}

			if (mSpec.getTibInsertStyleCode() != DONT_CARE)	{
				report.add(new ReportItem(mResBundle.getString("Tibial_insert_style"), mSpec.getTibInsertStyleDisplay()));
			}


			// The superclass items go after all knee items, so callers see component details
			// first.
			report.addAll(super.getReport());
			return report;
		}

		//
		//	getProsthesisSpec()
		//

		@Override
		public ProsthesisSpec getProsthesisSpec() {
			return mSpec;
		}


		//
		//	matches()
		//
		//	Used to determine which of multiple prosthesis components to return
		//	when picking a template
		//

		@Override
		public boolean matches (ProsthesisSpec otherSpec) {
			boolean matches = true;
			// A null spec or one that is not a KneeProsthesisSpec is not compared at all and
			// counts as a match.
			if (otherSpec != null && otherSpec instanceof KneeProsthesisSpec)	{
				KneeProsthesisSpec spec = (KneeProsthesisSpec) otherSpec;

				// check the view
				matches = matches && mSpec.viewsMatch(spec);

				// Only the fields for this record's component are compared, and only after the
				// view check. A requested code of DONT_CARE acts as a wildcard, and once a field
				// differs the later checks are skipped. An unlisted component ID is matched on the
				// view alone.
				switch (getComponentID())	{
					case 4:
						{
							int tib = spec.getTibialSizeCode();
							int len = spec.getTibStemLengthCode();
							if (matches && tib != DONT_CARE)	{
							// For example, a requested tibial size code of 3 against a record
							// holding 4 sets matches to false, and the stem length, surface,
							// style, thickness and type checks below are then skipped.
							matches = tib == mSpec.getTibialSizeCode();
							}
							if (matches && len != DONT_CARE)	{
							matches = len == mSpec.getTibStemLengthCode();
							}
							int surface = spec.getTibSurfaceCode();
							int style = spec.getTibStyleCode();
							if (matches && surface != DONT_CARE)	{
							matches = surface == mSpec.getTibSurfaceCode();
							}
							if (matches && style != DONT_CARE)	{
							matches = style == mSpec.getTibStyleCode();
							}
							int thk = spec.getTibThicknessCode();
							if (matches && thk != DONT_CARE)	{
							matches = thk == mSpec.getTibThicknessCode();
							}

							int type = spec.getTibTypeCode();
							if (matches && type != DONT_CARE)	{
							matches = type == mSpec.getTibTypeCode();
							}
						}
						break;

					case 3:
						{
							int fem = spec.getFemoralSizeCode();
							int len = spec.getFemStemLengthCode();
							if (matches && fem != DONT_CARE)	{
							matches = fem == mSpec.getFemoralSizeCode();
							}
							if (matches && len != DONT_CARE)	{
							matches = len == mSpec.getFemStemLengthCode();
							}
							int surface = spec.getFemSurfaceCode();
							int style = spec.getFemStyleCode();
							if (matches && surface != DONT_CARE)	{
							matches = surface == mSpec.getFemSurfaceCode();
							}
							if (matches && style != DONT_CARE)	{
							matches = style == mSpec.getFemStyleCode();
							}
						int type = spec.getFemTypeCode();
						if (matches && type != DONT_CARE)	{
						matches = type == mSpec.getFemTypeCode();
						}
						}
						break;

					case 5:
						{
							int thk = spec.getInsertThicknessCode();
							int tib = spec.getTibialSizeCode();
							if (matches && thk != DONT_CARE)	{
								matches = thk == mSpec.getInsertThicknessCode();
								}
							if (matches && tib != DONT_CARE)	{
								matches = matches & tib == mSpec.getTibialSizeCode();
								}
							int style = spec.getTibInsertStyleCode();
							if (matches && style != DONT_CARE)	{
								matches = style == mSpec.getTibInsertStyleCode();
								}
							int type = spec.getTibInsertTypeCode();
							if (matches && type != DONT_CARE)	{
								matches = type == mSpec.getTibInsertTypeCode();
								}

						}
						break;

					case 7:
						{
							int thk = spec.getFemThicknessCode();
							int fem = spec.getFemoralSizeCode();
							if (matches && thk != DONT_CARE)	{
							matches = thk == mSpec.getFemThicknessCode();
							}
							if (matches && fem != DONT_CARE)	{
							matches = matches & fem == mSpec.getFemoralSizeCode();
							}
							int style = spec.getFemBearingStyleCode();
							if (matches && style != DONT_CARE)	{
							matches = style == mSpec.getFemBearingStyleCode();
							}
							int type = spec.getFemBearingTypeCode();
							if (matches && type != DONT_CARE)	{
							matches = type == mSpec.getFemBearingTypeCode();
							}
						}
						break;

					// Component IDs other than 3, 4, 5 and 7 cannot reach here through the
					// checking constructor, but a restored record is compared on the view alone.
					default:
					break;
				}

			}
			return matches;
		}

		//
		//	saveObjectArchiveData()
		//

		@Override
		public void saveObjectArchiveData (ObjectArchiveStream save)
			throws IOException, ClassNotFoundException
			{
			// Superclass data is written first, then the spec writes itself to the same stream.
			super.saveObjectArchiveData(save);
			mSpec.saveObjectArchive(save);
			}

		//
		//	restoreObjectArchiveData()
		//

		@Override
		public void restoreObjectArchiveData (ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException
			{
			// The restore stream delivers one tagged entry per call; the spec is recognised by its
			// KNEESPEC_ARC class ID, not by its position after the superclass data.
			switch (restore.getClassID())	{
				case KNEESPEC_ARC :
					// A fresh spec from the subclass is handed to restoreObjectReference, and the
					// object it returns becomes this record's spec.
					mSpec = restore.restoreObjectReference(makeProsthesisSpec());
					break;

				default :
					// Any other class ID belongs to the superclass data and is passed up for it to
					// read.
					super.restoreObjectArchiveData(restore);
					break;
				}
			}

		//
		//	Abstract methods
		//

		protected abstract KneeProsthesisSpec makeProsthesisSpec();

		//
		//	Instance variables
		//

		private KneeProsthesisSpec mSpec;

	}
