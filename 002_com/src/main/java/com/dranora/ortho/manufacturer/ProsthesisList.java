/*
 * Keeps an ordered list of Prosthesis objects and archives it. Saving wraps each prosthesis in a
 * ProsthesisContainer, which writes the product key and template database version ahead of the
 * prosthesis data. Restoring dispatches on each record's class ID. Both version records and
 * container records go through findProsthesis, which looks the product up in the installed product
 * database and loads it. A product that cannot be found or loaded is not added; a
 * ProsthesisLoadingMessage goes to the faulty list instead, and a version mismatch goes to the
 * changed list, for callers to read after restoring. After dispose the backing list is null, so
 * the object must not be used again.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.archive.RestoreException;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds a list of Prosthesis objects.
 */
public class ProsthesisList implements MTLArchivable, MTLDisposable, Iterable<Prosthesis> {
    /**
     * Shared bundle that supplies the localized texts for loading messages; the nested message
     * class reads it as well.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");
    /**
     * Shared instance of the comparator below, which orders by prosthesis type priority and then
     * by hash code.
     */
    public static final Comparator<Prosthesis> PROSTHESIS_COMPARATOR = new ProsthesisComparator();
    public static final double DEFAULT_HIP_NECK_ANGLE = 135.0;
    /**
     * Backing list, which sets the order of iteration and of archiving. It is null after dispose.
     */
    private List<Prosthesis> mProsthesisList;
    /**
     * Version strings from archive header records; each one is resolved into a prosthesis through
     * makeWIPProsthesis.
     */
    private transient String[] mDBVersions;
    /**
     * Messages for prostheses whose installed template version differs from the restored one;
     * findProsthesis fills it.
     */
    private transient List<ProsthesisLoadingMessage> mChangedProstheses = new ArrayList<>();
    /**
     * Messages for prostheses that could not be found or loaded; restore collects them here
     * instead of failing the whole list.
     */
    private transient List<ProsthesisLoadingMessage> mFaultyProstheses = new ArrayList<>();
    //
    //  CONSTRUCTORS:
    //-------------------------------------------------------------------------

    public ProsthesisList() {
        mDBVersions = new String[0];
        mProsthesisList = new ArrayList<Prosthesis>();
    }

    /**
     * Copies the references from the collection into a new list; the Prosthesis objects themselves
     * are shared with the caller.
     */
    public ProsthesisList(Collection<Prosthesis> c) {
        mProsthesisList = new ArrayList<Prosthesis>(c);
    }

    public ProsthesisList(int initialCapacity) {
        mProsthesisList = new ArrayList<Prosthesis>(initialCapacity);
    }

    /**
     * Resolves every given version string at once through makeWIPProsthesisList. Strings that
     * cannot be resolved end up in getFaultyProstheses and do not throw.
     */
    public ProsthesisList(String[] dbVersions) throws RestoreException {
        this();
        mDBVersions = dbVersions;
        makeWIPProsthesisList();
    }

    //
    //  METHODS:
    //-------------------------------------------------------------------------

    public void dispose() {
        // Clears and drops all lists so their contents can be collected. Any later call that reads
        // mProsthesisList, such as size or iterator, then throws NullPointerException.
        if (mProsthesisList != null) {
            mProsthesisList.clear();
            mProsthesisList = null;
        }
        if (mFaultyProstheses != null) {
            mFaultyProstheses.clear();
            mFaultyProstheses = null;
        }
        if (mChangedProstheses != null) {
            mChangedProstheses.clear();
            mChangedProstheses = null;
        }
        mDBVersions = null;
    }

    /**
     * Iterator of the backing list, so removing through it changes this list.
     */
    public Iterator<Prosthesis> iterator() {
        return mProsthesisList.iterator();
    }

    public int size() {
        return mProsthesisList.size();
    }

    /**
     * Returns the prosthesis list
     *
     * @return the backing List of Prosthesis elements
     */
    protected List<Prosthesis> getList() {
        // Callers get the live list, not a copy, so their changes show up here.
        return mProsthesisList;
    }

    public void sort(Comparator<Prosthesis> comparator) {
        // Sorts in place; Collections.sort is stable, so elements that compare equal keep their
        // relative order.
        Collections.sort(mProsthesisList, comparator);
    }

    public void clear() {
        mProsthesisList.clear();
    }

