/*
 * Keeps a zip of template header files in step between a local header folder and the shared
 * templates folder, using static methods only. validateHeaderZipWithServerZip makes the local zip
 * match the server one and unpacks it when it is the only file in the header folder.
 * makeHeaderZipAndCopyToServer builds a new timestamped zip from the headers that have a matching
 * template and copies it to the server. validateLocalHeadersWithCurrentOVTs starts a background
 * check of every loaded header that, on any problem, deletes stale headers and the server zip,
 * rebuilds it and shows a warning. The two located zips are cached in static fields behind the
 * class monitor, while a separate lock object guards rebuilds and the force flag.
 */
package com.dranora.ortho.env;

import com.pellarix.common.util.file.MTLFileCopy;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.manufacturer.BannerCache;
import com.dranora.ortho.manufacturer.ProductHeader;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.ProductList;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class handles the creation and manipulation of the zip file to contain 
 * the current set of template headers. It also handles all the checks that the current
 * set of headers match the set of ovts.   
 * 
 */
public final class TemplateHeaderZipHandler
{
    /** Resources bundle for text translation */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");

    /**
     * Start of every generated zip name; with a millisecond timestamp and
     * TEMPLATE_HEADER_ZIP_FILE_NAME it gives names such as 11_123456TemplateHeaders.zip, which
     * TEMPLATE_HEADER_ZIP_FILE_NAME_PATTERN matches.
     */
    private static final String TEMPLATE_HEADER_PREFIX = "11_";

    /**
     * The file name suffix of a zip containing template headers.
     */
    public static final String TEMPLATE_HEADER_ZIP_FILE_NAME =  "TemplateHeaders.zip";

    /**
     * The pattern of a zip containing template headers.
     */
    public static final Pattern TEMPLATE_HEADER_ZIP_FILE_NAME_PATTERN = Pattern.compile("^11_.*TemplateHeaders.zip$");
    /**
     * Held for a whole rebuild in makeHeaderZipAndCopyToServer and when setting the force flag, so
     * rebuilds cannot overlap; the cached zip resources are guarded by the class monitor instead.
     */
    private static final Object TEMPLATE_HEADER_ZIP_LOCK = new Object();

    /**
     * When true, the next rebuild runs even if the server already has a zip; it is cleared once a
     * rebuild has been run, whether or not that produced a zip.
     */
    private static boolean mRecreationOfHeaderZips;
    /**
     * Cached server zip, found once by getRemoteTemplateHeaderZipFile and replaced after a
     * successful upload; it may be a placeholder that does not exist.
     */
    private static RemoteResource mRemoteTemplateHeaderZipFile;
    /**
     * Cached local zip, found once by getLocalTemplateHeaderZipFile and replaced after a copy from
     * the server or a successful rebuild; it may be a placeholder that does not exist.
     */
    private static RemoteResource mLocalTemplateHeaderZipFile;
    /**
     * Together with TIMEOUT this lets warn wait up to 60 one-second sleeps, about a minute, for
     * the main frame.
     */
    private static final int SLEEPTIMER = 1000;
    private static final int TIMEOUT = 60;

    private TemplateHeaderZipHandler() {}

    /**
     * Makes the next makeHeaderZipAndCopyToServer call rebuild and upload the zip even when one
     * already exists on the server.
     */
    public static void forceRecreationOfHeaderZips() {
        synchronized(TEMPLATE_HEADER_ZIP_LOCK)
        {
            mRecreationOfHeaderZips = true; 
        }
    }

    /**
     * Scans parentFolder once for the first entry whose name matches the zip pattern and caches
     * it, so later calls return the cached resource whatever folder they pass. When nothing
     * matches, a placeholder named dummy is cached instead and callers tell the cases apart with
     * exists(); because the placeholder is cached too, a zip that appears later is only seen after
     * another method replaces the cache.
     */
    public static synchronized RemoteResource getRemoteTemplateHeaderZipFile(RemoteResource parentFolder) {
        if (mRemoteTemplateHeaderZipFile == null)
        {
            final RemoteResource[] expandResource = parentFolder.expandResource(false, true);
            Matcher m = null;
            for (int i = 0; i < expandResource.length; i++) 
            {
                final String remoteResourceFileName = expandResource[i].getName();
                m = TEMPLATE_HEADER_ZIP_FILE_NAME_PATTERN.matcher(remoteResourceFileName);
                if (m.matches())
                {
                    mRemoteTemplateHeaderZipFile = expandResource[i];
                    break;
                }
            }
            if (mRemoteTemplateHeaderZipFile == null)
            {   // no zip found: fall back to a placeholder resource
                mRemoteTemplateHeaderZipFile = parentFolder.makeRemoteResource("dummy", parentFolder);
            }
        }
        return mRemoteTemplateHeaderZipFile; 
    }

