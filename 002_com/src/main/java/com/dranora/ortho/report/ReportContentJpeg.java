/*
 * Encodes the page image built by ReportContentImage as a JPEG into the report's output stream,
 * and proposes Report.jpg as the save name.
 */
package com.dranora.ortho.report;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Dump all the annotations to a jpeg.
 *
 *  */
public class ReportContentJpeg extends ReportContentImage {


	public ReportContentJpeg(ReportMetrics metrics) {
		super(metrics);
	}	
	
	/**
	 * Write the report image as a jpeg.
	 */
	protected void writeImage(RemoteResource report) throws IOException {
		OutputStream os = null;
		try {
			os = report.getOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
			encoder.encode(mImage);
		}
		finally {
			// Errors on close are ignored, so they can't replace an exception raised while
			// encoding.
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException ex) {
					// fall through
				}
			}
		}
	}

	protected File reportFileName() {
		return new File("Report.jpg");
	}

}
