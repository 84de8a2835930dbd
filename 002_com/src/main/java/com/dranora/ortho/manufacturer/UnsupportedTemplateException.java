package com.dranora.ortho.manufacturer;

import com.dranora.ortho.remoteservices.RemoteResource;

/**
 * Thrown when a template cannot be loaded because it is not supported.
 */
public class UnsupportedTemplateException extends TemplateLoadingException {
    
    public UnsupportedTemplateException(RemoteResource resource, String msg) {
        super(resource, msg);
    }
    
    public UnsupportedTemplateException(RemoteResource resource, String msg, Throwable cause) {
        super(resource, msg, cause);
    }

    /**
     * Produces "Template not supported not loaded correctly." followed by the reason, file and
     * cause blocks.
     */
    public String getExceptionMessage() {
        return super.getExceptionMessage("Template not supported");
    }
}
