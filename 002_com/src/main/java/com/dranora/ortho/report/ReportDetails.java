/*
 * Builds a patient and series report by writing headings, data lines, paragraphs and screenshots
 * into a ReportContent sink, with label and message text taken from the report resource bundle.
 * The buildReport entry points check the series and its patient, then write the sections in a
 * fixed order: title, demo warning, date, patient, user, each procedure, measurements, X-ray views
 * and notes. Each section is gated by an OVFeatureManager allow flag unless the report is not an
 * image export. One OVPreferences patient-detail level (1 full, 2 suppressed, any other value ID
 * only) governs both the report body and the page header. Prosthesis lines come from ReportItem
 * objects, and their type codes are passed through to the sink.
 */
package com.dranora.ortho.report;

import com.dranora.display.api.Scaling;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.feature.FeatureManager;
import com.dranora.gui.customfields.CustomFields;
import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.customfields.data.CustomFieldSection;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.ProcedureDataMessages;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisInformation;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.MedicalImage;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.ortho.series.XRay;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCut;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Class to build report (historical notes)
 *
 */
public class ReportDetails
{
    /**
     * Shared bundle for the label and message text written by this class, loaded once when the
     * class is initialised.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.report.ResBundle");
    /**
     * Heading used in the measurement section for measurements tied to no view, and for views that
     * have no X-ray.
     */
    private static String NO_VIEW_TEXT = mResBundle.getString("Extra_measurements");

   /**
     * Builds a report for the current series.
     */
    public static boolean buildReport(ReportContent content, boolean addNotes, boolean saving)
    {
        // Uses the globally current series and returns false without writing anything when there
        // is no series or it has no patient.
        Series currSeries = Series.getCurrentSeries();
        if (currSeries != null && currSeries.getPatient() != null)
        {
            // A null sink is replaced by a fresh ReportContentPane, but only the local variable
            // changes, so the caller gets back just the boolean result and not the pane.
            if(content == null)
            {
                content = new ReportContentPane();
            }
            // Delegates with exportWithImage false, so every section is written whatever the
            // feature flags say; notes still depend on addNotes.
            return ReportDetails.buildReport(currSeries, content, addNotes, saving, false);
        }
        else
        {
            return false;
        }
    }

    /**
     * Writes the full report for the given series into content, and the order of the calls here
     * fixes the order of the sections. When exportWithImage is false every section is written;
     * when it is true, a section is written only if its OVFeatureManager allow flag is set.
     * Returns true whenever content is non-null, even if nothing was written because the series or
     * its patient is missing.
     */
    public static boolean buildReport(Series series, ReportContent content, boolean addNotes, boolean saving,
                                 boolean exportWithImage)
    {

        // Nothing is written unless the series, its patient and the sink are all present.
        if (series != null && series.getPatient() != null && content != null)
        {
            content.appendHeading(OVFeatureManager.getReportTitle(), 1);

            // Output warning to report if in demo mode
            //
            if (FeatureManager.isDemo() == true)
            {
                // The warning is wrapped in newlines so it stands apart from the title and the
                // date line.
                StringBuilder sb = new StringBuilder("\n");
                sb.append(mResBundle.getString("Demo_Warning"));
                sb.append("\n");
                content.appendParagraph(sb.toString());
            }

            // The report date is the current time in the language-level default date format,
            // unlike birth dates, which use the country-level long format.
            content.appendDataLine(mResBundle.getString("Report_Date"), LocaleFactory.getLanguageInstance().getDateInstance().format(new Date()));

            if ((OVFeatureManager.allowPatientReport()==true) || (exportWithImage==false))
            {
                content.appendHeading(mResBundle.getString("Patient_Details"), 2);
                // The life stage reported is the series' base life stage, not one taken from a
                // procedure.
                ReportDetails.writePatientReport(series.getPatient(), series.getBaseLifeStage(), content);
            }

            if ((OVFeatureManager.allowUserReport()==true) || (exportWithImage==false))
            {
               content.appendHeading(mResBundle.getString("User_Details"), 2);
               ReportDetails.writeUserReport(series, content);
            }

            if((OVFeatureManager.allowProcedureReport()==true) || (exportWithImage==false))
            {
               // Each procedure writes its own level-2 heading inside writeProcedureDataReport, so
               // no section heading is added here.
               Iterator procedureDataItt = series.getProcedureList().iterator();
               while(procedureDataItt.hasNext())
               {
                  ProcedureData procedureData = (ProcedureData)procedureDataItt.next();
                  ReportDetails.writeProcedureDataReport(procedureData, content, saving);
               }
            }

            if ((OVFeatureManager.allowPlanningReport()==true) || (exportWithImage==false))
            {
                content.appendHeading(mResBundle.getString("Planning_Results"), 2);
                ReportDetails.writeMeasurementReport(series, series.getMeasurements(), content);
            }

            if ((OVFeatureManager.allowXraysReport()==true) || (exportWithImage==false))
            {
                content.appendHeading(mResBundle.getString("Xrays"), 2);
                ReportDetails.writeViewReports(series, content);
            }

            if ((OVFeatureManager.allowNotesReport()==true) || (exportWithImage==false))
            {
                // Notes need both the feature gate and the caller's addNotes request.
                if(addNotes==true)
                {
                    content.appendHeading(mResBundle.getString("Additional_Notes"), 2);
                    writeNotesReport(series, content);
                }
            }

            writePrize(series, content);

        }
        return content != null;
    }

