package com.dranora.util.dicomchecker;

import java.io.File;

import javax.swing.JFrame;

/**
 * Wraps one DicomChecker in a 1200 by 800 window and forwards clear and the two file setters to
 * it. getSingletonFrame creates the frame on first use and returns the same one afterwards;
 * closing only hides it, so its state survives to the next use.
 */
public class DicomCheckerFrame extends JFrame {
	private DicomChecker 		mDicomChecker = new DicomChecker();
	private static DicomCheckerFrame mSingletonFrame;
	
	public DicomCheckerFrame() {
		super("Dicom Checker");
		int frameWidth = 1200;
		int frameHeight = 800;
		setSize(frameWidth, frameHeight);
		add(mDicomChecker);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
	
	public static DicomCheckerFrame getSingletonFrame() {
		if (mSingletonFrame == null) {
			mSingletonFrame = new DicomCheckerFrame();
		}
		return mSingletonFrame;
	}

	public void clear() {
		mDicomChecker.clear();
	}
	
	public void setFile1(File filedata, DicomCheckerLibraryType type) {
		mDicomChecker.setFile1(filedata, type);
	}

	public void setFile2(File filedata, DicomCheckerLibraryType type) {
		mDicomChecker.setFile2(filedata, type);
	}
}
