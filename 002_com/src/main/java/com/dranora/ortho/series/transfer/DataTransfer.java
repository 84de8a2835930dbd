package com.dranora.ortho.series.transfer;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;

/**
 * One destination a series can be sent to. It also says which formats to save and what happens to
 * the local copy afterwards.
 */
public interface DataTransfer
{        
    /**
     * DICOM only, JPG only, or neither.
     */
    public static final SaveType SAVE_DICOM = new SaveType(true, false);
    public static final SaveType SAVE_JPG   = new SaveType(false, true);
    public static final SaveType SAVE_NONE  = new SaveType(false, false);
            
    public boolean isEnabled();
       
    public String getTransferMessage();
    
    /**
     * Transfers the given series.
     */
    public void   doTransfer(Series ser) throws TransferFailedException;
    
    public SaveType getReportSaveType(RemoteResource folder);
    
    public SaveType getImageSaveType(RemoteResource folder);
    
    /**
     * Whether the local copy of the exam should be deleted once doTransfer() has completed.
     */
    public boolean  deleteSeriesOnCompletion(Series ser);
    
    /**
     * Whether the local copy of the exam should be renamed once doTransfer() has completed.
     */
    public boolean  renameSeriesOnCompletion(Series ser);
    
}