    /**
     * Writes the series' custom note fields section by section. Each entry becomes one formatted
     * string, and a section's strings go out together as one data line if the section is labelled,
     * or as one paragraph if it is not. If nothing is written (no fields, empty fields, note
     * output turned off, or every entry lacking a value), a single no-custom-fields paragraph is
     * written instead.
     */
    private static void writeNotesReport(Series series, ReportContent content)
    {
        boolean fieldsAdded = false;
        CustomFields fields = series.getNoteFields();
        if (fields != null && !fields.isEmpty() && fields.shouldOutputNotes())
        {

            // The optional form title is written first, as its own data line.
            String title = fields.getDisplayTitle();
            if(title != null)
            {
                content.appendDataLine(mResBundle.getString("customFieldTitle"), 
                                       mResBundle.getString("customFieldData", I18NString.getI18NString(title)));
            }

            // Sections are written in the order the fields' iterator returns them.
            for(Iterator i = fields.getIterator() ; i.hasNext() ;)
            {
                CustomFieldSection section = (CustomFieldSection)i.next();
                String sectionLabel = section.getLabel();
                
                List entryList = new ArrayList();
                for(Iterator e = section.getEntriesIterator() ; e.hasNext() ;)
                {
                    CustomFieldEntry entry = (CustomFieldEntry) e.next();
                    String entryLabel = entry.getLabel();
                    String entryPost = entry.getPostLabel();
                    // A missing post-label is formatted as an empty string rather than causing the
                    // entry to be skipped.
                    if (entryPost == null)
                    {
                        entryPost = "";
                    }
                    String entryValue = entry.getValue();
                    // Entries without a value are dropped, so a section whose entries all lack
                    // values produces no output.
                    if (entryValue == null)
                    {
                        continue;
                    }
                    // Labelled entries use the three-argument customFieldEntry pattern; unlabelled
                    // ones use customFieldEntry2 with only the value and the post-label.
                    if (entryLabel != null)
                    {
                        
                        entryList.add(mResBundle.getString(
                                                        "customFieldEntry", 
                                                        new I18NString[]{I18NString.getI18NString(entryLabel),
                                                        I18NString.getI18NString(entryValue),
                                                        I18NString.getI18NString(entryPost)}));
                    }
                    else
                    {
                        entryList.add(mResBundle.getString(
                                                        "customFieldEntry2", 
                                                        new I18NString[]{I18NString.getI18NString(entryValue),
                                                        I18NString.getI18NString(entryPost)}));
                    }
                }
                // Only sections that produced at least one entry count towards fieldsAdded.
                if (entryList.size() > 0)
                {
                    String[] entries = new String[entryList.size()];
                    entries = (String[])entryList.toArray(entries);
                    if (sectionLabel == null) //no label
                    {
                        content.appendParagraph(entries);
                    }
                    else
                    {
                        content.appendDataLine(sectionLabel, entries);
                    }
                    fieldsAdded = true;
                }
            }
        }
        
        if(fieldsAdded == false)
            content.appendParagraph(mResBundle.getString("NOcustomFields"));
    }
    
