package com.dranora.ortho.manufacturer;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.lang.reflect.InvocationTargetException;

/**
 * TemplateLoadingException is Superclass for exceptions thrown during the loading of template
 * files from remote resources.
 */
public abstract class TemplateLoadingException extends Exception {

    private final RemoteResource mResource;

    public TemplateLoadingException(RemoteResource resource, String msg) {
        super(msg);
        mResource = resource;
    }
    
    public TemplateLoadingException(RemoteResource resource, String msg, Throwable cause) {
        super(msg, cause);
        mResource = resource;
    }

    /**
     * Method that should generate the user error dialog message for the exception
     * @return String user error message
     */
    public abstract String getExceptionMessage();

    /**
     * Overridden in order to trigger the dynamic creation of the error message.
     **/
    public String getMessage() {
        // The text is built by the subclass; the constructor's msg is only reached via
        // super.getMessage() inside getExceptionMessage(String).
        return getExceptionMessage();
    }
    
    public RemoteResource getResource() {
        return mResource;
    }

    /**
     * Method to generate a default thrown exception message containing the completely
     * unwrapped exception cause chain to be used in order to generate the complete
     * error log for the exception
     * @param intro String to be prepended to the error message to describe what has 
     * not been loaded
     */
    protected String getExceptionMessage(String intro) {
        // With intro "Template not supported", msg "bad header", a resource with stripped path p
        // and no cause, the result is "Template not supported not loaded correctly.\n[Reason: bad
        // header]\n[File: p]".
        StringBuilder messageSB = new StringBuilder(intro);
        messageSB.append(" not loaded correctly.\n[Reason: ");
        // super is required here: getMessage() would call back into getExceptionMessage() and
        // recurse.
        messageSB.append(super.getMessage());
        // only add resource information for the top level exception.
        if(mResource!=null) {
            messageSB.append("]\n[File: ");
            messageSB.append(mResource.getStrippedFilePath());
        }
        Throwable cause = getCause();
        // Each cause first closes the previous bracket, then opens its own; the final ']' closes
        // the last one.
        while(cause!=null) { // unroll the chain of causes
            messageSB.append("]\n");
            // For reflection wrappers the target exception and its full stack trace are listed
            // instead of the wrapper's own message.
            if(cause instanceof InvocationTargetException) {
                messageSB.append("[TargetException: ");
                messageSB.append(((InvocationTargetException) cause).getTargetException());
                StackTraceElement[] elements =
                    ((InvocationTargetException) cause).getTargetException().getStackTrace();
                // No trailing newline is added when the target has no stack trace.
                if(elements.length>0) {
                    for(int i=0; i<elements.length; ++i) {
                        messageSB.append("\n                  ");
                        messageSB.append(elements[i]);
                    }
                    messageSB.append('\n');
                }
            } else {
                messageSB.append("[Exception: ");
                messageSB.append(cause.getMessage());
            }
            cause = cause.getCause();
        }
        messageSB.append(']');
        return(messageSB.toString());
    }

    /**
     * Wrapper class for an error raised when loading a product or when loading a prosthesis.
     * It combines the item where the error arose with the TemplateLoadingException that 
     * was thrown.
     */
    public static class TemplateLoadingError {
        ProsthesisItem mProsthesisItem;
        ProductItem mProductItem;
        TemplateLoadingException mException;

        /**
         * Constructs a TemplateLoadingError with the product / family where the error
         * occurred and the exception object thrown.
         */
        public TemplateLoadingError(ProductItem productItem, 
                                    TemplateLoadingException ex) {
            mProductItem = productItem;
            mException = ex;
        }
        
        /**
         * Constructs a TemplateLoadingError with the product / family / prosthesis where the   
         * error occurred and the exception object thrown.
         */
        public TemplateLoadingError(ProsthesisItem prosthesisItem, 
                                    TemplateLoadingException ex) {
            mProsthesisItem = prosthesisItem;
            mException = ex;
        }

        /**
         * Returns the ProductItem where the error arose
         */
        public ProductItem getProductItem() {
            return mProductItem;
        }

        /**
         * Returns the ProsthesisItem where the error arose
         */
        public ProsthesisItem getProsthesisItem() {
            return mProsthesisItem;
        }

        public TemplateLoadingException getTemplateLoadingException() {
            return mException;
        }
        
        /**
         * Method to create an appropriate log entry for the wrapped exception. If the resource
         * has a template header, that header is deleted. A warning is always created.
         * @param message generated description of the exceptions for the technical log file.
         */
        public void logError(String message) {
            // These defaults go into the warning when there is no exception or no resource.
            String resourceName = "<unknown>";
            String resourceFile = "";
            if (mException!=null) {
                RemoteResource resource = mException.getResource();
                if (resource!=null) {
                    resourceName = resource.getName();
                    resourceFile = resource.getFile();
                    // delete the header file of the resource, if there is one
                    RemoteResource header = RemoteServices.getTemplateHeader(resource);
                    if(header!=null) {
                        header.delete();
                    }
                }
                // With an exception the message is logged together with it; without one only the
                // message is logged.
                Log.reportException(message, mException);
            } else {
                Log.reportError(message);
            }
            // The warning is created in every case, including when mException is null.
            ValidationManager.getManager().createWarningFromToday(
               5702, resourceName, resourceFile, 5, 30);
        }
    }
}
