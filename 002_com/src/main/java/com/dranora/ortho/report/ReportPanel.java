/*
 * Drives printing and saving of the current report. Printing builds the report into a
 * ReportContentPane, wraps it in a ReportPrinter as the job's Pageable and prints after the print
 * dialog is confirmed, advancing a six-step progress bar. Saving is two-pass: the report is first
 * built into a ReportMetrics to measure its size, an output object is created from those metrics,
 * and the report is built again into that object, which then writes itself to the given resource.
 */
package com.dranora.ortho.report;

import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.DataTransfer;
import com.dranora.ortho.series.transfer.SaveType;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class ReportPanel {
	
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.report.ResBundle");
		
	private static final boolean DEBUG_PRINTJOB = false;
	
    public boolean printReport(OVProgressBar progressBar,boolean outputScreenShots) throws PrinterException {
    	   	    	
    	// Six steps: start, content pane, report built, job set up, sending, done.
    	progressBar.setStatusBarMaximum(6);
    	progressBar.setStatus(mResBundle.getString("Printing"),1);
    	    	
        boolean printed = false;
        
        ReportContentPane reportContent = new ReportContentPane();
        progressBar.setStatus(2);
        // A false result skips the printer job entirely and the method returns false.
        if (ReportDetails.buildReport(reportContent, true, false)) {
        	progressBar.setStatus(3);
            PrinterJob printJob = PrinterJob.getPrinterJob();
            printJob.setJobName(OVFeatureManager.getReportJobName());
                        
            ReportPrinter printer =
                    new ReportPrinter(reportContent, ReportDetails.getReportHeader(),outputScreenShots);

            // Pagination happens inside the ReportPrinter when the job asks it for the page count.
            printJob.setPageable(printer);
            
        	progressBar.setStatus(4);
            if (printJob.printDialog()) 
            {
            	progressBar.setStatus(mResBundle.getString("Sending2Printer"),5);
            	printJob.print();
            	MainFrame.getStatusBar().setStatus(6);
            }
            printed = true;
        }

        progressBar.reset2Idle();
        
        return printed;
    }
    
    public boolean saveReport() {
        // Without a resource the report is not auto-saved and is written as JPEG without archive
        // or image export.
        return saveReport(null, false, false, DataTransfer.SAVE_JPG);
    }

    public boolean saveReport(RemoteResource report, 
                                boolean includeArchive, 
                                boolean exportWithImage, 
                                SaveType saveType) {
        boolean saved = false;
        try {
            Series series = Series.getCurrentSeries();
    
            boolean autoSave = (report != null);
            ReportContent content = null;            
            if (saveType.shouldSaveJPG()) {
                 // The 100x100 grayscale image only supplies a Graphics2D for font measurement;
                 // nothing is drawn to it, and it is disposed once the metrics are built.
                 Graphics2D g2 = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
                 ReportMetrics metrics = new ReportMetrics(20, 
                         20, g2);
                 // This first pass only measures the report; ReportContentJpeg and
                 // ReportContentDicom are given the finished metrics for their dimensions.
                 ReportDetails.buildReport(series, metrics, true, true, exportWithImage);
                 content = new ReportContentJpeg(metrics);                   
                 g2.dispose();
            } else if (saveType.shouldSaveDICOM()) {                 
                 Graphics2D g2 = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
                 ReportMetrics metrics = new ReportMetrics(20, 
                         20, g2);
                 ReportDetails.buildReport(series, metrics, true, true, exportWithImage);
                 content = new ReportContentDicom(metrics, includeArchive);                 
                 g2.dispose();
            }
            if (content != null) {
                // This second pass renders the same report into the output object whose size came
                // from the first pass.
                ReportDetails.buildReport(series, content, true, true, exportWithImage);
                
                try {
                    content.finish(report);
                    
                }
    	        catch (OutOfMemoryError e) {
    	            // On running out of memory the partial output is closed and deleted and the
    	            // application quits after showing an error.
    	            System.gc();
    	        	Log.reportException("Report failed ", e);
    	            String msg = mResBundle.getString("Out_of_memory_report");
    	            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
    	            try {
    	            	report.getOutputStream().close();
    	            }
    				catch (Exception er) {
    				}
    	            if (report != null) report.delete();
    	            Environment.quit(false, true);
    	      	}
    	        
            }
            
            saved =  true;            
        } finally {
        }
        
        return saved;
    }
}
