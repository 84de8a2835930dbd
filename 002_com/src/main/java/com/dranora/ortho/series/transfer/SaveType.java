/*
 * Holds two flags, set once by the constructor and never changed, that say whether output is saved
 * as DICOM, as JPG, both or neither.
 */
package com.dranora.ortho.series.transfer;

public class SaveType
{
    private boolean mSaveDicom = false;
    private boolean mSaveJPG   = false;
    
    public SaveType(boolean saveDicom, boolean saveJPG)
    {
        mSaveDicom = saveDicom;
        mSaveJPG   = saveJPG;
    }
    
    public boolean shouldSaveDICOM()
    {
        return mSaveDicom;
    }
    
    public boolean shouldSaveJPG()
    {
        return mSaveJPG;
    }
}