    /**
      * Returns the page header with the patient's ID, name and DOB
      */
    public static String getReportHeader()
    {
        // Delegates with the current series, which may be null and then gives an empty header.
        Series currSeries = Series.getCurrentSeries();
        return getReportHeader(currSeries);
    }

    /**
     * Builds the one-line page header at the OVPreferences detail level. Level 2 shows only the
     * report title, level 1 shows the ID, name and long-format date of birth, and any other value
     * shows only the ID. Returns an empty string when the series or its patient is null.
     */
    public static String getReportHeader(Series currSeries)
    {

        StringBuffer header = new StringBuffer();
        if (currSeries != null)
        {
            PatientDetails patient = currSeries.getPatient();
            int patientDetailLevel = OVPreferences.getPatientDetails();

            if (patient != null)
            {
                if(patientDetailLevel!=2)
                {
                    // The patient prefix is written even when the ID is empty, and each item that
                    // is present is followed by a run of spaces as a separator.
                    header.append(mResBundle.getString("Patient_"));
                    String id = patient.getID();
                    if (id != null && id.length() > 0)
                    {
                        header.append(id);
                        header.append("    ");
                    }

                    if(patientDetailLevel==1)
                    {
                        String name = patient.getClearName();
                        if (name != null && name.length() > 0)
                        {
                            header.append(name);
                            header.append("     ");
                        }

                        Date dob = patient.getClearDOB();
                        if (dob != null)
                        {
                            // Birth dates use the country-level long date format; the Date object
                            // only decides whether to show one, and the text comes from
                            // getClearDOB(dateFormat).
                            DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance(
                                DateFormatStyle.LONG);
                            header.append(mResBundle.getString("DOB_"));
                            header.append(patient.getClearDOB(dateFormat));
                            header.append("     ");
                        }
                    }
                }
                else
                {
                   header.append(OVFeatureManager.getReportTitle());
                }
            }
        }
        return header.toString();
    }

