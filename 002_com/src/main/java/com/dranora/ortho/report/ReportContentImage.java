/*
 * Lays report text out on a grayscale page image sized from ReportMetrics plus fixed margins, and
 * leaves encoding and the default file name to subclasses through writeImage and reportFileName.
 * Each append call moves mCurrentY, the baseline of the next line, down by LEADING and draws with
 * the shared Graphics2D, so text appears in the order of the calls and nothing flows onto a second
 * page. finish then asks the user for a destination or takes the one it is given, and passes it to
 * writeImage.
 */
package com.dranora.ortho.report;

import com.dranora.display.DrawPad;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Dump all the annotations to an image.
 *
 *  */
public abstract class ReportContentImage implements ReportContent {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.report.ResBundle");

	/**
	 * mImage is read by subclasses when they encode the finished page.
	 */
	BufferedImage mImage;
	Graphics2D mG;
	protected int mCurrentY;
	protected ReportMetrics mMetrics;

	public ReportContentImage(ReportMetrics metrics) {
	
		// Example: an imaged area of 500 by 700 gives a 600 by 770 page, because the side margins
		// add 100 and the top and bottom margins add 70.
		int w = metrics.getImagedAreaSize().width + LEFT_MARGIN + RIGHT_MARGIN;
		int h = metrics.getImagedAreaSize().height + TOP_MARGIN + BOTTOM_MARGIN;
		
		mImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		mG = mImage.createGraphics();
		mCurrentY = TOP_MARGIN;
		mMetrics = metrics;
		mG.setBackground(Color.white);
		mG.fillRect(0, 0, w, h);
		mG.setColor(Color.black);
	}
	

	/**
	 *Append a heading containing a string.
	 */
	public void appendHeading(String content, int styleTag) {
		// Headings skip two leading steps, which leaves a blank line above them, and are always
		// drawn with font 0.
		mCurrentY += LEADING;
		mCurrentY += LEADING;
		mG.setFont(mMetrics.getFont(0));
		mG.drawString(content, LEFT_MARGIN, mCurrentY);
	}
	
	public void appendDataLine(String label, String content) {
		appendDataLine(label, new String[] {content}, 10);
	}
	
	public void appendDataLine(String label, String content, int type) {
		appendDataLine(label, new String[] {content}, type);
	}

	public void appendDataLine(String label, String[] content) {
		appendDataLine(label, content, 10);
	}


	/**
	 * Append a bit of text as a data line.
	 */
	public void appendDataLine(String label, String[] content, int type) {

		// Null or empty content draws nothing, not even the label, and leaves mCurrentY unchanged.
		if ((content == null) || (content.length <= 0)) return;
		mCurrentY += LEADING;
		
		// output the label (if any).
		if ((label != null) && !label.equals("")) {
			mG.setFont( mMetrics.getFont(1));
			mG.drawString(label + ": ", LEFT_MARGIN, mCurrentY);
		}
		
		// now output the lines of content.
		for (int i = 0; i < content.length; i++) {
			// Example: three lines starting with mCurrentY at 20 put the label and the first line
			// at 40, then the next lines at 60 and 80, all in the column at getColumnTwoStart.
			if (i > 0) mCurrentY += LEADING;
			// A null entry (no institution without the licence system) keeps its line, as
			// ReportMetrics measured it, but draws nothing.
			if (content[i] == null) continue;
			// The metrics choose the font for each string, so lines of one entry may use different
			// fonts.
			mG.setFont(mMetrics.getAppropriateFont(2, content[i]));
			mG.drawString(content[i], LEFT_MARGIN + mMetrics.getColumnTwoStart(), mCurrentY);
		}
	}

   public void finish() {
      finish(null);
   }

	/**
	 * Build the report and ask for a file to write the result to.
	 */
	public void finish(RemoteResource report) {

      File picked = null;
      RemoteResource theReport = null;
      // Without a destination the user picks a file; cancelling, or a file whose URL can't be
      // formed, leaves theReport null, so nothing is written.
      if (report == null) {
         String myDocs = RemoteServiceUtilFile.getUserMyDocuments();
         if (myDocs == null) {
            myDocs = "";
         }
         File localStore = new File(myDocs);
         JFileChooser chooser = new JFileChooser(localStore);
         // Proposes the subclass's default file name.
         chooser.setSelectedFile(reportFileName());
         int returnVal = chooser.showSaveDialog(MainFrame.getFrame());
         if (returnVal == JFileChooser.APPROVE_OPTION) {
           picked = chooser.getSelectedFile();
           try {
             RemoteResource localRes = new RemoteResourceFile(picked);
             theReport = localRes.makeRemoteResource(picked.toURL());
           }
           catch (MalformedURLException ex1) {
           }
         }
      }
      else {
         theReport = report;
      }

      // if valid file - write to it.
      if (theReport != null) {
         try {
            writeImage(theReport);
         }
         catch (IOException ex) {
               Log.reportException("Cannot write to the report file", ex);
         }
         catch(Exception ex) {
            Log.reportException(ex);
         }
         catch (OutOfMemoryError e) {
            // When memory runs out, a destination passed in by the caller gets the error rethrown;
            // an interactive save instead shows a message, deletes the partial output and quits
            // the application.
            System.gc();
            Log.reportException("Report failed", e);
            if (report != null) {
               throw e;
            }
            else {
               Log.reportException("Report failed ", e);
               String msg = mResBundle.getString("Out_of_memory_report");
               OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
               theReport.delete();
               Environment.quit(false, true);
            }
         }
      }
   }

	/**
	 * Write the report image.
	 */
	protected abstract void writeImage(RemoteResource report) throws IOException;
	
	protected abstract File reportFileName();
	
	public void appendParagraph(String content) {
		// A null label makes appendDataLine skip the label and draw the text in the content
		// column.
		appendDataLine(null, content);
	}
	
	public void appendParagraph(String[] content) {
		appendDataLine(null, content);
	}

	/**
	 *Add a screenshot to this report.
	 */
	public void addScreenshot(DrawPad screenShot) {
		// nothing to do here.
	}
	
	/**
	 * Get the screenshots that belong to this report.
	 */
	public List getScreenshots() {
		// Image reports don't keep screenshots, and each call returns a new empty list.
		return new ArrayList();
	}
	
	public void paintComponent(Graphics g) {
	}

}
