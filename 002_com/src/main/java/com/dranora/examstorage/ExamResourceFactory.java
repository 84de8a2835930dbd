package com.dranora.examstorage;

import com.dranora.ortho.remoteservices.RemoteResource;

public final class ExamResourceFactory {
	/**
	 * Creates an exam resource for DICOM, JPEG or BMP content.
	 */
	public static ExamResourceInterface createExamResource(RemoteResource file, boolean readPixels) {
		return(new ExamResource(file, readPixels));
	}
}
