package com.pellarix.archive;

/**
 * Both key getters may throw UnsupportedOperationException; getArchivableType is the only accessor
 * here declared without it.
 */
public interface ArchivableMetaData {
	
	/**
	 * Retrieves the key that indicates which class should be used to return
	 * the object to an archived state.
	 * 
	 * @return  The class that should handle this object.
	 */
	public int getArchiveKey() throws UnsupportedOperationException;
	
	/**
	 * Retrieves the key that indicates which factory should be used to build
	 * an object when restoring from an archive.
	 * 
	 * @return  The class that should handle this object.
	 */
	public int getFactoryType() throws UnsupportedOperationException;
	
	/**
	 * Retrieves the type of this object in respect to being archivable.
	 * 
	 * @return  The type.
	 */
	public ArchivableType getArchivableType();

}
