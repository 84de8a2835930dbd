/*
 * Builds a plain-text, tab-separated export of one series (report, patient, procedure, X-ray,
 * measurement and template details) according to an XML template. readXMLTemplateFile passes the
 * template root to the inherited addAllChildren and picks the output target: either kept in the
 * series, or a folder and file name. fillOutputData then writes the header and the six sections,
 * in a fixed order, into the inherited write buffer. Sections and rows appear only where the
 * inherited elementFound or getElement lookups report the matching tag. A label set on a template
 * element replaces the default label taken from the resource bundle.
 */
package com.dranora.ortho.env.dataexport;

import com.dranora.display.api.Scaling;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.templatedb.TemplateLib;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class DataExportRecord extends DataExportFormat {

    /**
     * Shared bundle supplying every default label, section title and column heading, plus the yes,
     * no, none and Not_Set texts used in the export.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.dataexport.ResBundle");

    /**
     * Set to true when the template has a series element; in that case mFolder and mFilename are
     * never assigned and stay null.
     */
    private boolean mStoreInSeries = false;

    /**
     * Output folder, taken from the path element's folder attribute; read only when the template
     * has no series element.
     */
    private File mFolder;
    /**
     * Output file name, taken from the name element's filename attribute; like mFolder, it is null
     * when saving in the series.
     */
    private String mFilename;

    /**
     * Hands the scenario to the base format; no template is read here, so the save settings keep
     * their defaults until readXMLTemplateFile runs.
     */
    public DataExportRecord(DataExportScenario des) {

        super(des);
    }

    /**
     * Registers all children of the template root, then chooses the output target. A series
     * element takes priority and the path and name elements are then ignored; otherwise both the
     * path and the name children are read for the folder and file name.
     */
    @Override
    public void readXMLTemplateFile(Element xmlRoot) {

        addAllChildren(xmlRoot);

        if (elementFound("series")) {

            mStoreInSeries = true;

        } else {

            Element path = xmlRoot.getChild("path");
            mFolder = new File(path.getAttributeValue("folder"));

            Element name = xmlRoot.getChild("name");
            mFilename = name.getAttributeValue("filename");
        }
    }

    @Override
    public boolean isSavingInSeries() {

        return mStoreInSeries;
    }

    /**
     * Null whenever isSavingInSeries is true, because readXMLTemplateFile then skips the path
     * element.
     */
    @Override
    public File getSaveFolder() {

        return mFolder;
    }

    @Override
    public String getSaveFileName() {

        return mFilename;
    }

    /**
     * Builds a one-line banner: a tab, then "## ", the localized export name, " - ", the title
     * from the base class and " ##". Two newlines follow, so a blank line separates the banner
     * from the first section. With the title Hip, the line reads tab, "## ", the export name, " -
     * Hip ##".
     */
    @Override
    public StringBuffer getHeader() {

        StringBuffer buf = new StringBuffer();

        buf.append('\t');

        buf.append("## ");
        buf.append(mResBundle.getString("dranora_data_export"));
        buf.append(" - " + super.getTitle());
        buf.append(" ##");

        buf.append("\n");
        buf.append("\n");

        return buf;
    }

    /**
     * Writes a whole record into the shared write buffer. When append is true the banner is left
     * out, so a record added to existing output does not repeat it. The sections always run in
     * this order, and each is skipped entirely when its template element is absent.
     */
    @Override
    public void fillOutputData(boolean append) {

        StringBuilder buf = super.getWriteBuffer();

        // Don't add header if just appending.

        if (!append) {

            buf.append(getHeader());
        }


        appendReportSection();
        appendPatientSection();
        appendProcedureSection();
        appendXraysSection();
        appendMeasurementsSection();
        appendTemplatesSection();
    }

    /**
     * Always false for this format, whatever the scenario.
     */
    @Override
    public boolean shouldAppend() {

        return false;
    }

    /**
     * The timestamp, user and institution all come from the same stage of the series, chosen by
     * priority: commit, then save, then templating. A series that was saved but never committed
     * reports its save date, save user and save institution. A series neither saved nor committed
     * reports the current time, with the templating user and institution.
     */
    private void appendReportSection() {

        Series currSeries = super.getSeries();
        StringBuilder buf = super.getWriteBuffer();

        DataExportVariable report = getElement("report");

        if (report != null) {

            addTitle(mResBundle.getString("report_details"));

            Date commitDate = currSeries.getCommitDate();
            Date saveDate = currSeries.getSaveDate();

            Date toUse = null;

            String userName = null;
            String institutionName = null;

            if (commitDate != null) {

                institutionName = currSeries.getCommittingInstitution();
                userName = currSeries.getCommittingUser();

                toUse = commitDate;

            } else if (saveDate != null) {

                institutionName = currSeries.getSaveInstitution();
                userName = currSeries.getSaveUser();

                toUse = saveDate;

            } else {

                institutionName = currSeries.getTemplatingInstitution();
                userName = currSeries.getTemplatingUser();

                toUse = new Date();
            }

            // Date and time use the language locale's MEDIUM style, unlike the date of birth in
            // the patient section, which uses the country locale.
            DateFormat dateFormat = LocaleFactory.getLanguageInstance().getDateInstance(DateFormatStyle.MEDIUM);
            String dateString = I18NString.getI18NString(dateFormat.format(toUse)).toString();

            DateFormat timeFormat = LocaleFactory.getLanguageInstance().getTimeInstance(DateFormatStyle.MEDIUM);
            String timeString = I18NString.getI18NString(timeFormat.format(toUse)).toString();

            // Each row is written only if the template has that element; the date and time strings
            // describe the same instant.
            addRow("date",  "date",  dateString);
            addRow("time",  "time",  timeString);
            addRow("user",  "user",  userName);
            addRow("institution",  "institution",  institutionName);

            buf.append("\n");
        }
    }

    /**
     * The patient element controls the whole section, and each field then has its own element that
     * decides whether its row appears.
     */
    private void appendPatientSection() {

        Series currSeries = super.getSeries();
        StringBuilder buf = super.getWriteBuffer();

        if (elementFound("patient")) {

            PatientDetails pat = currSeries.getPatient();

            addTitle(mResBundle.getString("patient_details"));

            addRow("id", "id", pat.getID());
            addRow("patient_name", "name", pat.getClearName());

            // The national ID bypasses addRow because its default label comes from the patient
            // record rather than the resource bundle. The line layout (label, tab, value, newline)
            // is otherwise the same.
            DataExportVariable xmlElem = getElement("national_id");

            if (xmlElem != null) {

                String label = xmlElem.getLabel();

                if (label != null) {

                    buf.append(label);

                } else {

                    buf.append(pat.getNationalIDLabel());
                }

                buf.append('\t');
                buf.append(pat.getClearNationalID());
                buf.append("\n");
            }

            addRow("gender", "gender", pat.getClearGender());

            // The date of birth uses the country locale's SHORTPLUS style, and the patient record
            // renders the value with that format.
            DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.SHORTPLUS);
            String dobString = pat.getClearDOB(dateFormat);
            addRow("dob", "date_of_birth", dobString);

            buf.append("\n");
        }
    }

    /**
     * Writes one group of five rows, followed by a blank line, for each entry in the series'
     * procedure list; the title is written even when the list is empty.
     */
    private void appendProcedureSection() {

        Series currSeries = super.getSeries();
        StringBuilder buf = super.getWriteBuffer();

        if (elementFound("procedures")) {

            addTitle(mResBundle.getString("procedures"));

            Iterator<ProcedureData> procedureDataItt = currSeries.getProcedureList().iterator();
            while (procedureDataItt.hasNext()) {
                
                ProcedureData procedureData = procedureDataItt.next();
                UserSelection userSelection = procedureData.getUserSelection();

                Procedure procedure = userSelection.getProcedure();
                String procedureName = null;
                // A missing or NOT_SET procedure is reported with the none text, while an unset
                // body area or side below uses the Not_Set text.
                if (procedure != null && procedure != Procedure.NOT_SET) {

                    procedureName = procedure.toLocaleString();

                } else {

                    procedureName = mResBundle.getString("none");
                }

                BodyArea area = userSelection.getBodyArea();
                String areaName = mResBundle.getString("Not_Set");
                if (area != BodyArea.NOT_SET) {

                    areaName = area.getI18NString();
                }

                ProcedureLaterality procedureLaterality = userSelection.getProcedureLaterality();
                String procedureLateralityString;
                if (procedureLaterality != null && procedureLaterality != ProcedureLaterality.NOT_SET) {

                    procedureLateralityString = procedureLaterality.getI18NString();

                } else {

                    procedureLateralityString = mResBundle.getString("Not_Set");
                }

                // Only CONTRALATERAL counts as yes; any other body laterality, including null,
                // gives no.
                boolean isContralateral = (procedureData.getBodyLaterality() == BodyLaterality.CONTRALATERAL);

                addRow("procedure_name", "procedure_name", procedureData.getName());
                addRow("procedure_planned", "procedure_planned", procedureName);
                addRow("body_area", "body_area", areaName);

                addRow("procedure_side", "procedure_side", procedureLateralityString);
                addRow("contralateral", "contralateral", isContralateral ? mResBundle.getString("yes") : mResBundle.getString("no"));

                buf.append("\n");
            }
        }
    }

    /**
     * Writes one group per templating view, in list order: name, projection, side, and image width
     * and height in millimetres.
     */
    private void appendXraysSection() {

        Series currSeries = super.getSeries();
        StringBuilder buf = super.getWriteBuffer();

        if (elementFound("xrays")) {

            addTitle(mResBundle.getString("xrays"));

            TemplatingViewList views = currSeries.getViewList();

            for (int i = 0; i < views.size(); i++) {

                TemplatingView view = views.get(i);

                String xrayNameHead = view.getXRay().getReference();
                String xraySide = "";

                // The measuring side is shown only when it is set (non-zero ID) and differs from
                // the template side. Otherwise the template side is shown, or an empty string when
                // that is null. For example, template side ID 1 with measuring side ID 2 shows the
                // measuring side, while a measuring ID of 0 falls back to the template side.
                if (view.getMeasuringSideID() != 0 &&
                    view.getTemplateSideID() != view.getMeasuringSideID()) {

                    xraySide = view.getMeasuringSide();

                } else if (view.getTemplateSide() != null) {

                    xraySide = view.getTemplateSide();
                }

                String xrayWidth = "";
                String xrayHeight = "";
                boolean approxMeasurements = false;

                Scaling scale = null;

                // Unscaled views show the not_scaled text for both dimensions. Scaled views leave
                // scale non-null, so the block below replaces the empty strings with the image
                // size.
                if (!view.isScaled()) {

                    xrayWidth = mResBundle.getString("not_scaled");
                    xrayHeight = mResBundle.getString("not_scaled");

                } else {

                    scale = view.getScaling();

                    if (!scale.scaledByMarker()) {

                        approxMeasurements = true;
                    }
                }

                if (scale != null) {

                    // Width and height are the whole image size in millimetres from the scaling,
                    // formatted by Measurements.formatMMValue.
                    MDimension imageSize = scale.getImageSizeMM();
                    xrayWidth = Measurements.formatMMValue(imageSize.width);
                    xrayHeight = Measurements.formatMMValue(imageSize.height);
                }

                addRow("xray_name", "xray_name", xrayNameHead);
                addRow("xray_view", "xray_view", view.getCurrentXrayViewProjection().getI18NString());
                addRow("xray_side", "xray_side", xraySide);
                addRow("xray_width", "xray_width", xrayWidth);
                addRow("xray_height", "xray_height", xrayHeight);

                buf.append("\n");
            }
        }
    }

    /**
     * Writes a four-column table (measurement, image ID, laterality, value). It has one row for
     * each key, measured view and key laterality for which both a label and a value are available.
     */
    private void appendMeasurementsSection() {

        Series currSeries = super.getSeries();
        StringBuilder buf = super.getWriteBuffer();

        if (elementFound("measurements")) {

            boolean used = false;

            Measurements measurements = currSeries.getMeasurements();
            Set<MeasurementKey> keys = measurements.getMeasurementKeys();

            // The title and column headings are written only when at least one measurement key
            // exists. In that case used also adds the closing blank line, even if no row passes
            // the checks below.
            if (keys.size() > 0) {

                used = true;

                addTitle(mResBundle.getString("measurements"));

                buf.append(mResBundle.getString("measurement"));
                buf.append('\t');
                buf.append(mResBundle.getString("image_id"));
                buf.append('\t');
                buf.append(mResBundle.getString("laterality"));
                buf.append('\t');
                buf.append(mResBundle.getString("value"));
                buf.append("\n");
            }

            Set<TemplatingView> measuredViews = measurements.getMeasuredTemplatingViews();

            // Rows are grouped by key, then by view, then by the key's lateralities. The order of
            // keys and views follows the iteration order of the sets returned by Measurements.
            Iterator<MeasurementKey> it = keys.iterator();
            while (it.hasNext()) {

                MeasurementKey key = it.next();
                Iterator<TemplatingView> itViews = measuredViews.iterator();
                while (itViews.hasNext()) {

                    TemplatingView templView = itViews.next();

                    MeasurementLaterality[] lateralities = key.getLateralities();
                    for (int m=0; m<lateralities.length; m++) {
                        MeasurementLaterality currLat = lateralities[m];
                        String mesName = null;
                        String mesValue = null;
                        try {
                            mesName = measurements.getReportLabel(key, currLat, templView);
                            mesValue = measurements.getReportValue(key, currLat, templView);
                        } catch (Measurements.MeasurementException e) {
                            // measurement not available for this view and side; skipped below
                        }

                        // A combination where the lookup threw, or returned null for the label or
                        // the value, produces no row; the table simply has fewer lines.
                        if (mesName != null && mesValue != null) {
                            buf.append(mesName);
                            buf.append('\t');
                            // The image ID column holds the view's X-ray file name.
                            buf.append(templView.getXRayFileName());
                            buf.append('\t');
                            buf.append(currLat.getI18NString());
                            buf.append('\t');
                            buf.append(mesValue);
                            buf.append("\n");
                        }
                    }
                }
            }

            if (used) {

                buf.append("\n");
            }
        }
    }

    /**
     * Every prosthesis of every procedure goes into one table, ordered by procedure and then by
     * each procedure's own prosthesis list.
     */
    private void appendTemplatesSection() {

        Series currSeries = super.getSeries();
        StringBuilder buf = super.getWriteBuffer();

        if (elementFound("templates")) {

            List<Prosthesis> prosthesesToReport = new ArrayList<Prosthesis>();
            List<ProcedureData> procedures = currSeries.getProcedureList().getProcedureData();

            for (ProcedureData procedureData : procedures) {

                Iterator<Prosthesis> prosthesisItt = procedureData.getProsthesisList().iterator();
                while (prosthesisItt.hasNext()) {

                    Prosthesis prosthesis = prosthesisItt.next();
                    prosthesesToReport.add(prosthesis);
                }
            }

            // One iterator serves both the header check and the row loop. hasNext does not advance
            // it, so the first prosthesis is still written below.
            Iterator<Prosthesis> prosthesisItt = prosthesesToReport.iterator();

            if (prosthesisItt.hasNext()) {

                addTitle(mResBundle.getString("templates"));

                // Each optional column is gated by the same element check in the header and in
                // every row, which keeps headings and values aligned. Every column except the
                // selections column is followed by a tab. The heading text uses the key
                // part_numbers while the element tag is part_number.
                if (elementFound("manufacturer")) {

                    buf.append(mResBundle.getString("manufacturer"));
                    buf.append('\t');
                }

                if (elementFound("prosthesis")) {

                    buf.append(mResBundle.getString("prosthesis"));
                    buf.append('\t');
                }

                if (elementFound("prosthesis_type")) {

                    buf.append(mResBundle.getString("prosthesis_type"));
                    buf.append('\t');
                }

                if (elementFound("version")) {

                    buf.append(mResBundle.getString("version"));
                    buf.append('\t');
                }

                if (elementFound("expiry_date")) {

                    buf.append(mResBundle.getString("expiry_date"));
                    buf.append('\t');
                }

                if (elementFound("part_number")) {

                    buf.append(mResBundle.getString("part_numbers"));
                    buf.append('\t');
                }

                if (elementFound("selection_details")) {

                    buf.append(mResBundle.getString("selections"));
                }

                buf.append("\n");
            }

            // Each row takes its texts from a ProsthesisReportData built for that prosthesis;
            // TemplateLib.generateVersionString turns the version into display text.
            while (prosthesisItt.hasNext()) {

                Prosthesis prosthesis = prosthesisItt.next();
                ProsthesisReportData data = new ProsthesisReportData(prosthesis);

                if (elementFound("manufacturer")) {

                    buf.append(data.getManufacturer());
                    buf.append('\t');
                }

                if (elementFound("prosthesis")) {

                    buf.append(data.getProsthesis());
                    buf.append('\t');
                }

                if (elementFound("prosthesis_type")) {

                    buf.append(data.getProsthesisType());
                    buf.append('\t');
                }

                if (elementFound("version")) {

                    buf.append(TemplateLib.generateVersionString(data.getVersion()));
                    buf.append('\t');
                }

                if (elementFound("expiry_date")) {

                    buf.append(data.getExpiryDate());
                    buf.append('\t');
                }

                if (elementFound("part_number")) {

                    buf.append(data.getPartNumbers());
                    buf.append('\t');
                }

                if (elementFound("selection_details")) {

                    buf.append(data.getSelectionDetails());
                }

                buf.append("\n");
            }
        }
    }

    /**
     * Writes a section heading: five asterisks, a space, the title, a space, five asterisks, then
     * a newline.
     */
    private void addTitle(String title) {

        StringBuilder buf = getWriteBuffer();

        buf.append("*****");
        buf.append(' ');
        buf.append(title);
        buf.append(' ');
        buf.append("*****");
        buf.append("\n");
    }

    /**
     * Writes one "label, tab, value" line, but only when the template contains xmlTag. The
     * element's own label wins; otherwise resBundleDefaultName is looked up in the bundle. For
     * example, addRow("dob", "date_of_birth", v) on a dob element without a label writes the
     * bundle text for date_of_birth, a tab and v.
     */
    private void addRow(String xmlTag, String resBundleDefaultName, String fieldValue) {

        StringBuilder buf = getWriteBuffer();
        DataExportVariable xmlElem = getElement(xmlTag);

        if (xmlElem != null) {

            String label = xmlElem.getLabel();

            if (label != null) {

                buf.append(label);

            } else {

                buf.append(mResBundle.getString(resBundleDefaultName));
            }

            buf.append('\t');
            buf.append(fieldValue);
            buf.append("\n");
        }
    }
}
