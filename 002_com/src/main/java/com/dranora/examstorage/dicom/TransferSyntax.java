package com.dranora.examstorage.dicom;

/**
 *  This class manages a DICOM transfer syntax UID. For UIDs not explicitly
 *  supported here, the constructor will throw an
 *  <code>IllegalStateException</code>.
 */
public class TransferSyntax
{
  /***************************************************************************/
  //  Instance Variables
    private String          mUID;
    private boolean         mExplicitVR;
    private boolean         mBigEndian;
    private boolean         mCompressed;
    private boolean         mDeflated;
    private boolean         mIsRLECompressed;
    private boolean         mIsJPEGCompressed;

  /***************************************************************************/
  //  Constructors
    /**
     *  Make a new transfer syntax.
     *
     *  @param uid the transfer syntax UID.
     *
     *  @throws IllegalStateException if uid is not supported by this
     *  class.
     */
    public TransferSyntax(String uid)
    {
        // uid must be non-null, since equals is called on it.
        mUID = uid;

        // Matching is exact string equality. Flags a branch does not set stay false, so every
        // syntax except the big-endian one is little-endian, and only the first is implicit VR. An
        // unlisted UID throws IllegalStateException rather than falling back to a default.
        if (uid.equals("1.2.840.10008.1.2"))
            mExplicitVR = false;
        else if (uid.equals("1.2.840.10008.1.2.1"))
            mExplicitVR = true;
        else if (uid.equals("1.2.840.10008.1.2.2"))
        {
            mExplicitVR = true;
            mBigEndian = true;
        }
        else if (uid.equals("1.2.840.10008.1.2.4.50"))
        {
            // The three JPEG UIDs set identical flags, so only the UID itself, shown by toString,
            // tells them apart.
            mExplicitVR = true;
            mCompressed = true;
            mIsJPEGCompressed = true;
        }
        else if (uid.equals("1.2.840.10008.1.2.4.51"))
        {
            mExplicitVR = true;
            mCompressed = true;
            mIsJPEGCompressed = true;
        }
        else if (uid.equals("1.2.840.10008.1.2.4.70"))
        {
            mExplicitVR = true;
            mCompressed = true;
            mIsJPEGCompressed = true;
        }
        else if (uid.equals("1.2.840.10008.1.2.5"))
        {
            mExplicitVR = true;
            mCompressed = true;
            mIsRLECompressed = true;
        }
        else if (uid.equals("1.2.840.10008.1.2.1.99"))
        {
            // This entry sets both mCompressed and mDeflated, so isCompressed is also true for
            // deflated data.
            mExplicitVR = true;
            mCompressed = true;
            mDeflated = true;
        }
        else
           throw new IllegalStateException("TransferSyntax.<init>() " + "Unsupported TransferSuntax UID:" + uid);
    }

  /***************************************************************************/
  //  Methods
    /**
     *  Return a single-line description of this transfer syntax.
     */
    @Override
	public String
    toString()
    {
        StringBuffer    buff = new StringBuffer();

        buff.append(mUID);
        buff.append((mExplicitVR ? ": ExplicitVR " : ": ImplicitVR "));
        buff.append((mBigEndian ? ", BigEndian " : ", LittleEndian"));
        // Only one compression label is printed, chosen in this order: deflated, JPEG, RLE, then
        // generic compressed.
        if (mDeflated)
            buff.append(", Deflated");
        else if (mIsJPEGCompressed)
            buff.append(", JPEG_Compressed");
        else if (mIsRLECompressed)
            buff.append(", RLE_Compressed");
        else if (mCompressed)
            buff.append(", Compressed");

        return buff.toString();
    }
    /**
     *  Return true if VR explicitly expressed.
     */
    public boolean
    isExplicitVR()
    {
        return mExplicitVR;
    }
    /**
     *  Return true if big endian.
     */
    public boolean
    isBigEndian()
    {
        return mBigEndian;
    }
    /**
     *  Return true if compression is applied to the data.
     */
    public boolean
    isCompressed()
    {
        return mCompressed;
    }
    /**
     *  Return true if deflate algorithm ("zip") is applied to the data.
     */
    public boolean
    isDeflated()
    {
        return mDeflated;
    }
    /**
     *  Return true if JPEG algorithm is applied
     */
    public boolean
    isJPEGCompressed()
    {
        return mIsJPEGCompressed;
    }
    /**
     *  Return true if RLE algorithm is applied
     */
    public boolean
    isRLECompressed()
    {
        return mIsRLECompressed;
    }
}
