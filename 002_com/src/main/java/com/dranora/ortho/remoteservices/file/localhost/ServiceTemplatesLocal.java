package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.PathSettings;
import com.dranora.ortho.remoteservices.file.ServiceTemplatesFile;

/**
 * Local file service implementation for Template files.
 */
public class ServiceTemplatesLocal extends ServiceTemplatesFile {
	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return PathSettings.getTemplatePath();
	}
}
