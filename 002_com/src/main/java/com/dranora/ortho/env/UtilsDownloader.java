/*
 * Copies a remote folder tree of utility files into the OS's local download folder, and only when
 * the program is web deployed. downloadUtilFiles builds the remote and local roots, then
 * downloadFile walks the remote tree recursively. It maps each remote path to a local one by
 * cutting off the root's path prefix. A folder holding a version.txt is reinstalled only when its
 * local copy is missing or older; shouldDownloadFolder decides this from readFolderDetails, which
 * parses the "version=" line. isInsideFolder stops any mapped path from landing outside the local
 * root.
 */
package com.dranora.ortho.env;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.dranora.ortho.DranoRa;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.http.RemoteResourceHTTP;
import com.dranora.util.FileManagement;
import com.dranora.util.VersionTranslator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class UtilsDownloader
{
    /**
     * Marker in version.txt; the text after it on a line is the folder version, and a later
     * matching line replaces an earlier one.
     */
    private static final String VERSION = "version=";
    private static final String DOWNLOAD_FOLDER = "Utils";
    /**
     * Both the remote folder and its local copy carry this file; whether it exists and what it
     * holds decides whether the folder is reinstalled.
     */
    private static final String FOLDER_DETAILS_FILENAME = "version.txt";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    // need to prevent multiple threads trying to download files at the same time
    public static synchronized boolean downloadUtilFiles()
    {
        // This is false only when an exception reaches this method. Failures to copy single files
        // are logged and stop the copy, so they count as not installed.
        boolean installed = true;

        //only check for updates on the web version
        try
        {
            // Other deployments do nothing and report success.
            if ( DranoRa.isWebDeployed() == true )
            {
                OS os = OSFactory.getCurrentOS();
                File localDownloadFolder = os.getLocalDownloadFolder();
                RemoteResource localFolder = new RemoteResourceFile( localDownloadFolder );
                URL url = DranoRa.getHomeResource().getURL();

                // The root is passed below as both rootSource and fileSource, so its relative path
                // is empty and its version file maps straight into the local download folder.
                RemoteResource remoteFolder = new RemoteResourceHTTP( url, true ).makeChildFolder( DOWNLOAD_FOLDER );

                if ( remoteFolder != null )
                {
                    downloadFile( remoteFolder, localFolder, remoteFolder, true );
                }
            }
        }
        catch( Exception e )
        {
            Log.getErrorLog().println( "Unable to download utility files.\nException:" + e.getMessage() );
            // Only an exception reaching this point gives false; this includes the
            // RuntimeException a failed file copy rethrows.
            installed = false;
        }

        return installed;
    }

    private static void downloadFile( RemoteResource rootSource, RemoteResource rootDestination, RemoteResource fileSource, boolean checkDownloadFile )
    {
        // Without a version check the resource is installed unconditionally.
        boolean install = !checkDownloadFile;

        if ( checkDownloadFile && fileSource.isFolder() )
        {
            File localVersionControlFile = null;
            RemoteResource remoteVersionControlFile = null;

            if ( install == false )
            {
                // The relative path is the remote path minus the root's prefix; e.g. root
                // "/x/Utils" and folder "/x/Utils/tools" give "/tools", so the file checked is
                // <local>/tools/version.txt.
                localVersionControlFile = new File( rootDestination.getFile(), fileSource.getFile().substring( rootSource.getFile().length() ) + File.separator + FOLDER_DETAILS_FILENAME );
                // No local version file means the folder was never installed or its install
                // failed, so it is reinstalled.
                install = !localVersionControlFile.exists();
            }

            if ( install == false )
            {
                remoteVersionControlFile = fileSource.getChild( FOLDER_DETAILS_FILENAME, false );
                install = !remoteVersionControlFile.exists();
            }

            if ( install == false )
            {
                // Both files exist, so their versions decide.
                install = shouldDownloadFolder( localVersionControlFile, remoteVersionControlFile );
            }
        }

        if ( install == true )
        {
            if ( fileSource.isFolder() )
            {
                File localFolder = new File( rootDestination.getFile(), fileSource.getFile().substring( rootSource.getFile().length() ) + File.separator );

                // The mapped path is refused when it resolves outside the local root, for example
                // through ".." segments; the whole folder is then skipped.
                if ( !isInsideFolder( new File( rootDestination.getFile() ), localFolder ) )
                {
                    Log.getErrorLog().println( "Unable to download utility folder <" + fileSource.getURL() + ">: local folder <" + localFolder.toString() + "> is outside <" + rootDestination.getFile() + ">." );
                    return;
                }

                // only delete if NOT root - stops us deleting the util dir
                if ( !fileSource.getFile().equals( rootSource.getFile() ) )
                {
                    FileManagement.deleteFolder( localFolder );
                }

                // mkdir creates only the last level; nested files later call mkdirs on their own
                // parents.
                localFolder.mkdir();

                // Child folders are version-checked only if this folder has a version file;
                // otherwise the check flag is false and they install unconditionally.
                checkDownloadFile = fileSource.getChild( FOLDER_DETAILS_FILENAME, false ) != null;

                RemoteResource[] files = fileSource.getContents( true, true );

                for ( RemoteResource remoteResource : files)
                {
                    // Plain files always get false here, so each one is copied whenever its parent
                    // folder is installed.
                    downloadFile( rootSource, rootDestination, remoteResource, ( checkDownloadFile && remoteResource.isFolder() ) );
                }
            }
            else
                if ( shouldDownloadFile( fileSource ) )
                {
                    File localFile = new File( rootDestination.getFile(), fileSource.getFile().substring( rootSource.getFile().length() ) );

                    if ( !isInsideFolder( new File( rootDestination.getFile() ), localFile ) )
                    {
                        Log.getErrorLog().println( "Unable to download utility file from <" + fileSource.getURL() + ">: local file <" + localFile.toString() + "> is outside <" + rootDestination.getFile() + ">." );
                        return;
                    }

                    localFile.getParentFile().mkdirs();

                    try
                    {
                        // Copies straight into the local file; the following code assumes any
                        // failure throws.
                        FileManagement.copyFile( fileSource.getURL(), localFile );
                    }
                    catch( Exception e )
                    {
                        Log.getErrorLog().println( "Unable to download utility file from <" + fileSource.getURL() + "> to <" + localFile.toString() + ">.\nException:" + e.getMessage() );
                        // Deletes version.txt in every folder from the file's folder up to the
                        // local root, so the next run finds them missing and reinstalls them.
                        // Rethrowing then stops the rest of the walk.
                        for ( File f = localFile.getParentFile(); f != null && isInsideFolder( new File( rootDestination.getFile() ), f ); f = f.getParentFile() )
                            new File( f, FOLDER_DETAILS_FILENAME ).delete();
                        throw new RuntimeException( e );
                    }
                }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Appending the separator stops
     * "/a/Utils2" counting as inside "/a/Utils". The folder itself counts as inside. An
     * IOException answers false, so the caller skips the path.
     */
    private static boolean isInsideFolder( File folder, File file )
    {
        try
        {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
            return path.equals( base ) || path.startsWith( prefix );
        }
        catch( IOException e )
        {
            return false;
        }
    }

    private static boolean shouldDownloadFile( RemoteResource fileSource )
    {
        // Names are matched case-insensitively; these two are skipped and never copied.
        return ( !fileSource.getName().equalsIgnoreCase( "default.asp" ) && !fileSource.getName().equalsIgnoreCase( "listings.jsp" ) );
    }

    private static boolean shouldDownloadFolder( File localVersionControlFile, RemoteResource remoteVersionControlFile )
    {
        boolean shouldDownload = false;
        FolderDetails localFolderDetails = null;
        FolderDetails remoteFolderDetails = null;

        if ( localVersionControlFile != null )
        {
            try
            {
                // readFolderDetails closes this stream in its finally block.
                localFolderDetails = readFolderDetails( new FileInputStream( localVersionControlFile ) );
            }
            catch( Exception e )
            {
                // local copy is not there or corrupt
            }
        }

        if ( remoteVersionControlFile != null )
        {
            try
            {
                remoteFolderDetails = readFolderDetails( remoteVersionControlFile.getInputStream() );
            }
            catch( Exception e )
            {
                // remote copy is not there or corrupt
            }
        }

        // download if either version is unknown or the remote one is newer
        if ( ( localFolderDetails == null ) || ( remoteFolderDetails == null ) || ( remoteFolderDetails.getVersion().compareTo( localFolderDetails.getVersion() ) > 0 ) )
        {
            shouldDownload = true;
        }

        return shouldDownload;
    }

    /**
     * Returns null when no line holds the marker, when reading throws IOException, or when the
     * wait below is interrupted.
     */
    private static FolderDetails readFolderDetails( InputStream inputStream )
    {
        FolderDetails folderDetails = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try
        {
            isr = new InputStreamReader( inputStream );
            br = new BufferedReader( isr );

            int waitCount = 0;

            // wait up to two seconds for data to become available; give up reading if interrupted
            while ( !br.ready() && waitCount < 4 )
            {
                try
                {
                    Thread.sleep( 500 );
                }
                catch( InterruptedException e )
                {
                    waitCount = 5;
                }
                waitCount++;
            }

            boolean okToRead = false;

            // Only an interrupt pushes waitCount to 5 or more, which skips reading entirely.
            if ( waitCount < 5 )
            {
                okToRead = true;
            }

            while ( okToRead == true )
            {
                String line = br.readLine();

                if ( line != null )
                {
                    int versionPosition = line.indexOf( VERSION );
                    if ( versionPosition != -1 )
                    {
                        // Everything after the marker, up to the end of the line, is the version
                        // text.
                        folderDetails = new FolderDetails( line.substring( versionPosition + VERSION.length() ) );
                    }
                }
                else
                {
                    okToRead = false;
                }
            }
        }
        catch( IOException e )
        {}
        finally
        {
            // Each close is tried on its own and a failure is only logged, so a close error never
            // changes the returned details.
            if ( br != null )
            {
                try
                {
                    br.close();
                }
                catch( Exception e )
                {
                    Log.getErrorLog().println( "UtilsDownloader.readFolderDetails() Could not close BufferedReader stream", e );
                }
            }

            if ( isr != null )
            {
                try
                {
                    isr.close();
                }
                catch( Exception e )
                {
                    Log.getErrorLog().println( "UtilsDownloader.readFolderDetails() Could not close InputStreamReader stream", e );
                }
            }

            if ( inputStream != null )
            {
                try
                {
                    inputStream.close();
                }
                catch( Exception e )
                {
                    Log.getErrorLog().println( "UtilsDownloader.readFolderDetails() Could not close InputStream stream", e );
                }
            }
        }

        return folderDetails;
    }

    /**
     * Holds the version parsed from one version.txt so that two folders can be compared.
     */
    private static class FolderDetails
    {
        private VersionTranslator mVersion;

        FolderDetails( String version )
        {
            mVersion = new VersionTranslator( version );
        }

        public VersionTranslator getVersion()
        {
            return mVersion;
        }
    }
}
