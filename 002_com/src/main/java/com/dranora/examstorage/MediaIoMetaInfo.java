package com.dranora.examstorage;

import com.dranora.gui.fields.NumberParser;
import com.dranora.image.DynamicRange;
import com.dranora.ortho.env.Log;
import com.dranora.util.DebugUtils;

import java.util.Iterator;

import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads relevant information from MediaIO meta information.
 */
public abstract class MediaIoMetaInfo extends ImageMetaInfo 
{
	public final static String MONOCHROME_1 = "monochrome1";
	public final static String MONOCHROME_2 = "monochrome2";
	public final static String RGB          = "rgb";
	/**
	 * Positions within the array from getWinWidthAndCenter: width first, centre second.
	 */
	private final static int WIN_WIDTH_INDEX = 0;
	private final static int WIN_CTR_INDEX   = 1;

	/**
	* Default constructor.
	*/
	protected MediaIoMetaInfo() 
	{
	}

	@Override
	public void saveImageInfo(ImageDataSet dataSet) 
	{
	}

	/**
	 * Returned as a fraction of the maximum pixel value. For example, a width of 2048 with a
	 * maximum of 4096 gives 0.5. With neither a stored window nor a range, 1.0 covers the full
	 * range.
	 */
	@Override
	public double getWindowWidth() 
	{
		// Without a stored window, fall back to the dynamic range
		if (this.getWinWidthAndCenter() == null) 
		{
			DynamicRange range = this.getDynamicRange();
			if (range == null) 
			{
				return 1.0;
			}
			
			final double width = range.getWidth();
			
			return width / this.getMaxPixel();
		}
		
		return this.getWinWidthAndCenter()[WIN_WIDTH_INDEX] / this.getMaxPixel();
	}

	@Override
	public double getWindowCenter() 
	{
		// Without a stored window, fall back to the dynamic range
		if (this.getWinWidthAndCenter() == null) 
		{
			DynamicRange range = this.getDynamicRange();
			if (range == null) 
			{
				// 0.5 is the middle of the normalised range, matching the full-range width of 1.0.
				return 0.5;
			}
			double ctr = range.getCenter();
			return ctr / this.getMaxPixel();
		}
		
		return this.getWinWidthAndCenter()[WIN_CTR_INDEX] / this.getMaxPixel();
	}

	protected void initialisePixelDefinitions(ImageReader reader, int imageIndex) 
	{
		try 
		{
			int w = reader.getWidth(imageIndex);
			int h = reader.getHeight(imageIndex);
			int z = 0;
			ImageTypeSpecifier spec = null;
			
			// presume first pixel definition is the right one
			Iterator i = reader.getImageTypes(0);
			if (i.hasNext()) 
			{
				spec = (ImageTypeSpecifier)i.next();
				int bits = spec.getBitsPerBand(imageIndex);
				setSample(bits, bits - 1, bits, false);
			}
			
			if (spec != null) 
			{
				z = spec.getNumComponents();
			}
			
			// No image type, or zero components, is treated as a single plane.
			if (z == 0) 
			{
				z = 1;
			}
			
			setDimensions(w, h, z);
		}
		catch (Exception ex) 
		{
			// Any failure is recorded in mRecentError instead of propagating, and dimensions are
			// left unset.
			mRecentError = "Cannot read the image as one or more of IMAGE_WIDTH, IMAGE_HEIGHT and PLANES are missing.";
			Log.reportException(mRecentError, ex);
		}
	}

	/**
	 * Tries the standard format first, then the native one. Infinite spacing counts as none, and
	 * null spacing is passed on when nothing usable is found.
	 */
	protected void initialiseSizeDefinitions(IIOMetadata data) 
	{
		float[] pixelSpacing = null;
		
		if (data != null) 
		{
			if (data.isStandardMetadataFormatSupported()) 
			{
				pixelSpacing = readStandardMetaFormat(data);
			}
			
			if (pixelSpacing == null) 
			{
				pixelSpacing = readNativeMetaFormat(data);
			}
		
			if (pixelSpacing != null &&
				(Double.isInfinite(pixelSpacing[0]) || Double.isInfinite(pixelSpacing[1]))) 
			{
				pixelSpacing = null;
			}
		}
		
		setSpacing(null, pixelSpacing, null);
	}

	protected void initialiseTransferCurveDefinitions(ImageReader reader, int imageIndex) 
	{
		setInversion(false);
	}