    /**
     * Writes the patient section at the same detail levels as getReportHeader, but missing values
     * are printed as Unknown instead of being left out. At level 2 only a suppression notice is
     * written, and the life stage is skipped as well.
     */
    private static void writePatientReport(PatientDetails patient, LifeStage lifeStage, ReportContent content)
    {
        int patientDetailLevel = OVPreferences.getPatientDetails();

        if(patientDetailLevel==2)
        {
            content.appendParagraph(mResBundle.getString("Patient_Details_Suppressed"));
        }
        else
        {
            // The ID line is written at every level except 2.
            String reportItem = patient.getID();
            if (reportItem == null)
            {
                reportItem = mResBundle.getString("Unknown");
            }
            content.appendDataLine(mResBundle.getString("ID"), reportItem);

            // Name, birth date, national ID, gender and notes appear only at level 1.
            if(patientDetailLevel==1)
            {
                reportItem = patient.getClearName();
                if (reportItem == null)
                {
                    reportItem = mResBundle.getString("Unknown");
                }
                content.appendDataLine(mResBundle.getString("Name"), reportItem);

                Date dobItem = patient.getClearDOB();
                if (dobItem == null)
                {
                    reportItem = mResBundle.getString("Unknown");
                }
                else
                {
                    DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.LONG);
                    reportItem = dateFormat.format(dobItem);
                }
                content.appendDataLine(mResBundle.getString("Date_of_Birth"), reportItem);

                reportItem = patient.getClearNationalID();
                if (reportItem == null)
                {
                    reportItem = mResBundle.getString("Unknown");
                }
                // The national ID label comes from the patient record, not from the bundle.
                content.appendDataLine(patient.getNationalIDLabel(), reportItem);

                reportItem = patient.getClearGender();
                if (reportItem == null)
                {
                    reportItem = mResBundle.getString("Unknown");
                }
                content.appendDataLine(mResBundle.getString("Gender"), reportItem);

                // Notes are the one item that is left out, rather than shown as Unknown, when null
                // or empty.
                reportItem = patient.getClearNotes();
                if (reportItem != null && reportItem.length() > 0)
                {
                    content.appendDataLine(mResBundle.getString("Notes"), reportItem);
                }
            }

            // Life stage ALL is not reported; a missing life stage is reported as not set
            //
            String lifeStageString = null;
            // Both null and NOT_SET fall through to the else branch; ALL leaves lifeStageString
            // null, which suppresses the line below.
            if ((lifeStage != null) && (lifeStage != LifeStage.NOT_SET))
            {
                if (lifeStage != LifeStage.ALL)
                {
                    lifeStageString = lifeStage.getI18NString();
                }
            }
            else
            {
                lifeStageString = mResBundle.getString("Not_Set");
            }
            if (lifeStageString != null)
            {
                content.appendDataLine(mResBundle.getString("Life_Stage"), lifeStageString);
            }
        }
    }

    /**
     * Writes who generated, committed and saved the series. The generated line lists the
     * templating user and institution; the committed and saved lines each add their own user and
     * institution only when the shared flags mark a difference, and then the date.
     */
    private static void writeUserReport(Series currSeries, ReportContent content)
    {
        // Commit and save dates share the language-level default date format.
        DateFormat fmt = LocaleFactory.getLanguageInstance().getDateInstance();

        Date commitDate = currSeries.getCommitDate();
        Date saveDate = currSeries.getSaveDate();

        String templatingUsername = currSeries.getTemplatingUser();
        String committingUsername = currSeries.getCommittingUser();
        String saveUsername = currSeries.getSaveUser();

        String templatingInstitution = currSeries.getTemplatingInstitution();
        String committingInstitution = currSeries.getCommittingInstitution();
        String saveInstitution = currSeries.getSaveInstitution();

        // An empty committing or save username counts as matching the templating user, and for
        // institutions a null value counts as matching. Each flag covers commit and save together:
        // if only the save user differs, usernameSame is false and the committed line also lists
        // the committing user.
        boolean usernameSame = (committingUsername.length()==0 || templatingUsername.equals(committingUsername)) &&
                               (saveUsername.length()==0 || templatingUsername.equals(saveUsername));
        boolean institutionsSame = (committingInstitution==null || templatingInstitution.equals(committingInstitution)) &&
                                   (saveInstitution==null || templatingInstitution.equals(saveInstitution));

        content.appendDataLine(mResBundle.getString("Report_Generated"), new String[] { templatingUsername, templatingInstitution });

        if (commitDate != null)
        {
            // Add the commit username and/or institution when they are different from that of templating
            // 
            ArrayList<String> commitedList = new ArrayList<String>();
            if(usernameSame==false)
            {
                commitedList.add(committingUsername);
            }
            if(institutionsSame==false)
            {
                commitedList.add(committingInstitution);
            }
            commitedList.add(fmt.format(commitDate));
            content.appendDataLine(mResBundle.getString("Committed"), commitedList.toArray(new String[0]));
        }

        if (saveDate != null)
        {
            // Add the save username and/or institution when they are different from that of templating
            // 
            ArrayList<String> savedList = new ArrayList<String>();
            if(usernameSame==false)
            {
                savedList.add(saveUsername);
            }
            if(institutionsSame==false)
            {
                savedList.add(saveInstitution);
            }
            savedList.add(fmt.format(saveDate));
            content.appendDataLine(mResBundle.getString("Saved"), savedList.toArray(new String[0]));
        }
    }

    /**
     * Writes one block per non-null view: a heading from the X-ray reference, the scaling status,
     * projection, side, window and level, and orientation, and for scaled views the image size
     * plus a screenshot of the view's draw pad. When no X-rays were viewed, a single notice
     * paragraph is written instead.
     */
    private static void writeViewReports(Series s, ReportContent content)
    {

        if (s.hasViewedXrays() == false)
        {
            content.appendParagraph(mResBundle.getString("No_views_were"));
        }
        else
        {
            TemplatingViewList views = s.getViewList();
            for (int i = 0; i < views.size(); i++)
            {
                TemplatingView view = views.get(i);
                if (view != null)
                {
                    String xrayNameHead = mResBundle.getString("template_view_header_unknown"); // just in case we do not know the name
                    if (view.getXRay() != null)
                    {
                        xrayNameHead = view.getXRay().getReference();
                    }

                    // References longer than 38 characters are split over two level-3 headings;
                    // for example, a 50-character reference gives a 38-character heading followed
                    // by a 12-character one.
                    if (xrayNameHead.length() > 38)
                    {
                        content.appendHeading(xrayNameHead.substring(0, 38), 3);
                        content.appendHeading(xrayNameHead.substring(38), 3);
                    }
                    else
                    {
                        content.appendHeading(xrayNameHead, 3);
                    }

                    // scale stays null for unscaled views, which later skips the image-size line
                    // and the screenshot.
                    Scaling scale = null;
                    if (view.isScaled() == false)
                    {
                        content.appendParagraph(mResBundle.getString("This_x_ray_has_not"));
                    }
                    else
                    {
                        scale = view.getScaling();
                        // A scaled view that was not calibrated by a marker also gets a warning
                        // that its measurements are approximate.
                        if (scale.scaledByMarker() == false)
                        {
                            content.appendParagraph(mResBundle.getString("Warning_approx_measures"));
                        }
                    }

                    content.appendDataLine(mResBundle.getString("XRay_View"), view.getCurrentXrayViewProjection().getI18NString());

                    // The measuring side is shown only when it is set (a non-zero ID) and differs
                    // from the template side; otherwise the planning side is shown if there is
                    // one.
                    if ((view.getMeasuringSideID() != 0) &&
                        (view.getTemplateSideID() != view.getMeasuringSideID()))
                    {
                        content.appendDataLine(mResBundle.getString("Measuring_Side"), view.getMeasuringSide());
                    }
                    else
                    {
                        if (view.getTemplateSide() != null)
                        {
                            content.appendDataLine(mResBundle.getString("Planning_Side"), view.getTemplateSide());
                        }
                    }
                    if (view.getXRay() != null)
                    {
                        // Window, level and orientation come from the X-ray's image details, so a
                        // view without an X-ray has none of these lines.
                        ReportDetails.writePresentationReport(view.getXRay().getImageDetails(), content);
                    }

                    if (scale != null)
                    {
                        // The size is taken in millimetres from the scaling, and both axes are
                        // formatted by Measurements.formatMMValue.
                        MDimension imageSize = scale.getImageSizeMM();
                        String w = Measurements.formatMMValue(imageSize.width);
                        String h = Measurements.formatMMValue(imageSize.height);
                        String widthMsg  = mResBundle.getString("width", I18NString.getI18NString(w));
                        String heightMsg = mResBundle.getString("height", I18NString.getI18NString(h));
                        content.appendDataLine(mResBundle.getString("Xray_image_size"), new String[] { widthMsg, heightMsg });

                        // The screenshot is added only for scaled views, after the size line.
                        content.addScreenshot(view.getImageDrawPad());
                    }
                }
            }
        }
    }

    /**
     * Lists each visible measurement grouped by view: a level-3 heading for each view that has
     * measurements, then, for each laterality in turn, every key, so the lines for one laterality
     * stay together. Left and right labels are combined with the laterality name through the
     * measurement_label pattern. If no line is written in any pass, a single no-measurements
     * paragraph follows.
     */
    private static void writeMeasurementReport(Series series, Measurements m, ReportContent content)
    {
        boolean measurementAdded = false;

        TemplatingViewList templatingViews = series.getViewList();
        // The extra last pass (view == null) reports measurements not tied to any view
        for(int t=0 ; t<=templatingViews.size() ; t++)
        {
            // Stays null on the final pass; with two views, for example, t takes 0 and 1 for the
            // views and 2 for the view-less measurements.
            TemplatingView view = null;
            if(t<templatingViews.size())
            {
                view = templatingViews.get(t);
            }
            // Views without measurements get no heading at all.
            if (m.hasMeasurements(view) == false)
            {
                continue;
            }
            // Must show which view the measurements were taken from 
            String viewTitle = NO_VIEW_TEXT;
            // A view without an X-ray keeps the extra-measurements title, the same as the
            // view-less pass.
            if(view != null)
            {
                XRay xray = view.getXRay();
                if(xray != null)
                {
                    viewTitle = xray.getReference();
                }
            }
            content.appendHeading(viewTitle, 3);

            for (Iterator w = MeasurementLaterality.getIterator(); w.hasNext();)
            {
                MeasurementLaterality laterality = (MeasurementLaterality)w.next();
                for (Iterator i = m.getMeasurementKeys().iterator(); i.hasNext();)
                {
                    MeasurementKey key = (MeasurementKey)i.next();
                    if (m.isHidden(key, laterality, view) == false)
                    {
                        String label = null;
                        String value = null;
          
                        // A MeasurementException leaves label or value null, so that key is left
                        // out rather than stopping the report.
                        try
                        {
                            label = m.getReportLabel(key, laterality, view);
                            value = m.getReportValue(key, laterality, view);
                        }
                        catch (Measurements.MeasurementException me)
                        {
                            // measurement not available; skipped below
                        }

                        if ((label != null) && (value != null))
                        {
                            if (laterality == MeasurementLaterality.LEFT ||
                                laterality == MeasurementLaterality.RIGHT)
                            {
                                label = mResBundle.getString("measurement_label",
                                    new I18NString[]{I18NString.getI18NString(label), I18NString.getI18NString(laterality.getI18NString())});
                            }
                            content.appendDataLine(label, value);
                            measurementAdded = true;
                        }
                    }
                }
            }
        }

        if (measurementAdded == false)
        {
            content.appendParagraph(mResBundle.getString("No_measurements_taken"));
        }

        return;
    }

    /**
     * Writes the display window as integer width and centre, then the orientation text. Width and
     * centre are multiplied by the image's maximum pixel intensity and truncated towards zero; for
     * example, a width of 0.5 with a maximum of 4095 prints 2047.
     */
    private static void writePresentationReport(MedicalImage imgD, ReportContent content)
    {
        double win = imgD.getWindowWidth();
        double ctr = imgD.getWindowCenter();
        int realWin = (int) (win * imgD.getMaxPixInt());
        int realLev = (int) (ctr * imgD.getMaxPixInt());

        String widthMsg  = mResBundle.getString("width",  I18NString.getI18NString(realWin));
        String centerMsg = mResBundle.getString("center", I18NString.getI18NString(realLev));
        content.appendDataLine(mResBundle.getString("Window"), new String[] { widthMsg, centerMsg });

        content.appendDataLine(mResBundle.getString("Image_Orientation"), imgD.getOrientationReport());
    }

    /**
     * Writes one procedure: a level-2 heading with its name, then the planned procedure, body
     * area, procedure side, a contralateral flag, any procedure messages, numbered osteotomy cuts
     * and each prosthesis's report.
     */
    private static void writeProcedureDataReport(ProcedureData procedureData, ReportContent content, boolean saving)
    {
       content.appendHeading(procedureData.getName(), 2);

       UserSelection userSelection = procedureData.getUserSelection();

       Procedure procedure = userSelection.getProcedure();
       String procedureName = null;
       // A null or NOT_SET procedure prints None rather than Not set.
       if ((procedure != null) && (procedure != Procedure.NOT_SET))
       {
           procedureName = procedure.toLocaleString();
       }
       else
       {
           procedureName = mResBundle.getString("None");
       }
       content.appendDataLine(mResBundle.getString("Procedure_planned"), procedureName);

       BodyArea area = userSelection.getBodyArea();
       String areaName = null;
       // Same rule as the life stage: null or NOT_SET prints Not set, and ALL writes no line.
       if ((area != null) && (area != BodyArea.NOT_SET))
       {
           if (area != BodyArea.ALL)
           {
              areaName = area.getI18NString();
           }
       }
       else
       {
           areaName = mResBundle.getString("Not_Set");
       }
       if (areaName != null)
       {
           content.appendDataLine(mResBundle.getString("Body_Area"), areaName);
       }

       String procedureLateralityString;
       ProcedureLaterality procedureLaterality = userSelection.getProcedureLaterality();
       if ((procedureLaterality != null) && (procedureLaterality != ProcedureLaterality.NOT_SET))
       {
           procedureLateralityString = procedureLaterality.getI18NString();
       }
       else
       {
           procedureLateralityString = mResBundle.getString("Not_Set");
       }
       content.appendDataLine(mResBundle.getString("Procedure_Side"), procedureLateralityString);

       BodyLaterality bodyLaterality = procedureData.getBodyLaterality();
       // Only CONTRALATERAL produces a line; any other body laterality writes nothing.
       if(bodyLaterality!=null && bodyLaterality==BodyLaterality.CONTRALATERAL)
       {
          content.appendDataLine(mResBundle.getString("Contralateral"), mResBundle.getString("Yes"));
       }

       // Messages from each ProcedureDataMessages holder are written as plain label and value
       // lines, in list order.
       Iterator messageIteratror = procedureData.getProcedureDataMessages().iterator();
       while(messageIteratror.hasNext())
       {
          ProcedureDataMessages messages = (ProcedureDataMessages)messageIteratror.next();
          Vector<ProcedureDataMessages.MessageData> messageList = messages.getMessages();
          for(ProcedureDataMessages.MessageData data : messageList)
          {
             content.appendDataLine(data.getLabel(),data.getValue());
          }
       }

       if(procedureData.hasCuts())
       {
          boolean foundCut = false;
          int count = 1;
          Iterator cutIteratror =  procedureData.getOsteotomyCuts();
          while(cutIteratror.hasNext())
          {
             OsteotomyCut cut = (OsteotomyCut)cutIteratror.next();
             // Hidden cuts and LEVELING cuts are skipped, and the CutList heading is written once,
             // before the first cut that qualifies.
             if(cut.isVisible()==true)
             {
                if(cut.getType()!=OsteotomyCutType.LEVELING)
                {
                   if(foundCut==false)
                   {
                      content.appendHeading(mResBundle.getString("CutList"), 3);
                      foundCut = true;
                   }
                   OsteotomyCut.TrueCut trueCut = cut.getTrueCut();
                   // A qualifying cut without a true cut still triggers the heading but gets no
                   // line and does not advance count, so the numbers stay consecutive; for
                   // example, qualifying cuts A (no true cut) and B give a single line, Cut 1, for
                   // B.
                   if(trueCut!=null)
                   {
                      // The cut name uses the running count; the angulation and translation text
                      // come already formatted from the true cut and are wrapped in their bundle
                      // patterns.
                      String cutName = mResBundle.getString("Cut", new I18NString[]{I18NString.getI18NString(count)});
                      I18NString correctedAngulation =  mResBundle.getI18NString(
                                                                    "Angulation", 
                                                                    new I18NString[]{I18NString.getI18NString(trueCut.getTrueAngulationString())});
                      I18NString correctedTranslation =  mResBundle.getI18NString(
                                                                    "Translation", 
                                                                    new I18NString[]{I18NString.getI18NString(trueCut.getTrueTranslationMmString())});
                      content.appendDataLine(cutName,
                                   new String[]{correctedAngulation.toString(),
                                   correctedTranslation.toString()});
                      count++;
                   }
                }
            }
          }
       }

       boolean foundProsthesis = false;
       Iterator prosList = procedureData.getProsthesisList().iterator();
       while(prosList.hasNext())
       {
          Prosthesis curr = (Prosthesis)prosList.next();
          // Each prosthesis gets its own level-3 heading, a change notice when restored prosthesis
          // information is present, and then its report items.
          content.appendHeading(curr.getReportTitleI18N(), 3);
          ProsthesisInformation restoredInfo = curr.getRestoredProsthesisInformation();
          if(restoredInfo!=null)
          {
             content.appendParagraph(mResBundle.getString("Prosthesis_Changed"));
          }
          writeProsthesisReport(curr, content, saving);
          foundProsthesis = true;
       }

    }

    /**
     * Writes a prosthesis's report list, passing each ReportItem's type code through so the sink
     * can style the line; list elements that are not ReportItem are ignored.
     */
    private static void writeProsthesisReport(Prosthesis pros, ReportContent content, boolean saving)
    {
        Vector list = pros.getReport();
        Iterator i;

        i = list.iterator();
        Object item;
        while (i.hasNext())
        {
            item = i.next();
            if (item instanceof ReportItem)
            {
                ReportItem r = (ReportItem) item;
                String label = r.getLabel();
                String value = r.getValue();
                int type = r.getType();
                if(saving)
                {
                   // Long labels are written on their own line when saving
                   if(label.length()>60)
                   {
                      // When saving, a label over 60 characters and then its value each take a
                      // full line with an empty label column, and an empty value is dropped; for
                      // example, a 75-character label with value 12 mm gives two lines, while a
                      // 40-character label stays on one.
                      content.appendDataLine("", label, type);
                      if(value.length()>0)
                      {
                         content.appendDataLine("", value, type);
                      }
                   }
                    else
                    {
                        content.appendDataLine(label, value, type);
                    }
                }
                else
                {
                    // When not saving, label length does not matter and every item is a single
                    // line.
                    content.appendDataLine(label, value, type);
                }
            }
        }
    }

    private static void writePrize(Series s, ReportContent content)
    {
    }
}
