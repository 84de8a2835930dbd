/*
 * Signals a failure to load a template library from a remote resource, and reports it under the
 * "Template Library" label.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.ortho.remoteservices.RemoteResource;

public class LibraryLoadingException
	extends TemplateLoadingException {

		public LibraryLoadingException (RemoteResource resource, String msg) {
			super(resource, msg);
		}

		public LibraryLoadingException (RemoteResource resource, String msg, Throwable ex) {
			super(resource, msg, ex);
		}

		@Override
		public String getExceptionMessage() {
			return super.getExceptionMessage("Template Library");
		}

}
