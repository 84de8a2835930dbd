/*
 * Reads a DICOM file with PixelMed and exposes its attributes and images to the checker. The
 * constructor reads every attribute once. Each tag becomes a Tag whose name comes from the
 * program's dictionary, or else the library's default one, and whose group and element become
 * padded hex strings. The thumbnail and the full image are each built on first request from a
 * fresh read of the file and cached in fields that dispose clears. A read failure shows a message
 * dialog and leaves the cached value null, so the next call reads the file again.
 */
package com.dranora.util.dicomchecker;

import com.dranora.examstorage.dicom.pixelmed.PixelmedDicomDictionary;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.display.SingleImagePanel;
import com.pixelmed.display.SourceImage;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

@SuppressWarnings("unchecked,rawtypes")
public class DicomCheckerFilePixelMed extends DicomCheckerFile {
	private static final DicomDictionary PIXELMED_DICTIONARY = new PixelmedDicomDictionary();

	private JComponent 		mThumbnail;
	private JComponent 		mFullImage;

	public DicomCheckerFilePixelMed(File filedata) throws IOException, Exception {
		super(filedata);
		// Runs after the superclass has stored the file, since addTags reads it through getFile.
		addTags();
	}

	@Override
	public DicomCheckerLibraryType getLibraryType() {
		return DicomCheckerLibraryType.PIXELMED;
	}

	@Override
	public void dispose() {
		mThumbnail = null;
		mFullImage = null;
		super.dispose();
	}

	@Override
	public JComponent getThumbnail() {
		if (mThumbnail == null) {
 			AttributeList list = new AttributeList();
		    try (DicomInputStream dIn = new DicomInputStream(getFile())) {
		    	list.read(dIn);
		    	SingleImagePanel imagePanel = new SingleImagePanel(new SourceImage(list));
		    	// Fixed 20 by 20 size, whatever the image's aspect ratio.
		    	Dimension dim = new Dimension(20,20);
		    	imagePanel.setPreferredSize(dim);
		    	imagePanel.setMaximumSize(dim);
		    	mThumbnail = imagePanel;
		    } catch (Exception e) {
		      // On failure mThumbnail stays null, so null is returned and the next call retries
		      // and shows the dialog again.
		      JOptionPane.showMessageDialog(null,"Problem with "+getFile().getAbsolutePath()+" : "+e.getMessage());
		      e.printStackTrace();
		    }      
		}
 		return mThumbnail;
	}

	@Override
	public JComponent getFullImage() {
		if (mFullImage == null) {
 			AttributeList list = new AttributeList();
		    try (DicomInputStream dIn = new DicomInputStream(getFile())) {
		    	list.read(dIn);
		    	SourceImage image = new SourceImage(list);
		    	SingleImagePanel imagePanel = new SingleImagePanel(image);
		    	int width = image.getWidth();
		    	int height = image.getHeight();
		    	double normalWidth = 800;
		    	// Scales to a fixed width of 800 and keeps the aspect ratio: a 1600 by 1200 image
		    	// gives a divisor of 2 and a size of 800 by 600.
		    	double devisor = width / normalWidth;
		    	double newHeight = height / devisor;
		    	
		    	Dimension dim = new Dimension(800,(int) newHeight);
		    	imagePanel.setPreferredSize(dim);
		    	imagePanel.setMaximumSize(dim);
		    	imagePanel.setMinimumSize(dim);
		    	mFullImage = imagePanel;
		    } catch (Exception e) {
		      JOptionPane.showMessageDialog(null,"Problem with "+getFile().getAbsolutePath()+" : "+e.getMessage());
		      e.printStackTrace();
		    }      
		}
 		return mFullImage;
	}

	private void addTags() {
		AttributeList list = new AttributeList();
	    try (DicomInputStream dIn = new DicomInputStream(getFile())) {
	    	list.read(dIn);
	    	for (Iterator iterator = list.keySet().iterator(); iterator.hasNext();) {
				AttributeTag attributeTag = (AttributeTag)iterator.next();
				Tag tag = createTag(attributeTag);
				if (tag != null) {
					Attribute attribute = list.get(attributeTag);
					// Each attribute contributes one string value, which is empty when the library
					// has none to give.
					addTag(tag, attribute.getSingleStringValueOrEmptyString());
				}
			}
	    } catch (Exception e) {
	      JOptionPane.showMessageDialog(null,"Problem with "+getFile().getAbsolutePath()+" : "+e.getMessage());
	      e.printStackTrace();
	    }      
	}

	public Tag createTag(AttributeTag attributeTag) {
		String name = PIXELMED_DICTIONARY.getNameFromTag(attributeTag);
		// With this PixelMed the program's dictionary holds only its private tags; the standard
		// names come from the dictionary the file is read with
		if (name == null) {
			name = AttributeList.getDictionary().getNameFromTag(attributeTag);
		}
		String group = createHexString(attributeTag.getGroup());
		String element = createHexString(attributeTag.getElement());
		// name is null when neither dictionary knows the tag.
		return new Tag(name, group, element);
	}

	private String createHexString(int intValue) {
		String value = Integer.toHexString(intValue);
		// Pads to four hex digits: group 0x10 gives "10", then "0010", and is returned as
		// "0x0010"; element 0xa gives "0x000A".
		while (value.length() < 4) {
			value = "0" + value;
		}
		return "0x" + value.toUpperCase();
	}
}
