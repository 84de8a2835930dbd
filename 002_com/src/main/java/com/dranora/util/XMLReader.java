/*
 * Parses an XML document from a RemoteResource with a validating SAX builder and keeps the
 * resulting JDOM document for callers and subclasses. A caller builds a reader with a resource and
 * either a DTD name or a ready EntityResolver, calls readXML, compares the returned code with OK
 * and the ERROR_ constants, then reads getRootElement or getDocument, or getErrorMessage after a
 * failure. The nested resolvers give the parser its DTD in three ways: from a given
 * RemoteResource, from DTD text written to a temporary file, or looked up by name through
 * RemoteServices.
 */
package com.dranora.util;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public abstract class XMLReader {
	/**
	 * Status codes returned by readXML; OK is set only after the builder has produced a document.
	 */
	public static final int OK = 101;
	public static final int ERROR_READING = 102;
	public static final int ERROR_IO = 103;
	public static final int ERROR_JDOM = 104;
	
	/**
	 * Stays null until readXML succeeds or setDocument is called, so getRootElement returns null
	 * before then.
	 */
	private Document mDoc;
	private EntityResolver mDTDResolver;
	
	private RemoteResource mResource;
	
	/**
	 * Holds the text of the last failure and stays "Unknown Error" until a failure or setMessage;
	 * an exception without a message leaves null here.
	 */
	private String mErrorMessage = "Unknown Error";
	
	public XMLReader(
		String dtdFilename, 
		RemoteResource resource
	){
		mResource = resource;
		
		LibFolderDTDEntityResolver dtdResolver = new LibFolderDTDEntityResolver(dtdFilename);
		
		// isResourceOK fetches the DTD through RemoteServices right away; when nothing is found
		// the resolver is dropped and readXML sets no resolver on the builder.
		if(dtdResolver.isResourceOK()){
			mDTDResolver = dtdResolver;
		}
	}
	
	public XMLReader(
		EntityResolver dtdResolver, 
		RemoteResource resource
	){
		mResource = resource;
		mDTDResolver = dtdResolver;
	}
	
	/**
	 * Makes a new validating builder on each call, so the document must conform to its DTD or a
	 * JDOMException gives ERROR_JDOM; on any failure the previously read document is kept.
	 */
	public int readXML(){
		int status = ERROR_READING;
		
		// Only the document resource is required; a null DTD resolver is allowed and just leaves
		// the builder's own entity handling in place.
		if(mResource != null){
			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(true);
			if(mDTDResolver != null){
				builder.setEntityResolver(mDTDResolver);
			}
			try {
				mDoc = builder.build(mResource.getInputStream());
				status = OK;
			}
			catch (IOException ex) {
				status = ERROR_IO;
				mErrorMessage = ex.getMessage();
			}
			catch (JDOMException ex) {
				status = ERROR_JDOM;
				mErrorMessage = ex.getMessage();
			}
		}
		else{
			status = ERROR_READING;
			mErrorMessage = "Resource or DTD Resource are null.";
		}
		
		return status;
	}
	
	public String getErrorMessage(){
		return mErrorMessage;
	}
	
	public RemoteResource getRemoteResource(){
		return mResource;
	}
	
	public Element getRootElement(){
		Element rootElement = null;
		
		if(mDoc != null){
			rootElement = mDoc.getRootElement();
		}
		
		return rootElement;
	}
	
	public Document getDocument(){
		if(mDoc != null){
			return mDoc;
		}
		else{
			return mDoc;
		}
	}
	
	/**
	 * Lets subclasses install a document obtained in another way, without going through readXML or
	 * its status code.
	 */
	protected void setDocument(Document doc){
		mDoc = doc;
	}
	
	protected EntityResolver getResolver(){
		return mDTDResolver;
	}
	
	protected void setMessage(String msg){
		mErrorMessage = msg;
	}
	
	/**
	 * An Resolver for DTD files.
	 */
	public static class ResourceDTDEntityResolver implements EntityResolver{
		private RemoteResource mResource = null;
		
		public ResourceDTDEntityResolver(RemoteResource dtdFile){
			mResource = dtdFile;
		}
		
		public RemoteResource getRemoteResource(){
			return mResource;
		}
		
		public boolean isResourceOK(){
			return (getRemoteResource() != null);
		}
		
		/**
		 * Ignores both ids, so every external entity the parser asks for gets this one DTD stream;
		 * returning null on IOException lets the parser open the system id itself, as SAX defines.
		 */
		public InputSource resolveEntity(String publicId, String systemId){
			InputSource inputSource = null;
			
			if(isResourceOK()){
				try{
					inputSource = new InputSource(getRemoteResource().getInputStream());
				}
				catch(IOException ex){}
			}
			
			return inputSource;
		}
	}
	
	public static class TemporaryFolderDTDEntityResolver implements EntityResolver{
		private File mDTDFile;
		
		public TemporaryFolderDTDEntityResolver(StringBuilder dtdContents, String dtdName){
			// The DTD text is written only when the temporary file does not exist yet, so an
			// existing file of that name is used as it is, and deleteOnExit is registered only for
			// a file written here.
			mDTDFile = FileManagement.createTemporaryFile(dtdName + ".dtd", 10, true);
			
			if((mDTDFile != null) && (!mDTDFile.exists())){
				Writer fw = null;
				Writer bw = null;
				
				try{
					fw = new FileWriter(mDTDFile);
					bw = new BufferedWriter(fw);
					bw.write(dtdContents.toString());
				}
				catch(Exception ex){
					
				}
				finally{
					if(bw != null){
						try{bw.close();}catch(IOException ex){}
					}
					if(fw != null){
						try{fw.close();}catch(IOException ex){}
					}
				}
				mDTDFile.deleteOnExit();
			}
		}
		
		/**
		 * Opens a new stream on the file for each request, because the parser reads the DTD stream
		 * once per resolution.
		 */
		public InputSource resolveEntity(String publicId, String systemId){
			InputSource inputSource = null;
			if(mDTDFile == null){
				return inputSource;
			}
			try{
				FileInputStream steam = new FileInputStream(mDTDFile);
				inputSource = new InputSource(steam);
			}
			catch(IOException ex){}			
			
			return inputSource;
		}
	}
	
	protected static class LibFolderDTDEntityResolver implements EntityResolver{
		private RemoteResource mResource = null;
		private String mDTDFilename = "";
		
		/**
		 * The lookup through RemoteServices is deferred until getRemoteResource is first called.
		 */
		public LibFolderDTDEntityResolver(String dtdFilename){
			mDTDFilename = dtdFilename;
		}
		
		public RemoteResource getRemoteResource(){
			// A found resource is cached; a null result is looked up again on the next call.
			if(mResource == null){
				mResource = RemoteServices.getDTDFile(mDTDFilename);
			}
			
			return mResource;
		}
		
		public boolean isResourceOK(){
			return (getRemoteResource() != null);
		}
		
		public InputSource resolveEntity(String publicId, String systemId){
			InputSource inputSource = null;
			
			if(isResourceOK()){
				try{
					inputSource = new InputSource(getRemoteResource().getInputStream());
				}
				catch(IOException ex){}
			}
			
			return inputSource;
		}
	}
}
