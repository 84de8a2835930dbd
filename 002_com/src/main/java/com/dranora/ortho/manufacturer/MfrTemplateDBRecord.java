/*
 * Template record that carries manufacturer identifiers (part, drawing, revision, change note,
 * extra ID and sub-part numbers), a drawing and text labels taken from a library record. getReport
 * turns these into report rows, with notes first and then each non-empty identifier. makeFigure
 * builds a template figure for the record's component. Saving writes each field under its own
 * archive tag after the superclass data. Restoring is called once per tag, fills the matching
 * field and passes unknown tags to the superclass.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateDrawing;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.templatedb.TextLabel;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

// ============================================================================
// MfrTemplateDBRecord
// ============================================================================
abstract public class MfrTemplateDBRecord extends TemplateDBRecord
   {

   /**
    * A single shared bundle supplies the localized row labels used by getReport and getItemLabel.
    */
   private static final OVResourceBundle mResBundle = OVResourceBundle
         .getBundle("com.dranora.ortho.manufacturer.ResBundle");

   /**
    * These IDs select the labels in getItemLabel. Any other value falls back to the generic "ID"
    * label.
    */
   public static final int PART_NUMBER_ID = 1;
   public static final int DRAWING_NUMBER_ID = 2;
   public static final int REVISION_NUMBER_ID = 3;
   public static final int CHANGE_NOTE_NUMBER_ID = 4;
   public static final int EXTRA_ID = 5;

   private String mPartNumber;
   private String mSubPartNumbers;
   private TemplateDrawing mDrawing;
   /**
    * Final, so the reference never changes. Restore fills it by appending to the vector.
    */
   private final Vector<TextLabel> mLabels;
   private String mDrawingNum;
   private String mRevision;
   private String mChangeNote;
   private String mXtraID;

   public MfrTemplateDBRecord(int componentID, TemplateLibRecord rec) throws IllegalArgumentException
      {
      // The view, body side, drawn side and force-flip flag go to the superclass. The identifiers,
      // drawing and labels are stored here.
      super(componentID, rec.getView(), rec.getBodySide(), rec.getDrawnSide(), rec.getForceFlip());

      mPartNumber = rec.getPartNumber();
      mSubPartNumbers = rec.getSubPartNumbers();
      mDrawing = rec.getDrawing();
      mLabels = rec.getLabels();
      mDrawingNum = rec.getDrawingNum();
      mRevision = rec.getRevision();
      mChangeNote = rec.getChangeNote();
      mXtraID = rec.getXtraID();
      }

   // ------------------------------------------------------------------------
   // Soft Constructor
   //
   public MfrTemplateDBRecord()
      {
      // Starts empty so that archive restore can append labels. The string fields and the drawing
      // stay null until their tags are read.
      mLabels = new Vector<>();
      }

   // ---------------------------------------------------------------------
   // getPartNumbers
   //
   public String getPartNumbers()
      {
      return mPartNumber;
      }

   // ---------------------------------------------------------------------
   // getReport
   // 
   // ---------------------------------------------------------------------
   @Override
   public Vector<ReportItem> getReport()
      {
      Vector<ReportItem> report = new Vector<>();

      // Each label with non-null contents becomes a "note" row, ahead of all identifier rows.
      // Labels with null contents are skipped.
      if(mLabels.size() > 0)
         {
         Iterator<TextLabel> i = mLabels.iterator();
         while (i.hasNext())
            {
            TextLabel tl = i.next();
            if(tl.getContents() != null)
               {
               report.add(new ReportItem(mResBundle.getString("note"), tl.getContents()));
               }
            }
         }

      // An identifier produces a row only when it is neither null nor empty. Every identifier row,
      // and the sub-part request, passes the same value 11.
      if(mPartNumber != null && !mPartNumber.equals(""))
         {
         report.add(new ReportItem(getItemLabel(PART_NUMBER_ID), mPartNumber, 11));
         }

      if(mDrawingNum != null && !mDrawingNum.equals(""))
         {
         report.add(new ReportItem(getItemLabel(DRAWING_NUMBER_ID), mDrawingNum, 11));
         }

      if(mRevision != null && !mRevision.equals(""))
         {
         report.add(new ReportItem(getItemLabel(REVISION_NUMBER_ID), mRevision, 11));
         }

      if(mChangeNote != null && !mChangeNote.equals(""))
         {
         report.add(new ReportItem(getItemLabel(CHANGE_NOTE_NUMBER_ID), mChangeNote, 11));
         }
      if(mXtraID != null && !mXtraID.equals(""))
         {
         report.add(new ReportItem(getItemLabel(EXTRA_ID), mXtraID, 11));
         }

      // The base method returns null, which adds nothing. A subclass can override it to turn the
      // sub-part string into extra rows.
      Vector<ReportItem> subComponentsReport = getSubPartsReport(mSubPartNumbers, 11);
      if(subComponentsReport != null)
         {
         report.addAll(subComponentsReport);
         }

      return report;
      }

   // ---------------------------------------------------------------------
   // getItemLabel
   //
   // ---------------------------------------------------------------------
   protected String getItemLabel(int itemID)
      {
      // Each known ID returns its own bundle label here. Unknown IDs leave the switch and get the
      // generic label.
      switch (itemID)
         {
         case PART_NUMBER_ID:
            return mResBundle.getString("Part_Number");
         case DRAWING_NUMBER_ID:
            return mResBundle.getString("Drawing_Number");
         case REVISION_NUMBER_ID:
            return mResBundle.getString("Revision_Number");
         case CHANGE_NOTE_NUMBER_ID:
            return mResBundle.getString("Change_Note");
         case EXTRA_ID:
            return mResBundle.getString("Extra_ID");
         default:
            break;
         }
      return mResBundle.getString("ID");
      }

   // ---------------------------------------------------------------------
   // getSubPartsReport
   //
   // ---------------------------------------------------------------------
   protected Vector<ReportItem> getSubPartsReport(String subPartNumbers, int reportType)
      {
      // Returning null tells getReport to add no sub-part rows.
      return null;
      }

   // ---------------------------------------------------------------------
   // makeFigure
   //
   // ---------------------------------------------------------------------
   @Override
   public Figure makeFigure(VectorPad panel, ProsthesisTemplate template, Prosthesis pros)
      {
      // The figure is tied to this record's component ID and the given template, then attached to
      // the panel.
      ProsthesisTemplateFigure fig = new MfrTemplateFigure(getComponentID(), template);
      fig.setVectorPanel(panel);
      return fig;
      }

   @Override
   abstract public boolean matches(ProsthesisSpec spec);

   @Override
   abstract public ProsthesisSpec getProsthesisSpec();

   public TemplateDrawing getDrawing()
      {
      return mDrawing;
      }

   public Vector<TextLabel> getLabels()
      {
      return mLabels;
      }

   /**
    * True when a drawing exists or at least one label exists. For example, no drawing and one
    * label gives true, and no drawing and no labels gives false.
    */
   public boolean hasDisplayContent()
      {
      boolean hasDrawing = getDrawing() != null;
      boolean hasLabel = !getLabels().isEmpty();

      return hasDrawing || hasLabel;
      }

   // ---- SAVE AND RESTORE DATA TO/FROM ARCHIVES ------------------------------
   // ---------------------------------------------------------------------
   // saveObjectArchiveData
   //
   // ---------------------------------------------------------------------
   @Override
   public void saveObjectArchiveData(ObjectArchiveStream save)
         throws IOException,
         ClassNotFoundException
      {
      // The superclass entries are written first, and this record's tagged entries follow.
      super.saveObjectArchiveData(save);

      save.writeSimpleObject(mPartNumber, MFRDBREC_PARTNUM_ARC);
      save.writeSimpleObject(mSubPartNumbers, MFRDBREC_SUBPARTNUM_ARC);
      save.writeSimpleObject(mDrawingNum, MFRDBREC_DRWGNUM_ARC);
      save.writeSimpleObject(mRevision, MFRDBREC_REVISION_ARC);
      save.writeSimpleObject(mChangeNote, MFRDBREC_CHANGENOTE_ARC);
      save.writeSimpleObject(mXtraID, MFRDBREC_XTRAID_ARC);

      // The drawing is written only when present. An archive without it restores with mDrawing
      // left null.
      if(mDrawing != null)
         {
         mDrawing.saveObjectArchive(save, MFRDBREC_DRAWING_ARC);
         }

      // Every label is written under the same tag, and restore appends them back in the order they
      // are read.
      for (TextLabel label : mLabels)
         {
         label.saveObjectArchive(save, MFRDBREC_TEXTLABEL_ARC);
         }

      return;
      }

   // ---------------------------------------------------------------------
   // restoreObjectArchiveData
   //
   // ---------------------------------------------------------------------
   @Override
   public void restoreObjectArchiveData(ObjectRestoreStream restore)
         throws OptionalDataException,
         ClassNotFoundException,
         IOException
      {
      // Called once per archived entry, and the class ID of that entry decides which field is
      // filled.
      switch (restore.getClassID())
         {
         case MFRDBREC_PARTNUM_ARC:
            mPartNumber = restore.readString();
            break;

         case MFRDBREC_DRWGNUM_ARC:
            mDrawingNum = restore.readString();
            break;

         case MFRDBREC_REVISION_ARC:
            mRevision = restore.readString();
            break;

         case MFRDBREC_CHANGENOTE_ARC:
            mChangeNote = restore.readString();
            break;

         case MFRDBREC_XTRAID_ARC:
            mXtraID = restore.readString();
            break;

         case MFRDBREC_DRAWING_ARC:
            mDrawing = restore.restoreObjectReference(new TemplateDrawing());
            break;

         case MFRDBREC_TEXTLABEL_ARC:
            // Labels are appended, so restoring into a record that already holds labels adds to
            // them rather than replacing them.
            TextLabel label = restore.restoreObjectReference(new TextLabel());
            mLabels.add(label);
            break;

         case MFRDBREC_SUBPARTNUM_ARC:
            mSubPartNumbers = restore.readString();
            break;

         // Tags not handled here belong to the superclass, which restores its own fields.
         default:
            super.restoreObjectArchiveData(restore);
            break;
         }
      }

   }
