// Stand-in for ncase.util.SecondaryCaptureFile of the ncase DICOM toolkit (commercial, not
// obtainable): a DICOM Secondary Capture image made from a JPEG, written with PixelMed. JPEG and
// JPEG 2000 transfer syntaxes are written as Explicit VR Little Endian with the decoded pixels.
package ncase.util;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.SOPClass;
import com.pixelmed.dicom.TagFromName;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SecondaryCaptureFile extends DicomFile
{
	private final JPegDataFile mPixels;
	private boolean mPreserveColors;

	public SecondaryCaptureFile(JPegDataFile pixels)
	{
		super();
		mPixels = pixels;
		put(key(TagFromName.SOPClassUID), SOPClass.SecondaryCaptureImageStorage);
		put(key(TagFromName.SOPInstanceUID), DicomDict.uniqueInstanceID(null));
		put(key(TagFromName.Modality), "OT");
		put(key(TagFromName.ConversionType), "WSD");
	}

	public void addSourceImageItem(Object sopClass, Object sopInstance)
	{
		DicomKeys.addReferenceItem(mList, TagFromName.SourceImageSequence, sopClass, sopInstance);
	}

	public void addReferencedImageItem(Object sopClass, Object sopInstance)
	{
		DicomKeys.addReferenceItem(mList, TagFromName.ReferencedImageSequence, sopClass, sopInstance);
	}

	public void addReferencedStudyItem(Object sopClass, Object sopInstance)
	{
		DicomKeys.addReferenceItem(mList, TagFromName.ReferencedStudySequence, sopClass, sopInstance);
	}

	public void setTransferSyntax(String uid)
	{
		mTransferSyntax = uid;
	}

	/** The quality applies to lossy compression, which this stand-in does not do. */
	public void setTransferSyntax(String uid, double quality)
	{
		mTransferSyntax = uid;
	}

	public void setEncodingRules(EncodingRules rules)
	{
	}

	/** Keep colour images in colour (RGB) rather than turning them grey. */
	public void setPreserveColors(boolean preserve)
	{
		mPreserveColors = preserve;
	}

	public void setPrefersTrueColor(boolean trueColor)
	{
	}

	public void setUnlimitedSequences(boolean unlimited)
	{
	}

	/** Adds the image pixels and missing UIDs, then writes the file. */
	public byte[] serializeIOD(boolean meta, boolean unused1, boolean unused2) throws IOException
	{
		if (!containsKey(key(TagFromName.StudyInstanceUID)))
			put(key(TagFromName.StudyInstanceUID), DicomDict.uniqueInstanceID(null));
		if (!containsKey(key(TagFromName.SeriesInstanceUID)))
			put(key(TagFromName.SeriesInstanceUID), DicomDict.uniqueInstanceID(null));
		addPixels();
		return serializeIOD(meta);
	}

	private void addPixels() throws IOException
	{
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(mPixels.mBytes));
		if (img == null)
			throw new IOException("Image format not readable");
		int w = img.getWidth();
		int h = img.getHeight();
		boolean colour = mPreserveColors && img.getColorModel().getNumComponents() >= 3;
		Raster r = img.getRaster();
		boolean deep = !colour && r.getSampleModel().getSampleSize(0) > 8;
		try
		{
			Attribute pixels;
			if (colour)
			{
				byte[] rgb = new byte[w * h * 3];
				int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
				for (int i = 0; i < argb.length; i++)
				{
					rgb[i * 3] = (byte) (argb[i] >> 16);
					rgb[i * 3 + 1] = (byte) (argb[i] >> 8);
					rgb[i * 3 + 2] = (byte) argb[i];
				}
				pixels = new OtherByteAttribute(TagFromName.PixelData);
				pixels.setValues(rgb);
			}
			else
			{
				BufferedImage grey = img;
				if (img.getColorModel().getNumComponents() >= 3)
				{
					grey = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
					grey.getGraphics().drawImage(img, 0, 0, null);
				}
				int[] px = grey.getRaster().getPixels(0, 0, w, h, (int[]) null);
				if (deep)
				{
					short[] s = new short[px.length];
					for (int i = 0; i < px.length; i++)
						s[i] = (short) px[i];
					pixels = new OtherWordAttribute(TagFromName.PixelData);
					pixels.setValues(s);
				}
				else
				{
					byte[] b = new byte[px.length];
					for (int i = 0; i < px.length; i++)
						b[i] = (byte) px[i];
					pixels = new OtherByteAttribute(TagFromName.PixelData);
					pixels.setValues(b);
				}
			}
			int bits = deep ? 16 : 8;
			put(key(TagFromName.Rows), String.valueOf(h));
			put(key(TagFromName.Columns), String.valueOf(w));
			put(key(TagFromName.SamplesPerPixel), colour ? "3" : "1");
			put(key(TagFromName.PhotometricInterpretation), colour ? "RGB" : "MONOCHROME2");
			if (colour)
				put(key(TagFromName.PlanarConfiguration), "0");
			put(key(TagFromName.BitsAllocated), String.valueOf(bits));
			put(key(TagFromName.BitsStored), String.valueOf(bits));
			put(key(TagFromName.HighBit), String.valueOf(bits - 1));
			put(key(TagFromName.PixelRepresentation), "0");
			mList.put(pixels);
		}
		catch (com.pixelmed.dicom.DicomException ex)
		{
			throw new IOException(ex.getMessage(), ex);
		}
	}

	private static String key(AttributeTag tag)
	{
		return DicomKeys.toKey(tag);
	}
}
