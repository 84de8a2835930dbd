/*
 * Keeps three lists of template records, one each for the proximal, joint and distal finger
 * components, keyed by the numbers 512, 511 and 510. When built from an MfrTemplateLib, it fills
 * the lists through scanForParts, and makeRecord copies a library row's Size, Length, Type, Style
 * and Surface columns into the record's spec. Saving writes every record under a tag that names
 * its list, and restoring appends each record to the list its tag names, so the three groups stay
 * apart across a round trip. restoreToAction walks the combined list from getPartList(-1) and
 * calls restoreToAction on each record.
 */
package com.dranora.ortho.joint.finger.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class FingerTotTemplateLib extends MfrTemplateLib implements DranoRaArchivable
{
    //--- Class Constants ---
    
    public static final String SIZE_FIELD_HEADING = "Size";
    public static final String LENGTH_FIELD_HEADING = "Length";
    public static final String TYPE_FIELD_HEADING = "Type";
    public static final String STYLE_FIELD_HEADING = "Style";
    public static final String SURFACE_FIELD_HEADING = "Surface";
    
    /**
     * Column order matters: makeRecord pairs HEADINGS[i] with keys[i], so Size goes to the first
     * key of a block and Surface to the fifth.
     */
    private static String HEADINGS[] = {
            SIZE_FIELD_HEADING,
            LENGTH_FIELD_HEADING, 
            TYPE_FIELD_HEADING,
            STYLE_FIELD_HEADING,
            SURFACE_FIELD_HEADING
    };
        
    /**
     * These are passed as field IDs to FingerTotProsthesisSpec.setFieldUK, so each one must be an
     * ID that setField accepts. The three blocks repeat the numbers of getAvailableFields.
     */
    private static int PROX_KEYS[] = {
        3100, 
        3101,
        3102,
        3103,
        3104
    };
    
    private static int JOINT_KEYS[] = {
        3110, 
        3111,
        3112,
        3113,
        3114
    };
    
    private static int DISTAL_KEYS[] = {
        3120, 
        3121,
        3122,
        3123,
        3124
    };
    
    //--- Fields ---
    
    private Vector mProximalList;
    private Vector mJointList;
    private Vector mDistalList;
    
    //--- Constructors ---
    
    public FingerTotTemplateLib ()
    {
        // The lists start empty and no scan runs; a library built this way is filled by
        // restoreObjectArchiveData.
        mProximalList = new Vector();
        mJointList = new Vector();
        mDistalList = new Vector();
    }
    
    public FingerTotTemplateLib (MfrTemplateLib lib)
    {
        super(lib);
        
        mProximalList = new Vector();
        mJointList = new Vector();
        mDistalList = new Vector();
        
        // The lists are created before this call because scanForTemplates passes them to
        // scanForParts.
        this.scanForTemplates();
    }
    
    //--- Instance Methods ---
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Restoring only appends and never clears, so records land after any already in the list.
        switch(restore.getClassID())
        {
            case TEMPLATE_LIB_FINGER_PROXIMALLIST_ARC:
                // dbRec is declared in this case and reused by the later ones, which Java allows
                // because the whole switch is one block.
                TemplateDBRecord dbRec = (TemplateDBRecord) restore.makeRestoreObject();
                mProximalList.add(dbRec);
                break;
                
            case TEMPLATE_LIB_FINGER_JOINTLIST_ARC:
                dbRec = (TemplateDBRecord) restore.makeRestoreObject();
                mJointList.add(dbRec);
                break;
                
            case TEMPLATE_LIB_FINGER_DISTALLIST_ARC:
                dbRec = (TemplateDBRecord) restore.makeRestoreObject();
                mDistalList.add(dbRec);
                break;
                
        default:
            super.restoreObjectArchiveData(restore);
            break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreToAction()
    {
        Vector totalList;
        
        // getPartList(-1) builds a new Vector holding the proximal, then joint, then distal
        // records.
        totalList = this.getPartList(-1);
        
        if(totalList != null)
        {
            for(Iterator i = totalList.iterator(); i.hasNext(); )
            {
                FingerTotDBRecord dbRec;

                // Every record in the three lists must be a FingerTotDBRecord at this point, or
                // the cast throws ClassCastException.
                dbRec = (FingerTotDBRecord) i.next();

                dbRec.restoreToAction();
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreToAction(Object o)
    {
        // The base class runs first, then each record's own restoreToAction.
        super.restoreToAction(o);
        
        Vector totalList;
        
        totalList = this.getPartList(-1);
        
        if(totalList != null)
        {
            for(Iterator i = totalList.iterator(); i.hasNext(); )
            {
                FingerTotDBRecord dbRec;

                dbRec = (FingerTotDBRecord) i.next();

                dbRec.restoreToAction();
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        // Base data goes first, then each list in proximal, joint, distal order, with each record
        // tagged by its list so restoreObjectArchiveData can route it back.
        super.saveObjectArchiveData(save);
        
        if(mProximalList != null)
        {
            for(Iterator i = mProximalList.iterator(); i.hasNext(); )
            {
                TemplateDBRecord dbRec;

                dbRec = (TemplateDBRecord) i.next();

                dbRec.saveObjectArchive(save, TEMPLATE_LIB_FINGER_PROXIMALLIST_ARC);
            }
        }
        
        if(mJointList != null)
        {
            for(Iterator i = mJointList.iterator(); i.hasNext(); )
            {
                TemplateDBRecord dbRec;

                dbRec = (TemplateDBRecord) i.next();

                dbRec.saveObjectArchive(save, TEMPLATE_LIB_FINGER_JOINTLIST_ARC);
            }
        }

        if(mDistalList != null)
        {
            for(Iterator i = mDistalList.iterator(); i.hasNext(); )
            {
                TemplateDBRecord dbRec;

                dbRec = (TemplateDBRecord) i.next();

                dbRec.saveObjectArchive(save, TEMPLATE_LIB_FINGER_DISTALLIST_ARC);
            }
        }
    }
    
    /**
     * Scans for all known parts and enters them into the database.
     * 
     * @throws IllegalArgumentException
     */
    public void scanForTemplates() throws IllegalArgumentException
    { 
        // These number and name pairs match FingerTotTemplateDB.getComponentType and
        // getComponentName for the same fields.
        this.scanForParts(512,
                "FingerProximal", mProximalList);
        this.scanForParts(511,
                "FingerJoint", mJointList);
        this.scanForParts(510,
                "FingerDistal", mDistalList);
    }

    protected TemplateDBRecord makeRecord(int componentID,
            TemplateLibRecord libRec, FingerTotDBRecord dbRec)
    {
        int keys[];
        FingerTotProsthesisSpec spec;
        String val;
        
        // Only 512, 511 and 510 are accepted; any other ID throws before dbRec is touched.
        switch(componentID)
        {
            case 512:
                keys = PROX_KEYS;
                break;
            
            case 511:
                keys = JOINT_KEYS;
                break;
            
            case 510:
                keys = DISTAL_KEYS;
                break;
            
            default:
                throw new IllegalArgumentException("FingerTotTemplateLib.makeRecord()"
                        + " got an unknown part ID (" + componentID + ")");
        }
        
        spec = (FingerTotProsthesisSpec) dbRec.getProsthesisSpec();
        
        // Base parameters come from the row first, then the five columns below.
        spec.setParams(libRec);
        
        //Iterate through all the gotten keys
        for(int i = 0; i < keys.length; i++)
        {
            // A missing or empty column is skipped and leaves that code as it was. For example,
            // with componentID 511 and a row whose Size is "3" and Type is "", this calls
            // setFieldUK(3110, "3") and leaves the type code alone. A value that stringToCodeUK
            // rejects throws IllegalArgumentException out of makeRecord.
            val = (String) libRec.get(HEADINGS[i]);

            //Set the mapping in this record
            if(val != null && !val.equals(""))
                spec.setFieldUK(keys[i], val);
        }

        // Returns the same dbRec it was given, with its spec filled in.
        return(dbRec);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Vector getPartList(int componentID)
    {
        // For 512, 511 and 510 the live list is returned, so changes made by the caller alter the
        // library. For -1 the result is a new Vector, though its records are the same objects.
        switch(componentID)
        {
            case 512:
                return mProximalList;
            
            case 511:
                return mJointList;
            
            case 510:
                return mDistalList;
                
            case -1:
                Vector tot;
                
                tot = new Vector();
                
                tot.addAll(mProximalList);
                tot.addAll(mJointList);
                tot.addAll(mDistalList);
                
                return tot;
                
            // Any other ID throws.
            default:
                throw new IllegalArgumentException("FingerTotTemplateLib.getPartList()"
                        + " got an unknown part ID (" + componentID + ")");
        }
    }
}
