/*
 * Reads a DICOM file with the PukkaJ classes and exposes its tags and a rendered grey image to the
 * checker. Tags come from the keys of a DicomFile opened on the same path; each key's bracketed
 * group and element text is parsed into a Tag. getImage decodes the pixels once and runs them
 * through an ImageProcessor with the file's window width and centre and no flips. It then scales
 * the result to 800 pixels wide and caches it, and the thumbnail and full-image panels are both
 * built from that cached image.
 */
package com.dranora.util.dicomchecker;

import com.dranora.examstorage.dicom.pukkaj.PukkaJDataSet;
import com.dranora.examstorage.dicom.pukkaj.PukkaJImageMetaInfo;
import com.dranora.examstorage.dicom.pukkaj.PukkaJPixelHandler;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.series.ImageOrientationSelection;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ncase.util.DicomDict;
import ncase.util.DicomFile;

@SuppressWarnings("unchecked,rawtypes")
public class DicomCheckerFilePukkaj extends DicomCheckerFile {
	private static final DicomDict PUKKAJ_DICTIONARY = new DicomDict();

	private JComponent 		mThumbnail;
	private JComponent 		mFullImage;
	/**
	 * Field initialisers run after the super constructor, so getFile already returns the file
	 * here, and this DicomFile is ready before the constructor calls addTags.
	 */
	private DicomFile		mDicomFile = new DicomFile(getFile().getPath());
	private Image			mImage;
	
	public DicomCheckerFilePukkaj(File filedata) throws IOException, Exception {
		super(filedata);
		addTags();
	}

	@Override
	public DicomCheckerLibraryType getLibraryType() {
		return DicomCheckerLibraryType.PUKKAJ;
	}

	@Override
	public void dispose() {
		mFullImage = null;
		mDicomFile = null;
		super.dispose();
	}

	@Override
	public JComponent getThumbnail() {
		if (mThumbnail == null) {
	    	Image image = getImage();
	    	if (image == null) {
	    		// Without an image an empty panel is returned and is not cached, so a later call
	    		// tries again.
	    		return new JPanel();
	    	}
	    	int width = image.getWidth(null);
	    	int height = image.getHeight(null);
	    	double normalWidth = 20;
	    	// getImage output is 800 wide, so the divisor is 40: an 800 by 600 image becomes a 20
	    	// by 15 thumbnail.
	    	double devisor = width / normalWidth;
	    	double newHeight = height / devisor;

	    	Image thumbnail = image.getScaledInstance(20, (int)newHeight, Image.SCALE_FAST);
			mThumbnail = new ImagePanel(thumbnail);
		}
 		return mThumbnail;
	}

	@Override
	public JComponent getFullImage() {
		if (mFullImage == null) {
 			Image image = getImage();
 			if (image == null) {
 				return new JPanel();
 			}
			mFullImage = new ImagePanel(image);
		}
 		return mFullImage;
	}

	public Image getImage() {
		if (mImage == null) {
		    try {
		    	Image image = null;
		    	PukkaJDataSet pkjd = new PukkaJDataSet(mDicomFile);
		    	PukkaJImageMetaInfo pkjimi = new PukkaJImageMetaInfo(pkjd);
		    	PukkaJPixelHandler pkjph = new PukkaJPixelHandler(mDicomFile, getFile().getName(), pkjimi);
		    	image = pkjph.getGreyPixels();
				ImageOrientationSelection orientationSelection = new CheckerImageOrientationSelection();
				// No flip or rotation is requested, since CheckerImageOrientationSelection answers
				// false to each.
				ImageProcessor ip = new ImageProcessor((BufferedImage) image,pkjimi,2,null,orientationSelection);
				ip.setPresentationState(pkjimi.getWindowWidth(), pkjimi.getWindowCenter(), true, false);
				ip.setModalityTransform(null,null);
				int width = pkjimi.getOriginalWidth();
		    	int height = pkjimi.getOriginalHeight();
		    	double normalWidth = 800;
		    	double devisor = width / normalWidth;
		    	double newHeight = height / devisor;
				// Rendered at 800 pixels wide with the height kept in proportion.
				image = ip.getBufferedImage(800, (int)newHeight);
				mImage = image;
		    } catch (Exception e) {
		      // On failure mImage stays null, so callers get null and the next call decodes again.
		      e.printStackTrace();
		    }      
		}
 		return mImage;
	}


	private void addTags() {
		Enumeration keys = mDicomFile.keys();
    	while (keys.hasMoreElements()) {
    		Object object = keys.nextElement();
    		
			Tag tag = createTag(object.toString());
			if (tag != null) {
				Object value = mDicomFile.get(object);
				String text = value.toString();
				// Byte array values are turned into text with the platform default charset rather
				// than shown as an array reference.
				if (value instanceof byte[]) {
					text = new String((byte[]) value);
				}
				addTag(tag, text);
			}
		}
	}

	public Tag createTag(String key) {
		Tag tag = null;
		// keys are expected as "[group][element]"; "vr." keys are skipped
		if (!key.startsWith("vr.")) {
			int firstBrace = key.indexOf("[");
			if (firstBrace != -1) {
				int secondBrace = key.indexOf("]");
				// Example: key "[0x0010][0x0020]" yields group "0x0010", and the remaining
				// "[0x0020]" yields element "0x0020"; a key with only one bracketed part gives no
				// tag.
				String group = key.substring(firstBrace + 1, secondBrace);
				key = key.substring(secondBrace + 1, key.length());
				firstBrace = key.indexOf("[");
				if (firstBrace != -1) {
					secondBrace = key.indexOf("]");
					String element = key.substring(firstBrace + 1, secondBrace);
					String name = DicomDict.getDescription("[" + group + "][" + element + "]");
					// A description starting with a bracket is taken to mean the tag has no known
					// name, so the name is left empty.
					if (name.startsWith("[")) {
						name = "";
					}
					tag = new Tag(name, processHexCode(group), processHexCode(element));
				}
			}
		}
		return tag;
	}

	private String processHexCode(String group) {
		// Upper-cases the hex digits but keeps a lower-case prefix: "0x00ab" becomes "0x00AB".
		group = group.toUpperCase();
		group = group.replace("X", "x");
		return group;
	}


	private static class CheckerImageOrientationSelection implements ImageOrientationSelection {
		@Override
		public boolean getHorizontalFlip() {
			return false;
		}

		@Override
		public boolean getVerticalFlip() {
			return false;
		}

		@Override
		public boolean getAnticlockwise90() {
			return false;
		}
	}

	public static class ImagePanel extends JPanel {
		private Image 	mImage;
		
		public ImagePanel(Image img) {
			mImage = img;
			setLayout(new BorderLayout());
			setOpaque(false);
			JLabel label = new JLabel(new ImageIcon(mImage));
			add(label, BorderLayout.CENTER);
		}
	}
}