    /**
     * Same lookup and caching as the server version, but lists the folder through java.io.File;
     * listFiles gives null when the path is not a readable directory, so the header folder must
     * exist before this is called.
     */
    public static synchronized RemoteResource getLocalTemplateHeaderZipFile(RemoteResource parentFolder) {
        if (mLocalTemplateHeaderZipFile == null)
        {
            final File file = new File(parentFolder.getFile());
            final File[] listFiles = file.listFiles();
            Matcher m = null;
            for (int i = 0; i < listFiles.length; i++) 
            {
                final String remoteResourceFileName = listFiles[i].getName();
                m = TEMPLATE_HEADER_ZIP_FILE_NAME_PATTERN.matcher(remoteResourceFileName);
                if (m.matches())
                {
                    mLocalTemplateHeaderZipFile = parentFolder.makeRemoteResource(listFiles[i].getAbsolutePath());
                    break;
                }
            }
            if (mLocalTemplateHeaderZipFile == null)
            {   // no zip found: fall back to a placeholder resource
                mLocalTemplateHeaderZipFile = parentFolder.makeRemoteResource("dummy", parentFolder);
            }
        }
        return mLocalTemplateHeaderZipFile; 
    }

    /**
     * Deletes all instances of files that match the templateHeaderZipFileName.
     */
    public static void deleteTemplateHeaderZipFile(RemoteResource parentFolder) {
        // deleteFiles matches by substring of the full path, so every file whose path contains
        // TemplateHeaders.zip goes, for example both 11_1TemplateHeaders.zip and
        // 11_2TemplateHeaders.zip. The cached resources are not cleared here, so afterwards they
        // may report exists() as false.
        if (OVFeatureManager.getHeaderZipCheck()) {
            deleteFiles(parentFolder, TEMPLATE_HEADER_ZIP_FILE_NAME);
        }
        // The banner cache is cleared with every zip deletion, including those made during
        // rebuilds and after failed header checks.
        if (OVFeatureManager.getBannerCacheCheck()) {
            BannerCache.requestClearBannerCache();
        }
    }

    /**
     * Brings the local header zip in line with the header zip on the server,
     * and unzips the local zip when it is the only file in the header folder.
     */
    public static void validateHeaderZipWithServerZip() {
        if (OVFeatureManager.getHeaderZipCheck()) {
            // Both lookups go through the caches, so only the first call in a run actually scans
            // the folders.
            RemoteResource templatesHeaderFolder = RemoteServices.getTemplateHeaderFolder();
            RemoteResource localZipFile = getLocalTemplateHeaderZipFile(templatesHeaderFolder);

            RemoteResource templatesFolder = RemoteServices.getTemplatesFolder();
            RemoteResource remoteZipFile = getRemoteTemplateHeaderZipFile(templatesFolder);

            // If neither side has a headers zip
            if (localZipFile.exists() == false && remoteZipFile.exists() == false) {
                // Delete all headers
                deleteFiles(localZipFile.getParent(), RemoteResource.getTemplateHeaderExtensions());

            } else if (localZipFile.exists() && remoteZipFile.exists() == false) {
                // Reset local headers
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Deleting local Zip as it does not exist remotely");
                // Only files whose path contains the zip name are removed; unpacked headers stay,
                // and because the local zip now no longer exists the unzip step at the end is
                // skipped.
                deleteTemplateHeaderZipFile(localZipFile.getParent());

            } else if (localZipFile.exists() == false && remoteZipFile.exists() == true) {
                // Replace local headers with remote
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Creating local header zip, from server zip, as it exists remotely but did not exist locally");
                // overwriteLocalHeaderZip clears zips and headers from the header folder, copies
                // the server zip in and returns the new local resource, normally leaving it as the
                // only file so the unzip step below runs.
                localZipFile = overwriteLocalHeaderZip(remoteZipFile);

            } else if (localZipFile.exists() == true && remoteZipFile.exists() == true &&
                    (localZipFile.getName().equals(remoteZipFile.getName()) == false || localZipFile.getInformation().getFileSize() != remoteZipFile.getInformation().getFileSize())) {
                // Replace older local headers with remote
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Overwriting local header zip, with server zip, as they are different");
                // A different name or file size counts as a change, for example local
                // 11_100TemplateHeaders.zip against server 11_200TemplateHeaders.zip; equal name
                // and size are taken as the same zip without comparing contents.
                localZipFile = overwriteLocalHeaderZip(remoteZipFile);
            }

            // Finally if we now have a local header zip and it is the only file there,
            // unzip its contents 
            if (localZipFile.exists() && new File(templatesHeaderFolder.getFile()).listFiles().length == 1) {
                // Unzipping only when the zip is alone means headers are unpacked once after a
                // fresh copy; once they are present the file count exceeds one and later calls
                // leave them as they are.
                unzipOverwritingOldHeaders(localZipFile);
            }
        }
    }

