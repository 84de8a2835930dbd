/*
 * Serves a templates folder whose URL a subclass supplies, and pairs each template with a header
 * file kept in one local store folder. The header folder is static, so every instance shares it,
 * and it is built lazily under a class-wide lock. A template's header is the child of that folder
 * named after the template plus 'h'.
 */
package com.dranora.ortho.remoteservices;

import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class ServiceTemplates
	implements ServiceSpecTemplates {

   protected static final RSServiceType SERVICE_TYPE =  RSServiceType.TEMPLATING;

   protected RemoteServiceUtil mUtil;

   protected URL mTemplatesLocation;
   /**
    * Shared by all instances; stays null until getTemplateHeaderFolder succeeds once.
    */
   private static RemoteResource mHeaderFolder;

	public ServiceTemplates( RemoteServiceUtil theUtil ) {
		setUtil(theUtil);
	}

	// ---------------------------------------------------------
	// service spec methods
	// ---------------------------------------------------------

	public RSServiceType getServiceType() {
		return SERVICE_TYPE;
	}

   // ---------------------------------------------------------
   // templates methods
   // ---------------------------------------------------------

	public RemoteResource getTemplatesFolder() {
		// Lets the subclass set mTemplatesLocation before it is turned into a resource; the
		// subclass is asked again on every call.
		makeTemplatesURL();

		return mUtil.makeResource( mTemplatesLocation, true );
	}

	public RemoteResource getTemplateHeaderFolder() {
		// The class lock guards the static field, so concurrent callers from any instance create
		// the folder only once.
		synchronized ( ServiceTemplates.class ) {
		if ( mHeaderFolder == null ) {
			try {
				// Put it in a local store folder
				File returnFile = RemoteServiceUtilFile.getLocalStore(null, "Templates", true);
				mHeaderFolder = new RemoteResourceFile(returnFile);
				mHeaderFolder.exists(true);
			}
			catch (MalformedURLException ex)
			{
				// On a bad URL the field stays null, so this call returns null and the next call
				// retries.
				;
			}
		}
		return mHeaderFolder;
		}
	}

	public RemoteResource [] getTemplatesList() {
		return mUtil.getRemoteResourceList(getTemplatesFolder(), false, true, true );
	}

	public RemoteResource [] getTemplateHeaderList() {
		return mUtil.getRemoteResourceList(getTemplateHeaderFolder(), false, true, true);
	}

	public RemoteResource getTemplateHeader( RemoteResource template )
	{
		RemoteResource result = null;
        // Only templates directly inside the templates folder have headers; any other template
        // yields null.
        if ( template.getParent().equals(this.getTemplatesFolder() ))
        {
            RemoteResource folder = this.getTemplateHeaderFolder();
            if ( folder != null && template.exists() )
            {
                try {
                    // A template named plan.xml maps to the header plan.xmlh; any lookup failure
                    // leaves the result null.
                    result = folder.getChild( template.getName() +'h', false );
                }
                catch ( Exception ex )
                {
                  ; // No operation
                }
            }
        }
		return result;
	}


	public boolean deleteTemplateHeader( RemoteResource template )
	{
		boolean result = false;
		RemoteResource resource = getTemplateHeader(template);
		// No header means nothing to delete, and false is returned.
		if ( resource != null )
			result = resource.delete();
		return result;
	}

	public RemoteResource makeResource( String resourceName, RemoteResource optionalParent,
							  boolean guaranteeExists )
		throws MalformedURLException
	{
		return mUtil.makeResource( resourceName, optionalParent, guaranteeExists );
	}

    // ---------------------------------------------------------
    // implementation methods
    // ---------------------------------------------------------

	/**
	 * Creates the URL for the templates folder.
	 */
	protected abstract void makeTemplatesURL();

	protected void setUtil( RemoteServiceUtil theUtil ){ mUtil = theUtil; }
	 protected void setTemplatesLocation( URL theLocation ) { mTemplatesLocation = theLocation; }


}
