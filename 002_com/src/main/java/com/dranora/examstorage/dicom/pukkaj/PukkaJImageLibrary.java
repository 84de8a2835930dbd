/*
 * Entry point for the PukkaJ DICOM toolkit. A single shared instance, created on the first call to
 * makeLibrary, reports whether the toolkit classes are on the classpath. It also hands out image
 * sources, sinks, dictionaries and UIDs built on the toolkit. isDicomImage and makeUID call
 * toolkit classes directly, so callers check isOK first.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageSink;
import com.dranora.examstorage.ImageSource;
import com.dranora.examstorage.dicom.DicomImageLibrary;
import com.dranora.examstorage.dicom.DicomUtils;
import com.dranora.examstorage.dicom.OVDicomDictionary;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;

import java.io.IOException;

import ncase.util.DicomDict;
import ncase.util.DicomHdr;

public class PukkaJImageLibrary implements DicomImageLibrary
{
    private String mRecentError;
    
    /**
     * Static, and set only once, since the constructor runs only from makeLibrary when this is
     * still null.
     */
    private static DicomImageLibrary mLibrary;
    private static boolean mLibPresent;

    private PukkaJImageLibrary()
    {
        try
        {
            // Probing by name lets a missing toolkit leave mLibPresent false instead of failing;
            // the company UID is configured only when the class was found.
            Class.forName("ncase.util.DicomFile");
            mLibPresent = true;
            DicomDict.setCompanyUID(DicomUtils.getUIDRoot(99).toString());
        }
        catch(ClassNotFoundException ex)
        {
        }
    }
    
    public String getLibraryName()
    {
        return "PukkaJ";
    }
    
    public String getLibraryVersion()
    {
        return "5.3.5";
    }
    
    public Object getApplication()
    {
        return null;
    }

    /**
     * Synchronized so concurrent first calls build only one instance; a failed load is reported
     * once, and the unusable instance is still returned.
     */
    public static synchronized DicomImageLibrary makeLibrary()
    {
        if(mLibrary == null)
        {
            mLibrary = new PukkaJImageLibrary();
            if(!mLibrary.isOK())
            {
                Log.reportError("PukkaJ Dicom Library not loaded.");
                DebugUtils.println(DranoRaDebugControl.DICOM_LOG, mLibrary.getRecentError());
            }
        }
        return mLibrary;
    }
    
    public boolean isOK()
    {
        return mLibPresent;
    }

    /**
     * The toolkit decodes pixels whenever it is present.
     */
    public boolean isPixelsOK()
    {
        return mLibPresent;
    }
    
    public String getRecentError()
    {
        return mRecentError;
    }
    
    public void setRecentError(String error)
    {
        mRecentError = error;
    }
    
    public ImageSource makeImageSource(RemoteResource res, boolean readPixels)
    {
        return new PukkaJDicomImageSource(this, res, readPixels);
    }
    
    public boolean isDicomImage(RemoteResource res)
    {
        boolean isDicom = false;
        try
        {
            // Treats the file as DICOM only if its header parses and carries a patient name or
            // patient ID; any exception, such as from a non-DICOM file, yields false.
            DicomHdr hdr = new DicomHdr(res.getFile(), 16, false);
            if(hdr != null)
            {
                String patName = hdr.getString("[0x0010][0x0010]");
                String patID = hdr.getString("[0x0010][0x0020]");
                if(patName != null || patID != null)
                {
                    isDicom = true;
                }
                hdr.clear();
            }
        }
        catch(Exception ex)
        {
        }
        finally
        {
            // The stream is closed on every path, so probing never leaves the resource open.
            try
            {
                res.getInputStream().close();
            }
            catch(IOException ex)
            {
            }
        }
        return isDicom;
    }
    
    public ImageSink makeImageSink()
    {
        return new PukkaJDicomImageSink(this);
    }
    
    public String makeUID(String seed)
    {
        return DicomDict.uniqueInstanceID(seed);
    }
    
    /**
     * A new dictionary object is built on each call.
     */
    public OVDicomDictionary getDictionary()
    {
        return new PukkaJDicomDictionary();
    }
}
