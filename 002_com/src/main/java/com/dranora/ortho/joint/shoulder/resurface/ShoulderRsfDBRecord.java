/*
 * Holds one humeral head resurfacing part of a manufacturer template database, together with a
 * spec built by the subclass factory makeProsthesisSpec. The spec drives the record's work:
 * getReport shows its size, matches compares it with a searched spec, and the archive methods save
 * it after the superclass data and rebuild it on restore. Only component ID 200 is accepted at
 * construction.
 */
package com.dranora.ortho.joint.shoulder.resurface;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class ShoulderRsfDBRecord extends MfrTemplateDBRecord
{
    public    ShoulderRsfDBRecord( int componentID, TemplateLibRecord libRecord  )
    throws IllegalArgumentException
    {
        super( componentID, libRecord );
	    // The spec is made before the ID check. Because makeProsthesisSpec is called from this
	    // constructor, a subclass override runs before that subclass's own field initializers and
	    // constructor body.
	    mSpec = makeProsthesisSpec();

        // Any ID but 200 throws, so a record built by this constructor holds the humeral head
        // part.
        switch( componentID )
        {
            case 200: break;
            default:
                throw new IllegalArgumentException( "ShoulderRsfDBRecord" +
                     ".<init>() got an unknown part ID (" + componentID + ")" );
        }
    }

    protected abstract ShoulderRsfProsthesisSpec makeProsthesisSpec( );

    /**
     * For restore only! Don't use!
     */
    public ShoulderRsfDBRecord(){}


    public Vector getReport()
    {
        Vector report = new Vector();

        // The size line is left out while the head size code still holds the cleared value DONT_CARE.
        // Superclass items are appended after it.
        switch ( getComponentID() )
        {case 200:
             if (  mSpec.getHeadSizeCode() !=  DONT_CARE )
                report.add( new ReportItem( "Size", mSpec.getHeadSizeDisplay( ) ) );
         break;
        }

        report.addAll( super.getReport() );
        return report;
    }

    public ProsthesisSpec getProsthesisSpec()
	    { return mSpec; }

    /**
     * A null spec counts as a match, and a spec of any other class never matches. Otherwise the
     * views must match and, for part 200, the head size codes must match too: record size code 7
     * matches a search for 7 but not 8, and it matches any size when the search holds DONT_CARE.
     */
    public boolean matches( ProsthesisSpec spec )
    {
       boolean matches = true;
        if (spec != null )
            if ( spec instanceof ShoulderRsfProsthesisSpec )
            {
                ShoulderRsfProsthesisSpec rsfSpec = (ShoulderRsfProsthesisSpec) spec;

                matches &= mSpec.viewsMatch( rsfSpec );
                int searchFor;

                switch ( getComponentID() )
                {case 200:
                     searchFor =  rsfSpec.getHeadSizeCode( );
                     // A searched head size of DONT_CARE means no size was asked for, so only the
                     // views have to match.
                     if ( matches
                          && (searchFor != DONT_CARE) )
                        matches = ( searchFor == mSpec.getHeadSizeCode() );
                    break;
                 case 201:
                    // This class should NEVER have a shell component.
                     break;
                 default:
                     throw new IllegalStateException( "ShoulderRsfDBRecord" +
                             ".matches() got illegal component ID (" +
                             getComponentID() + ")" );
                }
            }
            else
                matches = false;
      return matches;
   }



 // -----------------------------------------
    // Saving and restoring (persistence)
    // -----------------------------------------


     public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        super.saveObjectArchiveData(save);
        // The spec is written after the superclass data, and on restore it is picked out by its
        // own tag.
        mSpec.saveObjectArchive( save );
    }

    /**
     * Called once per archived item. Only the item tagged SHOULDER_SPEC_ARC is handled here: a
     * fresh spec from makeProsthesisSpec is handed to restoreObjectReference, and the returned
     * object is kept. All other tags go to the superclass.
     */
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException,
                   ClassNotFoundException,
                   IOException
    { 	switch( restore.getClassID() )
        {
            case SHOULDER_SPEC_ARC:
                mSpec =restore.restoreObjectReference( makeProsthesisSpec() );
            break;
            default:
                super.restoreObjectArchiveData( restore);
        }
    }

    public void restoreToAction() {}


    // ------------------------------------
    // Data
    // ------------------------------------

    private ShoulderRsfProsthesisSpec mSpec;
}