    public boolean remove(Prosthesis p) {
        // Removes only the first element that Prosthesis.equals matches; reports false if there is
        // none.
        return mProsthesisList.remove(p);
    }

    public boolean contains(Prosthesis p) {
        return mProsthesisList.contains(p);
    }

    /**
     * Concatenates each prosthesis's inspectData text in list order, using the same clause start;
     * an empty list gives an empty string.
     */
    public String inspectData(String clauseStart) {
        StringBuilder sb = new StringBuilder();

        for (Iterator<Prosthesis> i = mProsthesisList.iterator(); i.hasNext(); ) {
            Prosthesis curr = i.next();
            sb.append(curr.inspectData(clauseStart));
        }
        return sb.toString();
    }

    public void add(int index, Prosthesis prosthesis) {
        mProsthesisList.add(index, prosthesis);
    }

    /**
     * @see #addProsthesis(Prosthesis)
     */
    public boolean add(Object prosthesis) {
        // Anything that is not a Prosthesis, null included, is rejected with
        // IllegalArgumentException, so this path only ever adds prostheses.
        if (!(prosthesis instanceof Prosthesis))
            throw new IllegalArgumentException("Attempt to a a non-prosthesis '" + prosthesis + "' to a Prosthesis List");
        else
            return addProsthesis((Prosthesis) prosthesis);
    }

    public boolean addProsthesis(Prosthesis prosthesis) {
        return mProsthesisList.add(prosthesis);
    }

    public boolean addAll(ProsthesisList prosthesisList) {
        // Reads the other list's backing list directly; afterwards both lists hold the same
        // Prosthesis objects.
        return mProsthesisList.addAll(prosthesisList.mProsthesisList);
    }

    public boolean addAll(int index, ProsthesisList prosthesisList) {
        return mProsthesisList.addAll(index, prosthesisList.mProsthesisList);
    }

    /**
     * Returns the element that was at index before the replacement.
     */
    public Object set(int index, Prosthesis prosthesis) {
        return mProsthesisList.set(index, prosthesis);
    }

    /**
     * @param prosthesisType Prosthesis Type
     * @return first prosthesis of the given type, or null if there is none.
     */
    public Prosthesis findFirst(ProsthesisType prosthesisType) {
        // Types are compared by identity (==). A null type skips the loop and returns null.
        Iterator<Prosthesis> i;
        Prosthesis prosthesis = null;

        if (prosthesisType != null) {
            for (i = mProsthesisList.iterator(); i.hasNext(); ) {
                prosthesis = i.next();
                // Resetting prosthesis to null on each mismatch makes a loop that ends without a
                // match return null rather than the last element.
                if (prosthesis.getProsthesisType() == prosthesisType)
                    return prosthesis;
                else
                    prosthesis = null;
            }
        }

        return prosthesis;
    }

