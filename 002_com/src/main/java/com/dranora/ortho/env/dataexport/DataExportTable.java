package com.dranora.ortho.env.dataexport;

import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.templatedb.TemplateLib;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Represents a table output, produces the header and then data for specific number of rows
 *
 */
public class DataExportTable extends DataExportFormat implements DataExportConstants
{
    /**
     * The resource bundle for the user's locale
     */
    private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.env.dataexport.ResBundle");

    /**
     * Temporary storage of MeasurementKeys from the XML file
     */
    private List<MeasurementKey> mMeasurementKeys = new ArrayList<>();

    /**
     * The save folder
     */
    private File mFolder;

    /**
     * The filename
     */
    private String mFilename;

    /**
     * Creates a new <code>DataExportTable.java</code>
     *
     * @param scenario the data export scenario
     */
    public DataExportTable( DataExportScenario scenario )
    {
        super( scenario );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readXMLTemplateFile( Element xmlRoot )
    {
        // Must come before the elementFound check below, which depends on the template content
        // recorded by this call.
        addAllChildren( xmlRoot );

        // The template needs path and name children; getChild returns null when one is absent, and
        // the attribute read on it then throws.
        Element path = xmlRoot.getChild( "path" );
        mFolder = new File( path.getAttributeValue( "folder" ) );
        Element name = xmlRoot.getChild( "name" );
        mFilename = name.getAttributeValue( "filename" );


        // Keys that resolve to BLANK_MKEY are skipped, so they get no column. The list keeps file
        // order and any repeats. getHeader and fillOutputData both walk it, which keeps titles and
        // values in step.
        if ( elementFound( "measurement" ) )
        {
            Element mesKeys = xmlRoot.getChild( "measurement_keys" );
            List keys = mesKeys.getChildren();
            Iterator it = keys.iterator();
            while ( it.hasNext() )
            {
                Element measurement = (Element) it.next();
                String key = measurement.getAttributeValue( "key" );
                MeasurementKey mesKey = StaticMeasurementKey.getMeasurementKey( key );
                if ( mesKey != StaticMeasurementKey.BLANK_MKEY )
                {
                    mMeasurementKeys.add( mesKey );
                }
            }
        }
    }

    /**
     * If the data should be saved in the series
     *
     * @return true if the data should be saved in the series
     */
    @Override
    public boolean isSavingInSeries()
    {
        // Output always goes to the separate file given by mFolder and mFilename. Once
        // readXMLTemplateFile has run, getSaveFolder is not null here.
        return false;
    }

    /**
     * If the data should be saved in a separate file this returns the save folder location
     *
     * @return the save folder for the output file, null if the data should be saved in the series
     */
    @Override
    public File getSaveFolder()
    {
        return mFolder;
    }

    /**
     * If the data should be saved in a separate file this returns the filename of the output file
     *
     * @return the filename for the output file, null if the data should be saved in the series
     */
    @Override
    public String getSaveFileName()
    {
        return mFilename;
    }

    /**
     * The header for a table, would append column titles etc to the standard file header. The
     * separate file header should end with a newline.
     *
     * @return the header for the file
     */
    @Override
    public StringBuffer getHeader()
    {
        // Layout is four tabs, the title, and a blank line. Then comes one tab-terminated title
        // per selected column, in the order fillOutputData writes the values, and a closing
        // newline.
        StringBuffer buf = new StringBuffer();

        // Used only for the national ID label fallback below.
        Series currSeries = Series.getCurrentSeries();

        buf.append( '\t' );
        buf.append( '\t' );
        buf.append( '\t');
        buf.append( '\t');
        buf.append( "## "  );
        buf.append( mResBundle.getString( "dranora_data_export" ) );
        buf.append( " - " + super.getTitle() );
        buf.append( " ##" );
        buf.append( '\n' );
        buf.append( '\n' );

        // Write out the column titles for the patient data
        if ( elementFound( "report" ) )
        {
            // Title order must match fillPatientAndReportData: date, time, user, institution, then
            // id, name, national ID, gender and date of birth.
            addColumnTitle( "date", "date", buf );
            addColumnTitle( "time", "time", buf );
            addColumnTitle( "user", "user", buf );
            addColumnTitle( "institution", "institution", buf );
        }
        if ( elementFound( "patient" ) )
        {
            addColumnTitle( "id", "id", buf );
            addColumnTitle( "patient_name", "name", buf );
            // National ID cannot use addColumnTitle, because its default label comes from the
            // patient record and not from the resource bundle.
            DataExportVariable xmlElem = getElement( "national_id" );
            if ( xmlElem != null )
            {
                String label = xmlElem.getLabel();
                if ( label != null )
                {
                    buf.append( label );
                }
                else
                {
                    PatientDetails pat = currSeries.getPatient();
                    buf.append( pat.getNationalIDLabel() );
                }
                buf.append( '\t' );
            }
            addColumnTitle( "gender", "gender", buf );
            addColumnTitle( "dob", "date_of_birth", buf );
        }

        // Add column titles for the prosthesis data
        if ( elementFound( "templates" ) )
        {
            // Templates and measurement keys are exclusive. When templates is selected, no
            // measurement columns are written, even if keys were read.
            if ( elementFound( "manufacturer" ) )
            {
                buf.append( mResBundle.getString( "manufacturer" ) );
                buf.append( '\t' );
            }
            if ( elementFound( "prosthesis" ) )
            {
                buf.append( mResBundle.getString( "prosthesis" ) );
                buf.append( '\t' );
            }
            if ( elementFound( "prosthesis_type" ) )
            {
                buf.append( mResBundle.getString( "prosthesis_type" ) );
                buf.append( '\t' );
            }
            if ( elementFound( "version" ) )
            {
                buf.append( mResBundle.getString( "version" ) );
                buf.append( '\t' );
            }
            if ( elementFound( "expiry_date" ) )
            {
                buf.append( mResBundle.getString( "expiry_date" ) );
                buf.append( '\t' );
            }
            if ( elementFound( "part_number" ) )
            {
                buf.append( mResBundle.getString( "part_numbers" ) );
                buf.append( '\t' );
            }
            if ( elementFound( "selection_details" ) )
            {
                // Selections is the last prosthesis column, so no tab follows it; the value in
                // fillOutputData is written the same way.
                buf.append( mResBundle.getString( "selections" ) );
            }
        }
        // Add column titles for the measurements data
        else if ( elementFound( "measurement_keys" ) )
        {
            // The first measurement column holds the X-ray view projection, which starts every row
            // in fillOutputData.
            buf.append( mResBundle.getString( "xray" ) );
            buf.append( '\t' );
            Iterator<MeasurementKey> i = mMeasurementKeys.iterator();
            while ( i.hasNext() )
            {
                MeasurementKey key = i.next();
                MeasurementLaterality[] lateralities = key.getLateralities();
                // A key with one laterality gets one column named by the key alone. A key with two
                // lateralities gets two columns, each the key, a space and the laterality
                // abbreviation. Data rows write one cell per laterality in both cases, so the
                // counts agree.
                if ( lateralities.length == 1 )	//Only show if we have a base or invisible laterality.
                {
                    buf.append( key.getKey() );
                    buf.append( '\t' );
                }
                else
                {
                    for( int lat = 0; lat < lateralities.length; lat++)
                    {
                        buf.append( key.getKey() );
                        buf.append( ' ' );
                        buf.append( lateralities[lat].toAbbreviationString() );
                        buf.append( '\t' );
                    }
                }
            }
        }
        // Ends the title line.
        buf.append( '\n' );

        return buf;
    }

    /**
     * Fill up the output file with the data
     * @param append do we append this data to an existing file?
     */
    @Override
    public void fillOutputData( boolean append )
    {
        // Get the write buffer which the data should be written to
        StringBuilder buf = super.getWriteBuffer();

        Series currSeries = getSeries();

        // We always append to the buffer since we just insert data into the given buffer
        // If the append is false we use the standard file header, if it is true we append data to
        // the existing file so we don't need to add the header as well
        if ( append == false )
        {
            buf.append( this.getHeader() );
        }

        // Write out the patient data
        fillPatientAndReportData( currSeries );

        // Write out the prosthesis data
        if ( elementFound( "templates" ) )
        {
            // All prostheses from every procedure are gathered first, so the loop below can tell
            // which one is last and leave off its newline.
            List<Prosthesis> prosthesesToReport = new ArrayList<>();
            List<ProcedureData> procedures = currSeries.getProcedureList().getProcedureData();
            for ( ProcedureData procedureData : procedures )
            {
                Iterator<Prosthesis> prosthesisItt = procedureData.getProsthesisList().iterator();
                while( prosthesisItt.hasNext() )
                {
                    Prosthesis prosthesis = prosthesisItt.next();
                    prosthesesToReport.add(prosthesis);
                }
            }
            Iterator<Prosthesis> prosthesisItt1 = prosthesesToReport.iterator();
            while( prosthesisItt1.hasNext() )
            {
                ProsthesisReportData data = new ProsthesisReportData(  prosthesisItt1.next() );
                if ( elementFound( "manufacturer" ) )
                {
                    buf.append( data.getManufacturer() );
                    buf.append( '\t' );
                }
                if ( elementFound( "prosthesis" ) )
                {
                    buf.append( data.getProsthesis() );
                    buf.append( '\t' );
                }
                if ( elementFound( "prosthesis_type" ) )
                {
                    buf.append( data.getProsthesisType() );
                    buf.append( '\t' );
                }
                if ( elementFound( "version" ) )
                {
                    buf.append( TemplateLib.generateVersionString(data.getVersion())  );
                    buf.append( '\t' );
                }
                if ( elementFound( "expiry_date" ) )
                {
                    buf.append( data.getExpiryDate() );
                    buf.append( '\t' );
                }
                if ( elementFound( "part_number" ) )
                {
                    buf.append( data.getPartNumbers() );
                    buf.append( '\t' );
                }
                if ( elementFound( "selection_details" ) )
                {
                    buf.append( data.getSelectionDetails() );
                }
                // Rows are newline-separated. The last row's newline is written once at the end of
                // the method, so an empty list still yields one newline.
                if ( prosthesisItt1.hasNext() )
                {
                    buf.append( '\n' );
                }
            }
        }

        // Write out the measurements data - clinical entities and alignment measures
        else if ( elementFound( "measurement_keys" ) )
        {
            // One row per templating view: the projection name, then one cell per key and
            // laterality, in header order.
            Measurements measurements = currSeries.getMeasurements();
            TemplatingViewList viewlist = currSeries.getViewList();
            for ( int index = 0; index < viewlist.size(); index++ )
            {
                TemplatingView currentView = viewlist.get( index );
                buf.append( currentView.getCurrentXrayViewProjection().getI18NString() );
                buf.append( '\t' );
                Iterator<MeasurementKey> i = mMeasurementKeys.iterator();
                while ( i.hasNext() )
                {
                    MeasurementKey key = i.next();
                    MeasurementLaterality[] lateralities = key.getLateralities();
                    for( int lat = 0; lat < lateralities.length; lat++)
                    {
                        // A MeasurementException leaves the cell empty instead of ending the
                        // export.
                        if ( measurements.isMeasured( key, lateralities[lat], currentView ) )
                        {
                            try
                            {
                                buf.append( measurements.getReportValue( key, lateralities[lat], currentView ) );
                            }
                            catch ( Measurements.MeasurementException me )
                            {
                                // Couldn't get the measurement
                            }
                        }
                        // Written whether or not a value was added, so every cell stays under its
                        // header column.
                        buf.append( '\t' );
                    }
                }

                // Same rule as the prosthesis rows: no newline after the last view.
                if ( index + 1 < viewlist.size() )
                {
                    buf.append( '\n' );
                }
            }
        }
        // Ends the last row, so each call finishes with exactly one newline and the next appended
        // call starts on a fresh line.
        buf.append( '\n' );
    }

    /**
     * If we should append to the file rather than create it again
     *
     * @return true if we should append to the file
     */
    @Override
    public boolean shouldAppend()
    {
        // The file is added to, not rewritten. fillOutputData writes the header only when its
        // append flag is false.
        return true;
    }

    /**
     * Appends a column title to the file if the element was selected
     *
     * @param xmlTag The tag name used in the xml file
     * @param resBundleDefaultName The tag name used in the properties file when no label is found in
     * the xml file
     * @param buf The buffer containing the file contents
     */
    private void addColumnTitle( String xmlTag, String resBundleDefaultName, StringBuffer buf )
    {
        // Writes nothing when getElement finds no element for the tag. A null label falls back to
        // the bundle entry named by resBundleDefaultName.
        DataExportVariable xmlElem = getElement( xmlTag );
        if ( xmlElem != null )
        {
            String label = xmlElem.getLabel();
            if ( label != null )
            {
                buf.append( label );
            }
            else
            {
                buf.append( mResBundle.getString( resBundleDefaultName ) );
            }
            buf.append( '\t' );
        }
    }

    /**
     * Fill the data from the series into the write buffer
     *
     * @param series The series
     */
    private void fillPatientAndReportData( Series series )
    {
        // The same base write buffer fillOutputData uses. No line break is added, so these cells
        // lead the data row that follows.
        StringBuilder buf = super.getWriteBuffer();

        // Write the date/time of report
        if ( elementFound( "report" ) )
        {
            // Use the commit date, then the save date, then now (in that order)
            Date commitDate = series.getCommitDate();
            Date saveDate = series.getSaveDate();

            Date toUse = null;
            String userName = null;
            String institutionName = null;
            // User and institution come from the same stage as the date, so the three cells
            // describe one event.
            if ( commitDate != null )
            {
                institutionName = series.getCommittingInstitution();
                userName = series.getCommittingUser();
                toUse = commitDate;
            }
            else if ( saveDate != null)
            {
                institutionName = series.getSaveInstitution();
                userName = series.getSaveUser();
                toUse = saveDate;
            }
            else
            {
                institutionName = series.getTemplatingInstitution();
                userName = series.getTemplatingUser();
                // Nothing committed or saved yet, so the current time is used.
                toUse = new Date();
            }

            // The date uses the country locale and the time uses the language locale. The date of
            // birth below uses this same date format.
            DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance( DateFormatStyle.SHORTPLUS );
            String dateString = I18NString.getI18NString( dateFormat.format( toUse ) ).toString();
            DateFormat timeFormat = LocaleFactory.getLanguageInstance().getTimeInstance( DateFormatStyle.MEDIUM );
            String timeString = I18NString.getI18NString( timeFormat.format( toUse ) ).toString();

            // Write out the date of the report
            if ( elementFound( "date" ) )
            {
                buf.append( dateString );
                buf.append( '\t' );
            }
            // Write out the time of the report
            if ( elementFound( "time" ) )
            {
                buf.append( timeString );
                buf.append( '\t' );
            }
            // Write out the user
            if ( elementFound( "user" ) )
            {
                // A null user or institution is appended by StringBuilder as the text "null".
                buf.append( userName );
                buf.append( '\t' );
            }
            // Write out the name of the institution
            if ( elementFound( "institution" ) )
            {
                buf.append( institutionName );
                buf.append( '\t' );
            }
        }

        // Write out the patient data
        if ( elementFound( "patient" ) )
        {
            PatientDetails pat = series.getPatient();
            // Patient id
            if ( elementFound( "id" ) )
            {
                buf.append( pat.getID() );
                buf.append( '\t' );
            }
            // Patient name
            if ( elementFound( "patient_name" ) )
            {
                buf.append( pat.getClearName() );
                buf.append( '\t' );
            }
            // Patient national id
            if ( elementFound( "national_id" ) )
            {
                buf.append( pat.getClearNationalID() );
                buf.append( '\t' );
            }
            // Patient gender
            if ( elementFound( "gender" ) )
            {
                buf.append( pat.getClearGender() );
                buf.append( '\t' );
            }
            // Patient date of birth
            if ( elementFound( "dob" ) )
            {
                DateFormat dateFormat = LocaleFactory.getCountryInstance().getDateInstance( DateFormatStyle.SHORTPLUS );
                buf.append( pat.getClearDOB( dateFormat ) );
                buf.append( '\t' );
            }
        }
    }
}
