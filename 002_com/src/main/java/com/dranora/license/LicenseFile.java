/*
 * Reads a license resource into entries, one per INCREMENT, FEATURE or PACKAGE block, and checks
 * features out against those entries through FlexLM. The constructor must build the vendor info
 * and connection data before it parses, and the parsed FeatureEntries then stays fixed for the
 * life of the object. checkFeature narrows the entries to the requested feature name, splits them
 * into buckets by the host tag they contain, and tries checkoutFeature on each bucket in a fixed
 * order. Only the last attempt, which uses every matching entry, lets a FlexlmException reach the
 * caller.
 */
package com.dranora.license;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.dranora.license.hostid.ConcurrentHostId;
import com.dranora.license.hostid.ServerHostId;
import com.dranora.license.hostid.UserHostId;
import com.dranora.license.hostid.WorkstationHostId;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LicenseFile implements FlexlmConstants {

    private RemoteResource mLicenseResource;
    private LicenceInfo mVendorInfo;
    private ConnectionDataAdapter mConnectionData;
    /**
     * Parsed once in the constructor and never re-read, so later changes to the resource are not
     * seen.
     */
    private FeatureEntries mLicenseContents;

    LicenseFile(RemoteResource resource) {
        mLicenseResource = resource;
        mVendorInfo = getVendorInfo();
        mConnectionData = getConnectionData();
        mLicenseContents = processLicenseFile();
    }

    public final Feature checkFeature(FeatureSpecifier specifier)
            throws FlexlmException {
        Feature feature = null;
        // Matching is a plain substring search over each entry's whole text, so a name such as
        // "AB" also selects entries that mention "ABC".
        FeatureEntries entries = mLicenseContents.getLicenseString(specifier.getName());

        // user, workstation, concurrent and site locked
        FeatureEntries workstationEntries = entries.getLicenseString("HOSTID=WS=");
        FeatureEntries nameduserEntries = entries.getLicenseString("HOSTID=USR=");
        FeatureEntries concurrentEntries = entries.getLicenseString("HOSTID=CONC=");
        FeatureEntries siteEntries = entries.getLicenseString("HOSTID=SVR=");

        // first check workstation locked
        if (feature == null) {
            feature = checkoutFeature(specifier, workstationEntries, false);
        }

        // check user locked
        if (feature == null) {
            feature = checkoutFeature(specifier, nameduserEntries, false);
        }

        // check concurrent locked
        if (feature == null) {
            feature = checkoutFeature(specifier, concurrentEntries, false);
        }

        // check site locked
        if (feature == null) {
            feature = checkoutFeature(specifier, siteEntries, false);
        }

        // last check all entries for the feature and throw the exception on failure.
        if (feature == null) {
            // This fallback also covers entries that carry none of the four tags. It runs even
            // when the name matched nothing at all, so the exception it throws is what reports a
            // missing feature.
            feature = checkoutFeature(specifier, entries, true);
        }

        return feature;
    }


    private final Feature checkoutFeature(
            FeatureSpecifier specifier,
            FeatureEntries entries,
            boolean throwException) throws FlexlmException {
        Feature feature = null;
        // An empty bucket is skipped unless throwException is set. In that case a License is still
        // built from the bare "{{{ }}}" wrapper, so FlexLM's own failure reaches the caller.
        if (!entries.isEmpty() || throwException) {
            try {
                License license = new License(
                        specifier,
                        entries.getLicenseString(),
                        mVendorInfo,
                        mConnectionData);
                // This checks out a count of 1 and keeps the first bucket whose checkout succeeds.
                license.checkout(1);
                feature = license.getFeature();
            } catch (FlexlmException ex) {
                // For the earlier buckets a failure is swallowed, and the null return moves
                // checkFeature on to the next bucket.
                if (throwException) {
                    throw ex;
                }
            }
        }
        return feature;
    }

    RemoteResource getLicenseResource() {
        return mLicenseResource;
    }


    /**
     * Read in the License file and split it into feature entries.
     * @return FeatureEntries that contains the contents of the license file.
     */
    private final FeatureEntries processLicenseFile() {
        FeatureEntries entries = new FeatureEntries();
        // A null resource, or one whose isLicense is false, gives an empty FeatureEntries, and
        // every later checkFeature then fails in the final checkout.
        if ((mLicenseResource != null) && (mLicenseResource.isLicense())) {
            StringBuffer entrySB = new StringBuffer();
            InputStream inStream = null;
            BufferedReader in = null;
            try {
                inStream = mLicenseResource.getInputStream();
                if (inStream != null) {
                    in = new BufferedReader(new InputStreamReader(inStream, "8859_1"));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        if ((line != null) && (line.length() > 0)) {
                            // drop the line continuation backslash
                            int end = line.lastIndexOf("\\");
                            if (end != -1) {
                                line = line.substring(0,end);
                            }
                            // The prefix test runs before trim, so an indented keyword line is
                            // joined onto the previous entry instead of starting a new one.
                            if (line.startsWith("INCREMENT") ||
                                    line.startsWith("FEATURE") ||
                                    line.startsWith("PACKAGE")) {
                                // Text before the first keyword, such as a SERVER line, is flushed
                                // here as its own entry. On the very first keyword the buffer can
                                // be empty, and add(String) then ignores it.
                                entries.add(entrySB.toString());
                                entrySB.setLength(0);
                            }
                            // Each line is trimmed and joined with one space, so "FEATURE x \"
                            // followed by "  y" becomes "FEATURE x y ".
                            entrySB.append(line.trim());
                            entrySB.append(' ');
                        }
                    }
                    // This flushes the last block, which no following keyword would otherwise
                    // close.
                    entries.add(entrySB.toString());
                }
            } catch (Exception ex1) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e) {}
            }
        }
        return entries;
    }

    /**
     * Creates the vendor info class for use in license checks
     */
    private static LicenceInfo getVendorInfo() {
        LicenceInfo vInfo = null;
        try {
            vInfo = new LicenceInfo();
        } catch (FlexlmException e) {
            // A constructor failure is rethrown unchecked, keeping only the message, so creating a
            // LicenseFile fails too.
            throw new RuntimeException(e.getMessage());
        }
        try {
            vInfo.registerVendorHostId(new WorkstationHostId("WS=XXX"));
            vInfo.registerVendorHostId(new UserHostId("USR=XXX"));
            vInfo.registerVendorHostId(new ConcurrentHostId("CONC=XXX"));
            vInfo.registerVendorHostId(new ServerHostId("SVR=XXX"));
        } catch (FlexlmException e) {
            Log.getErrorLog().println("LicenseFile.getVendorInfo() Exception: " +
                    e.getMessage());
        }
        return vInfo;
    }

    /**
     * Creates the connection data object for use in license checks
     * Always return null for file license
     */
    private static ConnectionDataAdapter getConnectionData() {
        ConnectionDataAdapter connection = null;
        return connection;
    }


    /**
     * Holds feature lines from the license file and filters them by host id.
     */
    private static class FeatureEntries {
        private List mEntries;

        public FeatureEntries() {
            mEntries = new ArrayList();
        }
        public void add(FeatureEntry entry) {
            if (entry != null) {
                mEntries.add(entry);
            }
        }

        public void add(String string) {
            if ((string != null) && (string.length() > 0)) {
                FeatureEntry entry = new FeatureEntry(string);
                mEntries.add(entry);
            }
        }

        public boolean isEmpty() {
            return mEntries.isEmpty();
        }

        /**
         * The returned collection holds the same FeatureEntry objects, not copies. An entry is
         * kept if the given text appears anywhere in it.
         */
        public FeatureEntries getLicenseString(String hostString) {
            FeatureEntries returnList = new FeatureEntries();
            Iterator entries = mEntries.iterator();
            while (entries.hasNext()) {
                FeatureEntry entry = (FeatureEntry)entries.next();
                if (entry.isHostLocked(hostString)) {
                    returnList.add(entry);
                }
            }
            return returnList;
        }

        /**
         * For entries "A " and "B " this yields "{{{\nA \nB \n }}}", the text passed to the
         * License constructor.
         */
        public String getLicenseString() {
            StringBuffer entryStringSB = new StringBuffer("{{{");
            entryStringSB.append('\n');
            Iterator entries = mEntries.iterator();
            while (entries.hasNext()) {
                FeatureEntry entry = (FeatureEntry)entries.next();
                entryStringSB.append(entry.getString());
                entryStringSB.append('\n');
            }
            entryStringSB.append(' ');
            entryStringSB.append("}}}");
            return entryStringSB.toString();
        }
    }

    /**
     * Represents a raw feature line from the license file
     */
    public static class FeatureEntry {

        private String mEntry;

        public FeatureEntry(String entry) {
            // This empty string is replaced at once, so a null argument leaves mEntry null.
            // add(String) keeps nulls out.
            mEntry = "";
            mEntry = entry;
        }

        public String getString() {
            return mEntry;
        }

        public boolean isFeature(String featureString) {
            return (mEntry.indexOf(featureString) != -1);
        }

        /**
         * The search is case sensitive and not anchored, so any occurrence of the text counts, not
         * only one inside a HOSTID field.
         */
        public boolean isHostLocked(String hostString) {
            return (mEntry.indexOf(hostString) != -1);
        }
    }
}