    //
    // ARCHIVE METHODS:
    // -------------------------------------------------------------

    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException {
        // Each prosthesis is written inside its own container, so its product key and template
        // version come before it. This needs every prosthesis to have a product with a template
        // database.
        for (Iterator<Prosthesis> i = mProsthesisList.iterator(); i.hasNext(); ) {
            Prosthesis prosthesis = i.next();
            ProsthesisContainer container = new ProsthesisContainer(prosthesis, this);
            container.saveObjectArchive(save);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException {
        // Runs once per record read for this list; the class ID decides how the record is handled.
        switch (restore.getClassID()) {
            // prosthesis header
            case DranoRaArchivable.SERIES_DB_VER_ARC: {
                String verString = restore.readString();

                // Grows the version array by one. With two versions stored, a new array of three
                // is made, the two are copied, and the new string goes to index 2.
                int length = mDBVersions.length;
                String newDBVersions[] = new String[length + 1];
                System.arraycopy(mDBVersions, 0, newDBVersions, 0, length);
                newDBVersions[length] = verString;
                mDBVersions = newDBVersions;
                // Only the newly appended entry is made; the earlier ones already were.
                makeWIPProsthesis(verString);

                break;
            }

            // contained prosthesis
            case DranoRaArchivable.PROSTHESIS_CONTAINER_ARC: {
                // The container is tied to this list so it can look its prosthesis up via
                // findProsthesis and record failures in this list's faulty messages.
                ProsthesisContainer container
                        = restore.restoreObjectReference(new ProsthesisContainer(this));

                container.restoreToAction(this);

                // A container whose prosthesis could not be found or loaded yields null and is
                // left out.
                Prosthesis prosthesis = container.getProsthesis();
                if (prosthesis != null)
                    addProsthesis(prosthesis);
                break;
            }

            // prosthesis
            case DranoRaArchivable.PROSTHESIS_ARC: {
                // The class name is read before restoring so the failure message can still
                // identify the entry if no prosthesis is made.
                String className = restore.getClassName();
                Prosthesis prosthesis = (Prosthesis) restore.makeRestoreObject();

                if (prosthesis != null) {
                    addProsthesis(prosthesis);
                } else {
                    // The necessary prosthesis was not found.
                    ProsthesisInformation info = new ProsthesisInformation(className);
                    mFaultyProstheses.add(new ProsthesisLoadingMessage(info,
                            "ProsthesisList.restoreObjectArchiveData(PROSTHESIS_ARC) Prosthesis not found.",
                            mResBundle.getString("template_not_installed")));
                }
                break;
            }

            default:
                // Unknown record types are skipped so the stream moves on to the next record.
                restore.skipObject();
                break;
        }
    }

    /**
     * Passes the action to each prosthesis in list order.
     */
    public void restoreToAction(Object action) {
        Prosthesis prosthesis;
        for (Iterator<Prosthesis> prosthesisItt = mProsthesisList.iterator(); prosthesisItt.hasNext(); ) {
            prosthesis = prosthesisItt.next();
            prosthesis.restoreToAction(action);
        }
    }

    public void makeWIPProsthesisList()
            throws RestoreException {
        // A null or empty version array adds nothing. Otherwise versions are resolved in array
        // order, so found prostheses are appended in that order.
        if (mDBVersions != null && mDBVersions.length > 0) {
            for (int ver = 0; ver < mDBVersions.length; ver++) {
                makeWIPProsthesis(mDBVersions[ver]);
            }
        }
    }

    /**
     * Resolves one version string. A found prosthesis is appended. A missing one, or a
     * TemplateLoadingException, adds a faulty message with the not-installed or corrupted text,
     * and nothing is thrown.
     */
    private void makeWIPProsthesis(String verString) {
        Prosthesis prosthesis;
        ProsthesisInformation info = new ProsthesisInformation(verString);

        try {
            prosthesis = findProsthesis(info);
            if (prosthesis != null)
                addProsthesis(prosthesis);
            else
                mFaultyProstheses.add(new ProsthesisLoadingMessage(info,
                        "ProsthesisList.makeWIPProsthesisList() Prosthesis not found.",
                        mResBundle.getString("template_not_installed")));
        }
        catch (TemplateLoadingException tl) {
            mFaultyProstheses.add(new ProsthesisLoadingMessage(info,
                    "ProsthesisList.makeWIPProsthesisList() TemplateLoadingException.\n" + tl.getMessage(),
                    mResBundle.getString("template_corrupted")));
        }
    }

    /**
     * @return messages for the prostheses that failed to load
     */
    public List<ProsthesisLoadingMessage> getFaultyProstheses() {
        return mFaultyProstheses;
    }


    /**
     * @return messages for the prostheses whose installed version differs from the restored one
     */
    public List<ProsthesisLoadingMessage> getChangedProstheses() {
        return mChangedProstheses;
    }

    //
    //  PRIVATE METHODS:
    //-------------------------------------------------------------------------

    private Prosthesis findProsthesis(ProsthesisInformation restoredInfo)
      throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException, ProsthesisLoadingException {
        Prosthesis foundProsthesis = null;
        // Looks the restored product key up among all installed prosthesis items; if nothing
        // matches, it returns null and loads nothing.
        List<ProsthesisItem> allProstheses = ProductDatabase.getProductDB().getProsthesisList();
        ProsthesisItem prosthesisItem = ProsthesisSearchEngine.findProsthesisItem(allProstheses, restoredInfo.getProductKey());

        if (prosthesisItem != null) {
            foundProsthesis = prosthesisItem.loadProsthesis();
            Product product = foundProsthesis.getProduct();
            TemplateDB db = product.getTemplateDB();
            // Builds the installed side's information from the loaded product's key and its
            // template database MTL version, for comparison with the restored information.
            ProsthesisInformation thisInfo = new ProsthesisInformation(product.getKey(), db.getMTLVersion());

            // if restored version different to installed version, update prosthesis information.
            int compare = restoredInfo.compareVersions(thisInfo);
            // Any difference, newer or older, records a changed message that shows the installed
            // version. The loaded prosthesis is still returned and used.
            if (compare != 0) {
                mChangedProstheses.add(new ProsthesisLoadingMessage(restoredInfo,
                        null,
                        mResBundle.getString("template_changed", I18NString.getI18NString(makeVersionString(thisInfo.getVersion()))),
                        "template_message_save_changed"));

                // The restored information is kept on the prosthesis only when the current series
                // is an archive and is really being saved.
                if (Series.getCurrentSeries().isArchive() && Series.getCurrentSeries().isSaveReally()) {
                    foundProsthesis.setRestoredProsthesisInformation(restoredInfo);
                }
            }
        }
        return foundProsthesis;
    }

    /**
     * Only the last flag passed to VersionUtils differs: false for FINAL versions, true for every
     * other version type.
     */
    private static String makeVersionString(Version version) {
        if (version.getType() == Version.Type.FINAL) {
            return VersionUtils.getVersionString(version, true, true, false, false);
        } else {
            return VersionUtils.getVersionString(version, true, true, false, true);
        }
    }

    //
    //  INNER CLASSES:
    //-------------------------------------------------------------------------

    public static class ProsthesisLoadingMessage {
        /**
         * Identifies the prosthesis the message is about; both getters read its key, name and
         * version from here.
         */
        private ProsthesisInformation mInfo;
        private String mLogMessage = null;
        private String mDisplayMessage = null;
        /**
         * Resource key of an extra version line; null selects the plain display format.
         */
        private String mVersionMessage = null;

        public ProsthesisLoadingMessage(ProsthesisInformation info,
                                        String displayMessage) {
            this(info, null, displayMessage);
        }

        public ProsthesisLoadingMessage(ProsthesisInformation info,
                                        String logMessage,
                                        String displayMessage) {
            this(info, logMessage, displayMessage, null);
        }


        public ProsthesisLoadingMessage(ProsthesisInformation info,
                                        String logMessage,
                                        String displayMessage,
                                        String versionMessage) {
            mInfo = info;
            mLogMessage = logMessage;
            mDisplayMessage = displayMessage;
            mVersionMessage = versionMessage;
        }

        public String getLogMessage() {
            // Gives an empty string when there is no log message. Otherwise it joins key, version
            // and log text: key K with a version rendered as 2.1 and text T gives "K v2.1 / T".
            if (mLogMessage != null)
                return (mInfo.getProductKey()
                        + " v" + ProsthesisList.makeVersionString(mInfo.getVersion())
                        + " / " + mLogMessage);
            else
                return "";
        }

        public String getDisplayMessage() {
            String message = null;
            // Without a version key, template_message is filled with name, display text and
            // version. With one, that key is first formatted with the version, and the result
            // fills the third slot of template_message2.
            if (mVersionMessage == null) {
                message = mResBundle.getString("template_message",
                        new I18NString[]{I18NString.getI18NString(mInfo.getProductName()),
                                I18NString.getI18NString(mDisplayMessage),
                                I18NString.getI18NString(ProsthesisList.makeVersionString(mInfo.getVersion()))
                        });
            } else {
                String verMessage = mResBundle.getString(mVersionMessage, new I18NString[] {I18NString.getI18NString(ProsthesisList.makeVersionString(mInfo.getVersion()))});
                message = mResBundle.getString("template_message2",
                        new I18NString[]{I18NString.getI18NString(mInfo.getProductName()),
                                I18NString.getI18NString(mDisplayMessage),
                                I18NString.getI18NString(verMessage)});
            }
            return message;
        }
    }

    /**
     * Wraps one prosthesis for archiving, together with the product key and template version it
     * came from. On restore, this lets the installed product be found before the prosthesis data
     * is read.
     */
    private static class ProsthesisContainer implements MTLArchivable {
        private ProsthesisInformation mDBIdentifier;
        private Prosthesis mProsthesis;
        /**
         * Owning list; restore calls its findProsthesis and adds failures to its faulty messages.
         */
        private ProsthesisList mParentProsthesisList;

        /**
         * Reads the product and its template database immediately, so the prosthesis must have
         * both.
         */
        public ProsthesisContainer(Prosthesis prosthesis, ProsthesisList parentProsthesisList) {
            mProsthesis = prosthesis;
            Product product = prosthesis.getProduct();
            mDBIdentifier = new ProsthesisInformation(product.getKey(),
                    product.getTemplateDB().getMTLVersion());
            mParentProsthesisList = parentProsthesisList;
        }

        /**
         * Empty container that restoreObjectArchiveData fills in.
         */
        public ProsthesisContainer(ProsthesisList parentProsthesisList) {
            mParentProsthesisList = parentProsthesisList;
        }

        public Prosthesis getProsthesis() {
            return mProsthesis;
        }

        public void saveObjectArchive(ObjectArchiveStream save)
                throws IOException, ClassNotFoundException {
            // Writes this container under the container class ID, which is the ID the list's
            // restore checks for.
            save.writeComplexObject(this, DranoRaArchivable.PROSTHESIS_CONTAINER_ARC);
        }

        public void saveObjectArchiveData(ObjectArchiveStream save)
                throws IOException, ClassNotFoundException {
            // The identifier is written before the prosthesis, so on restore mDBIdentifier is
            // already set when the prosthesis record arrives.
            mDBIdentifier.saveObjectArchive(save);
            mProsthesis.saveObjectArchive(save);
        }

        public void restoreObjectArchiveData(ObjectRestoreStream restore)
                throws OptionalDataException, ClassNotFoundException, IOException {

            switch (restore.getClassID()) {
                // prosthesis identifier
                case DranoRaArchivable.PROSTHESIS_INFORMATION_ARC:
                    mDBIdentifier = restore.restoreObjectReference(
                            new ProsthesisInformation());
                    mDBIdentifier.restoreToAction(this);
                    break;

                // prosthesis
                case DranoRaArchivable.PROSTHESIS_ARC:
                    // For archive type 2, the prosthesis is first loaded from the installed
                    // product that matches mDBIdentifier and then filled from the stream. For any
                    // other type, the stream builds the prosthesis on its own.
                    if (restore.getArchiveType() == 2) {
                        try {
                            mProsthesis = mParentProsthesisList.findProsthesis(mDBIdentifier);

                            if (mProsthesis != null) {
                                mProsthesis = restore.restoreObjectReference(mProsthesis);
                            } else {
                                // The necessary prosthesis was not found.
                                mParentProsthesisList.mFaultyProstheses.add(new ProsthesisLoadingMessage(mDBIdentifier,
                                        "ProsthesisContainer.restoreObjectArchiveData(PROSTHESIS_ARC) Prosthesis not found.",
                                        mResBundle.getString("template_not_installed")));
                                // Skipping the record's data keeps the stream in step. mProsthesis
                                // stays null, so the owning list leaves this entry out.
                                restore.skipKnownObject();
                            }
                        }
                        catch (TemplateLoadingException tl) {
                            mParentProsthesisList.mFaultyProstheses.add(new ProsthesisLoadingMessage(mDBIdentifier,
                                    "ProsthesisContainer.restoreObjectArchiveData(PROSTHESIS_ARC) TemplateLoadingException.\n" + tl.getMessage(),
                                    mResBundle.getString("template_corrupted")));
                            restore.skipKnownObject();
                        }
                    } else {
                        mProsthesis = (Prosthesis) restore.makeRestoreObject();
                    }
                    break;

                default:
                    restore.skipObject();
                    break;
            }
        }

        /**
         * Nothing to do after restoring.
         */
        public void restoreToAction(Object action) {
        }
    }

    /**
     * Orders by prosthesis type priority. Ties are broken by hash code in descending order,
     * because p2's hash is compared with p1's.
     */
    private static class ProsthesisComparator implements Comparator<Prosthesis>, Serializable {
        private ProsthesisType.PriorityComparator PROSTHESISTYPE_COMPARITOR_THEFT = new ProsthesisType.PriorityComparator();

        public int compare(Prosthesis p1, Prosthesis p2) {
            int comparison;
            comparison = PROSTHESISTYPE_COMPARITOR_THEFT.compare(p1.getProsthesisType(), p2.getProsthesisType());

            if (comparison == 0)
                // falls back to hash codes, so the order is not deterministic
                comparison = Integer.compare(p2.hashCode(), p1.hashCode());

            return comparison;
        }
    }


}
