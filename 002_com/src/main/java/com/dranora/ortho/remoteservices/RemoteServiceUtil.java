package com.dranora.ortho.remoteservices;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * {@code RemoteServiceUtil} is an abstract class that provides common logic
 * to help with remote service access.
 */
public abstract class RemoteServiceUtil
{
    /**
     * Return an array of {@code RemoteResource} objects based upon the
     * parameters passed.
     *
     * @param includeHidden hidden files will be part of returned list if {@code true}
     * @param parent        {@code RemoteResource} to use as the root of the search
     * @param spanDirs      return folders as part of the resulting list if {@code true}
     * @param wildCrd       return files as part of the resulting list if {@code true}
     *
     * @return an array of {@code RemoteResource} objects found below parent
     */
    public RemoteResource[] getRemoteResourceList(final boolean includeHidden, final RemoteResource parent, final boolean spanDirs, final boolean wildCrd)
    {
        // The parameter order differs from the five-argument form. includeHidden comes first here
        // and is passed last, and fullList is fixed to true, so sub-folders are always scanned.
        return getRemoteResourceList(parent, spanDirs, wildCrd, true, includeHidden);
    }


    /**
     * Delegates to the general version passing {@code true} for the "fullList"
     * argument and {@code false} for the "includeHidden" argument.
     *
     * @see #getRemoteResourceList(boolean, RemoteResource, boolean, boolean)
     */
    public RemoteResource[] getRemoteResourceList(final RemoteResource rresource, final boolean wantsfolders, final boolean wantsfiles)
    {
        // This routes to the five-argument form. The four-argument form used by ServiceDicom and
        // ServiceExamination is a separate abstract method, so the two paths agree only if an
        // implementation makes them agree.
        return getRemoteResourceList(rresource, wantsfolders, wantsfiles, true, false);
    }


    /**
     * Returns an array of {@code RemoteResource} objects based upon
     * the arguments passed.
     *
     * @param rresource      {@code RemoteResource} to use as the root of the search
     * @param wantsfolders   return folders as part of the resulting list if {@code true}
     * @param wantsfiles     return files as part of the resulting list if {@code true}
     * @param fullList       look at contents of sub-folders as well if {@code true}, otherwise, scan only the rresource folder
     * @param includeHidden  include hidden files/folders if {@code true}
     *
     * @return an array of {@code RemoteResource} objects that match the parameters passed
     */
    public abstract RemoteResource[] getRemoteResourceList(RemoteResource rresource, boolean wantsfolders, boolean wantsfiles, boolean fullList, boolean includeHidden);

    /**
     * Returns an array of {@code RemoteResource} objects based upon
     * the arguments passed.
     *
     * @param rresource     {@code RemoteResource} to use as the root of the search
     * @param wantsfolders  return folders as part of the resulting list if {@code true}
     * @param wantsfiles    return files as part of the resulting list if {@code true}
     * @param fullList      look at contents of sub-folders as well if {@code true}, otherwise, scan only the rresource folder
     *
     * @return an array of {@code RemoteResource} objects that match the parameters passed
     */
    public abstract RemoteResource[] getRemoteResourceList(RemoteResource rresource, boolean wantsfolders, boolean wantsfiles, boolean fullList);

    /**
     * Returns an array of {@code RemoteResource} objects found in
     * {@code rresource} that match the given extension.
     *
     * @param rresource {@code RemoteResource} to use as the root of the search
     * @param extension Only files that match {@code extension} will be in the returned
     *                  list.
     *
     * @return an array of resources matching {@code extension}
     */
    public abstract RemoteResource[] getRemoteResourceList(RemoteResource rresource, String extension);


    /**
     * Make a {@code RemoteResource} object using the passed argument and
     * return it.
     *
     * @param name      URL of the resource
     * @param isFolder  create a {@code RemoteResource} that represents a folder
     *                  if {@code true}
     *
     * @return this method constructs and returns a {@code RemoteResource}
     * object
     */
    protected abstract RemoteResource makeResource(final URL name, final boolean isFolder);


    /**
     * Make a {@code RemoteResource} object using the passed arguments and
     * return it.
     *
     * @param name      name of the resource
     * @param baseDir   root {@code RemoteResource} that will be prefixed to the
     *                  {@code name}
     * @param isFolder  folder based protocol implementations use this to create
     *                  the resource in the correct format
     *
     * @return this method constructs and returns a {@code RemoteResource}
     * object
     *
     * @throws java.net.MalformedURLException if an exception occurs while creating
     *                                        the resource
     */
    public abstract RemoteResource makeResource(String name, RemoteResource baseDir, boolean isFolder) throws MalformedURLException;


    /**
     * Create and return a {@code RemoteResource} based upon
     * the provided {@code name}.
     *
     * @param name     name of the resource
     * @param isFolder folder based protocol implementations use this to create
     *                 the resource in the correct format
     *
     * @return this method constructs and returns a {@code RemoteResource}
     * object
     *
     * @throws java.net.MalformedURLException if an exception occurs while creating
     *                                        the resource
     */
    public abstract RemoteResource makeResource(String name, boolean isFolder) throws MalformedURLException;

}