    /**
     * Rebuilds and uploads the zip when the server has none or a rebuild was forced, holding
     * TEMPLATE_HEADER_ZIP_LOCK throughout; nothing happens unless the templates folder is
     * writable.
     */
    public static void makeHeaderZipAndCopyToServer() {
        synchronized(TEMPLATE_HEADER_ZIP_LOCK) {
            if (OVFeatureManager.getHeaderZipCheck()) 
            {
                final RemoteResource templatesFolder = RemoteServices.getTemplatesFolder();
                if (templatesFolder.canWriteInFolder())
                {
                    final RemoteResource remoteZipFile = getRemoteTemplateHeaderZipFile(templatesFolder);
                    if (!remoteZipFile.exists() || mRecreationOfHeaderZips)
                    {
                        final RemoteResource templatesHeaderFolder = RemoteServices.getTemplateHeaderFolder();
                        // The timestamp gives each build a new name, which lets
                        // validateHeaderZipWithServerZip notice a newer server zip by name alone.
                        final String filename = TEMPLATE_HEADER_PREFIX + System.currentTimeMillis() + TEMPLATE_HEADER_ZIP_FILE_NAME;
                        // The same name is used in both folders: the zip is built in the header
                        // folder and then copied to the templates folder.
                        final RemoteResource zipFile = templatesHeaderFolder.makeRemoteResource(filename, templatesHeaderFolder);
                        final RemoteResource serverZipFile = templatesFolder.makeRemoteResource(filename, templatesFolder);
                        DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "making zip because remote zip file exists " + serverZipFile.exists() + " force zip = " + mRecreationOfHeaderZips);
                        makeHeaderZipAndCopyToServer(serverZipFile, zipFile);
                        // Reset even when packing produced no zip, so a later call rebuilds again
                        // only if the server zip is missing or the flag is set again.
                        mRecreationOfHeaderZips = false;
                    }
                }
            }
        }
    }

    /**
     * Starts the header check on its own thread, and only when both zips exist, so the caller
     * returns at once; that thread may itself delete and rebuild the zips.
     */
    public static void validateLocalHeadersWithCurrentOVTs() {
        if (OVFeatureManager.getHeaderZipCheck()) {
            RemoteResource templatesHeaderFolder = RemoteServices.getTemplateHeaderFolder();
            RemoteResource localZipFile = getLocalTemplateHeaderZipFile(templatesHeaderFolder);

            RemoteResource templatesFolder = RemoteServices.getTemplatesFolder();
            RemoteResource remoteZipFile = getRemoteTemplateHeaderZipFile(templatesFolder);

            if (localZipFile.exists() && remoteZipFile.exists())
            {        
                Thread thread = new Thread(new HeaderValidationProcess(), "Header Validation");
                thread.start();
            }
        }
    }

    /**
     * Order matters: zips and headers are deleted before the copy, because the deletion matches
     * any path containing the zip name and would otherwise remove the fresh copy too. The new
     * resource is then cached under the class monitor so getLocalTemplateHeaderZipFile returns it.
     */
    private static RemoteResource overwriteLocalHeaderZip(RemoteResource remoteZipFile) {
        RemoteResource templatesHeaderFolder = RemoteServices.getTemplateHeaderFolder();
        RemoteResource localZipFile = templatesHeaderFolder.makeRemoteResource(remoteZipFile.getName(), templatesHeaderFolder);

        deleteTemplateHeaderZipFile(templatesHeaderFolder);
        deleteFiles(templatesHeaderFolder, RemoteResource.getTemplateHeaderExtensions());
        remoteZipFile.copyTo(localZipFile);
        synchronized (TemplateHeaderZipHandler.class) {
            mLocalTemplateHeaderZipFile = localZipFile;
        }

        return localZipFile;
    }

    /**
     * Clears existing header files from the zip's folder, then writes each file entry into the
     * header folder, skipping entries whose resolved path lies outside it; an IOException is
     * reported once and ends the remaining unpacking.
     */
    private static void unzipOverwritingOldHeaders(final RemoteResource zipFileRemoteResource) {
        deleteFiles(zipFileRemoteResource.getParent(), RemoteResource.getTemplateHeaderExtensions());

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileRemoteResource.getFile());
            final Enumeration entries = zipFile.entries();
            while(entries.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry)entries.nextElement();
                if(entry.isDirectory()) {
                    // Assume directories are stored parents first then children.
                    (new File(entry.getName())).mkdir();

                } else {

                    final String headerFolderPath = RemoteServices.getTemplateHeaderFolder().getFile();
                    // Plain concatenation, so the folder path must end with a separator: folder
                    // /h/ and entry a.h give /h/a.h, while folder /h gives /ha.h, which
                    // isInsideFolder rejects so the entry is skipped.
                    final String filePath = headerFolderPath + entry.getName();
                    // Canonical paths resolve .. segments, so an entry such as ../x ends up
                    // outside the folder and is skipped rather than written.
                    if (!isInsideFolder(new File(headerFolderPath), new File(filePath)))
                    {
                        DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Skipping zip entry outside the header folder: " + entry.getName());
                        continue;
                    }

                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    InputStream inputStream = null;
                    try
                    {
                        fos = new FileOutputStream(filePath);
                        bos = new BufferedOutputStream(fos);
                        inputStream = zipFile.getInputStream(entry);
                        MTLFileCopy.copy(inputStream, bos);
                    }
                    finally
                    {
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            }
                            catch (Exception e)
                            {
                                // ignore
                            }
                        }
                        if (bos != null)
                        {
                            try
                            {
                                // Closing the buffered stream flushes it and closes the file
                                // stream under it; the later close of fos then has no further
                                // effect.
                                bos.close();
                            }
                            catch (Exception e)
                            {
                                // ignore
                            }
                        }
                        if (fos != null)
                        {
                            try
                            {
                                fos.close();
                            }
                            catch (Exception e)
                            {
                                // ignore
                            }
                        }
                    }
                }
            }
        } catch (final IOException ioe) {
            Log.reportException("Exception while unzipping headers", ioe);
        }
        finally
        {
            if (zipFile != null)
            {
                try
                {
                    zipFile.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
    }

    /**
     * Appending the separator keeps a sibling that shares the prefix from passing: folder /h
     * becomes /h/, so /hx/a fails while /h/a passes. getCanonicalPath may throw IOException, which
     * ends the unzip through its catch.
     */
    private static boolean isInsideFolder(final File folder, final File target) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Single-pattern form of the array version below.
     */
    private static boolean deleteFiles(final RemoteResource parentFolder, String pattern) {
        return deleteFiles(parentFolder, new String[]{pattern});
    }

    /**
     * Unlike deleteFiles this matches the exact entry name, so only the one stale header goes; a
     * failed delete is logged and otherwise ignored.
     */
    private static void deleteFileNamed(final RemoteResource parentFolder, final String name) {
        final RemoteResource[] expandResource = parentFolder.expandResource(false, true);
        for (int i = 0; i < expandResource.length; i++) {
            if (expandResource[i].getName().equals(name) && !expandResource[i].delete()) {
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Tried and failed to delete " + expandResource[i]);
            }
        }
    }

    /**
     * Tests each entry's getFile() path with indexOf, so a pattern may match anywhere in the path,
     * not only in the name. The returned flag is the result of the last delete tried: with two
     * matches where the first fails and the second succeeds it returns true, and with no match at
     * all it returns false.
     */
    private static boolean deleteFiles(final RemoteResource parentFolder, String[] patterns) {
        final RemoteResource[] expandResource = parentFolder.expandResource(false, true);

        // for each file in the directory: if file contains pattern, delete it.
        boolean returnBoolean = false;
        for(int i = 0; i < expandResource.length; i++) {
            final String remoteResourceFileName = expandResource[i].getFile();
            for (int p = 0; p < patterns.length; p++)
            {
                if(remoteResourceFileName.indexOf(patterns[p]) != -1) {
                    returnBoolean = expandResource[i].delete();
                    if(returnBoolean == false) {
                        DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Tried and failed to delete " + expandResource[i]);
                    }
                    // Each file is deleted at most once even when several patterns match it.
                    break; // Continue with next file
                }
            }
        }
        return returnBoolean;
    }

    /**
     * Uploads only if packing left a local zip. Old server zips are removed before the copy, since
     * that deletion matches any path containing the zip name and would take the new upload with it
     * if run afterwards. On success both caches point at the new pair.
     */
    private static void makeHeaderZipAndCopyToServer(RemoteResource remoteZipFile, RemoteResource zipFile) {

        // Create a zip file with all of the current header files within it
        packZipWithHeaders(zipFile);

        // Check the zip exists
        if(zipFile.exists()) {

            // Delete previous zip (if any)
            deleteTemplateHeaderZipFile(remoteZipFile.getParent());

            // Copy new zip to server
            zipFile.copyTo(remoteZipFile);
            synchronized (TemplateHeaderZipHandler.class) {
                mRemoteTemplateHeaderZipFile = remoteZipFile;
                mLocalTemplateHeaderZipFile = zipFile;
            }
        }
    }

    /**
     * Writes into zipFile every template header whose name equals some template's name plus h, so
     * a template named t1 keeps header t1h while headers without a template are left out. If none
     * qualify no file is written, which makeHeaderZipAndCopyToServer detects through exists().
     */
    private static void packZipWithHeaders(final RemoteResource zipFile) {
        // Attempt to delete old version of zip
        deleteTemplateHeaderZipFile(zipFile.getParent());

        final RemoteResource templatesHeaderFolder = RemoteServices.getTemplateHeaderFolder();
        final RemoteResource[] headerFolderContent = templatesHeaderFolder.expandResource(false, true);
        
        int i = 0;
        final RemoteResource templatesFolder = RemoteServices.getTemplatesFolder();
        final RemoteResource[] ovtFolderContent = templatesFolder.expandResource(false, true);
        final List<RemoteResource> headersDestinedForZip = new ArrayList<RemoteResource>();
        // A sorted set gives a logarithmic lookup for each header instead of scanning the template
        // list each time.
        final Set<String> headerFilesWanted = new TreeSet<String>(); // Just use a temp LUT to make header/OVT matching faster
        for (int j = 0; j < ovtFolderContent.length; j++)
        {
            String ovtName = ovtFolderContent[j].getName();
            headerFilesWanted.add(ovtName +'h');
        }

        for (i = 0; i < headerFolderContent.length; i++) // collect the headers that belong to an ovt
        {
            if(headerFolderContent[i].isTemplateHeader()) {
                final String headerFileName = headerFolderContent[i].getName();
                if(headerFilesWanted.contains(headerFileName)) {
                    headersDestinedForZip.add(headerFolderContent[i]);
                }
            }
        }
        if(!headersDestinedForZip.isEmpty()) {
            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try
            {
                // One 1 KB buffer is reused for every entry.
                byte[] buf = new byte[1024];
                fos = new FileOutputStream(zipFile.getFile());
                zos = new ZipOutputStream(fos);

                for (final RemoteResource remoteResource : headersDestinedForZip)
                {
                    InputStream in = null;
                    try
                    {
                        in = remoteResource.getInputStream();
                        zos.putNextEntry(new ZipEntry(remoteResource.getName()));
                        int len;
                        // read returns -1 at end of stream; it returns 0 only for an empty buffer,
                        // so the loop ends at end of stream.
                        while ((len = in.read(buf)) > 0)
                        {
                            zos.write(buf, 0, len);
                        }
                        zos.closeEntry();
                    }
                    finally
                    {
                        if (in != null)
                        {
                            try { in.close(); } catch (Exception e) {}
                        }
                    }
                }

            }
            catch (IOException e) // fail silently
            {
                // The streams are closed first to release the partly written file, then every zip
                // in the folder is deleted, so no truncated zip is left for the caller to upload.
                if (zos != null)
                {
                    try { zos.close(); } catch (Exception ex) {}
                }
                if (fos != null)
                {
                    try { fos.close(); } catch (Exception ex) {}
                }
                if(zipFile.exists()) {
                    // delete invalid zip
                    deleteTemplateHeaderZipFile(zipFile.getParent());
                }
            }
            finally
            {
                // Also runs after the catch, where a second close has no further effect. Closing
                // zos writes the zip's central directory and closes fos; without it the file would
                // not be a readable zip.
                if (zos != null)
                {
                    try { zos.close(); } catch (Exception e) {}
                }
                if (fos != null)
                {
                    try { fos.close(); } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Runs on its own thread: loads every product's header, treats a missing header, an
     * out-of-date header or cache errors as a problem, deletes each out-of-date header file by
     * exact name, and on any problem drops the server zip and calls warn.
     */
    private static class HeaderValidationProcess implements Runnable {

        public void run() {
            final long start = System.currentTimeMillis();
            final ProductList productList = ProductDatabase.getProductDB().getProductList();

            boolean warn = false;
            for(final ProductItem item : productList.getList()) {
                final ProductHeader header = ProductHeaderCache.loadHeader(item);
                if (header == null)
                {
                    DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "null header for " + item.getOVTRemoteResource().getName());
                    warn = true;
                }
                else
                {
                    boolean headerIsUpToDate = header.isCurrentTemplateVersion() && header.isCurrentHeaderVersion();
                    if (!headerIsUpToDate)
                    {
                        DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Header Incompatiblility detected: " + 
                                header.getProductNameKey() + "isCurrentTemplateVersion " + header.isCurrentTemplateVersion() + 
                                " :  isCurrentHeaderVersion " + header.isCurrentHeaderVersion());
                        // Only this header file goes; the rebuild that warn starts then leaves it
                        // out of the new zip because it is no longer in the header folder.
                        deleteFileNamed(RemoteServices.getTemplateHeaderFolder(), header.getResource().getName());
                        warn = true;
                    }
                }
            }

            if(ProductHeaderCache.cacheHadErrors()) {
                DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Header Cache had errors");
                warn = true;
            }

            if(warn) {
                // Delete the server's header zip
                deleteTemplateHeaderZipFile(RemoteServices.getTemplatesFolder());
                // warn blocks this thread for up to about a minute while it waits for the main
                // frame.
                warn();
            }

            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "finished after " + (System.currentTimeMillis() - start));
        }

        /**
         * Forces and runs a rebuild so the zip holds only the headers still present, then checks
         * once a second for the main frame. If the frame is still missing after the 60th try, i
         * equals TIMEOUT and no dialog is shown; an interrupt just moves on to the next try.
         */
        public void warn() {
            forceRecreationOfHeaderZips();
            TemplateHeaderZipHandler.makeHeaderZipAndCopyToServer();

            // may need to wait for application to come up
            int i = 0;
            while(MainFrame.getFrame() == null && i < TIMEOUT) {
                try {
                    i += 1;
                    Thread.sleep(SLEEPTIMER);
                } catch (final InterruptedException e) { }
            }

            // i is raised before each sleep, so a frame that appears only during the 60th sleep
            // still leaves i at 60 and no dialog is shown.
            if(i < TIMEOUT) {
                OVDialogFactory.showMessage(MainFrame.getFrame(), mResBundle.getString("ovt_headers_out_of_date"), OVDialogType.WARNING);
            }
        }
    }


}
