// Stand-in for ncase.util.DicomFile of the ncase DICOM toolkit (commercial, not obtainable): a whole
// DICOM file read, changed and written with PixelMed. Values are reached by "[0xgggg][0xeeee]" keys.
package ncase.util;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.display.SourceImage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class DicomFile extends DataFile
{
	AttributeList mList;
	String mTransferSyntax;

	/** Reads the whole file. */
	public DicomFile(String path) throws IOException
	{
		this(false, path);
	}

	/**
	 * @param headerOnly read only up to the pixel data (enough to look at or send the file)
	 */
	public DicomFile(boolean headerOnly, String path) throws IOException
	{
		mList = DicomKeys.read(path, headerOnly);
		this.path = path;
		mTransferSyntax = Attribute.getSingleStringValueOrNull(mList, TagFromName.TransferSyntaxUID);
	}

	/** A DicomFile of another data file: a copy of a DicomFile, or the file at its path. */
	public DicomFile(DataFile file) throws IOException
	{
		if (file instanceof DicomFile)
		{
			DicomFile other = (DicomFile) file;
			mList = new AttributeList();
			mList.putAll(other.mList);
			mTransferSyntax = other.mTransferSyntax;
			path = other.path;
		}
		else if (file != null && file.path != null)
		{
			mList = DicomKeys.read(file.path, false);
			path = file.path;
			mTransferSyntax = Attribute.getSingleStringValueOrNull(mList, TagFromName.TransferSyntaxUID);
		}
		else
			throw new IOException("Not a DICOM file");
	}

	DicomFile()
	{
		mList = new AttributeList();
	}

	public boolean containsKey(String key)
	{
		return mList != null && DicomKeys.contains(mList, key);
	}

	@Override
	public String getString(String key)
	{
		return DicomKeys.getString(mList, key);
	}

	/** Text, or byte[] for binary values (such as private data). */
	public Object get(String key)
	{
		return DicomKeys.get(mList, key);
	}

	public Object get(Object key)
	{
		return get(String.valueOf(key));
	}

	public void put(String key, String value)
	{
		DicomKeys.put(mList, key, value);
	}

	public void put(String key, byte[] value)
	{
		DicomKeys.put(mList, key, value);
	}

	public Enumeration keys()
	{
		return DicomKeys.keys(mList);
	}

	public int[] getIntegerArray(String key)
	{
		return DicomKeys.getIntegerArray(mList, key);
	}

	public Hdr getSequenceItems(String key, int index)
	{
		return DicomKeys.getItem(mList, key, index);
	}

	/** High Bit, or Bits Allocated - 1 when it is not given. */
	public int getOriginalHiBit()
	{
		int high = Attribute.getSingleIntegerValueOrDefault(mList, TagFromName.HighBit, -1);
		if (high <= 0)
			high = Attribute.getSingleIntegerValueOrDefault(mList, TagFromName.BitsAllocated, 0) - 1;
		return high;
	}

	/**
	 * The decoded pixels of the first frame: int[] of packed RGB for colour images, short[] of the
	 * stored values for grey ones; null when there are none.
	 */
	public Object getData()
	{
		try
		{
			if (mList.get(TagFromName.PixelData) == null)
				return null;
			BufferedImage img = new SourceImage(mList).getBufferedImage(0);
			if (img == null)
				return null;
			Raster r = img.getRaster();
			if (img.getColorModel().getNumComponents() >= 3)
				return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			DataBuffer db = r.getDataBuffer();
			if (db instanceof DataBufferUShort)
				return ((DataBufferUShort) db).getData();
			if (db instanceof DataBufferShort)
				return ((DataBufferShort) db).getData();
			int[] px = r.getPixels(0, 0, r.getWidth(), r.getHeight(), (int[]) null);
			short[] out = new short[px.length];
			for (int i = 0; i < px.length; i++)
				out[i] = (short) px[i];
			return out;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/** Writes with Explicit VR Little Endian. */
	public void setDefaultTransferSyntax()
	{
		mTransferSyntax = TransferSyntax.ExplicitVRLittleEndian;
	}

	/**
	 * The file as bytes, with the part-10 preamble and meta header when meta is true. Compressed
	 * transfer syntaxes are written as Explicit VR Little Endian (pixels are kept uncompressed).
	 */
	public byte[] serializeIOD(boolean meta) throws IOException
	{
		String ts = mTransferSyntax;
		if (ts == null || TransferSyntax.isEncapsulated(ts) || ts.equals(TransferSyntax.DeflatedExplicitVRLittleEndian))
			ts = TransferSyntax.ExplicitVRLittleEndian;
		try
		{
			mList.removeGroupLengthAttributes();
			mList.removeMetaInformationHeaderAttributes();
			if (meta)
				FileMetaInformation.addFileMetaInformation(mList, ts, "NCASE");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			mList.write(out, ts, meta, true);
			return out.toByteArray();
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	public void clear()
	{
		if (mList != null)
			mList.clear();
	}

	public void dispose()
	{
		mList = new AttributeList();
	}
}