	/**
	* This method is meant to be implemented by sub-classes.
	* @param data The meta information.
	* @return The X and Y spacing
	*/
	protected abstract float[] readNativeMetaFormat(IIOMetadata data);

	/**
	* Reads the standard meta format information "javax_imageio_1.0".
	* @param data The meta information.
	* @return The X and Y spacing
	*/
	protected float[] readStandardMetaFormat(IIOMetadata data) 
	{
		// Any format name other than the native one is treated as standard. The first with a
		// parseable Dimension node wins.
		String[] names = data.getMetadataFormatNames();
		String stdName = null;
		
		String nativeName = data.getNativeMetadataFormatName();
		
		for (int i = 0; i < names.length; i++) 
		{
			if (!names[i].equals(nativeName)) 
			{
				stdName = names[i];
				
				Node meta = data.getAsTree(stdName);
				Node dimension = findSubNode(meta, "Dimension");
				if (dimension != null) 
				{
					String x = getDimensionNode(dimension, "HorizontalPixelSize");
					String y = getDimensionNode(dimension, "VerticalPixelSize");
					
					try 
					{
						// An exception from parsing either size moves on to the next format name.
						float xSpace = NumberParser.parseFloatUK(x);
						float ySpace = NumberParser.parseFloatUK(y);
						
						return new float[]{ xSpace, ySpace };
					}
					catch (Exception ex) 
					{
						// Ignore, try another format
					}
				}
			}
		}
		
		// Can't find a standard format
		return null;
	}

	/**
	* Finds the required subnode (note does not recursively check - limited to one level).
	* @param root The root node.
	* @param name The name of the subnode to find.
	* @return The subnode, or null if not found.
	*/
	protected Node findSubNode(Node root, String name) 
	{
		// Checks direct children only; the first name match is returned.
		NodeList list = root.getChildNodes();
		
		for (int i = 0; i < list.getLength(); i++) 
		{
			Node contents = list.item(i);
			
			if (contents != null && name.equals(contents.getNodeName()))
			{
				return contents;
			}
		}
		return null;
	}

	/**
	* Finds the required dimension node.
	* @param dimensionNode The dimension node (i.e. javax_imageio_1.0/Dimension)
	* @param name The node name (either HorizontalPixelSize or VerticalPixelSize).
	* @return The value of the pixel size.
	*/
	protected String getDimensionNode(Node dimensionNode, String name) 
	{
		Node subNode = findSubNode(dimensionNode, name);
		
		if (subNode != null && subNode.hasAttributes()) 
		{
			// Takes the first attribute whatever its name. In the javax_imageio_1.0 format these
			// nodes carry a single value attribute, the pixel size in millimetres.
			return subNode.getAttributes().item(0).getNodeValue();
		}
		
		return null;
	}

	/**
	* Finds the required attribute.
	* @param node The node whose attributes are to be searched.
	* @param name The name of the attribute to find.
	* @return The attribute value, or null if not found.
	*/
	protected String findAttribute(Node node, String name) 
	{
		String rtn = null;
		if (node.hasAttributes()) 
		{
			NamedNodeMap attributes = node.getAttributes();
			
			for (int n = 0; n < attributes.getLength(); n++) 
			{
				Node attr = attributes.item(n);
				// Returns the first attribute with this name; null when the node has none.
				if (attr != null && attr.getNodeName().equals(name)) 
				{
					return attr.getNodeValue();
				}
			}
		}
		
		return rtn;
	}

	/**
	* Prints the node tree, with its attributes, for debugging.
	*/
	protected void dumpTree(Node root, int level) 
	{
		StringBuffer prefix = new StringBuffer();
		
		for (int lev = 0; lev < level; lev++) 
		{
			prefix.append("   ");
		}

		DebugUtils.println(prefix.toString() + root.getNodeName() + "= " + root.getNodeValue() + ", " + root.hasAttributes());
		
		if (root.hasAttributes()) 
		{
			DebugUtils.println(prefix.toString() + "   ATTRIBUTES:");
			
			NamedNodeMap attributes = root.getAttributes();
			for (int n = 0; n < attributes.getLength(); n++) 
			{
				Node attr = attributes.item(n);
				dumpTree(attr, level + 2);
			}
		}
		
		NodeList list = root.getChildNodes();
		
		if (list.getLength() == 0) 
		{
			DebugUtils.println(prefix.toString() + "   EMPTY");
		}
		else 
		{
			for (int i = 0; i < list.getLength(); i++) 
			{
				Node contents = list.item(i);
				dumpTree(contents, level + 1);
			}
		}
	}
}
