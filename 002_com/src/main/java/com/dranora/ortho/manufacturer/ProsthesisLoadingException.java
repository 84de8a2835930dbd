package com.dranora.ortho.manufacturer;

import com.dranora.ortho.remoteservices.RemoteResource;

/**
 * This class can be thrown if loading templates/prostheses
 * has failed in a specific way.
 */
public class ProsthesisLoadingException extends TemplateLoadingException
{
    
    //
    //  CONSTRUCTOR:
    //-------------------------------------------------------------------------
    
    public ProsthesisLoadingException(RemoteResource resource, String message)
    {
        // Both constructors delegate unchanged, so catching TemplateLoadingException also catches
        // this type.
        super(resource, message);
    }
    
    public ProsthesisLoadingException(RemoteResource resource, String message, Throwable cause)
    {
        super(resource, message, cause);
    }
    
    
    /**
     * Returns a user readable localized exception message
     * 
     * @return   this exception's user readable message
     */
    @Override
    public String getExceptionMessage()
    {
    	// Only the fixed argument is supplied here. The superclass builds the localized text.
    	return super.getExceptionMessage("Prosthesis/ProsthesisHeader");
    }

}
