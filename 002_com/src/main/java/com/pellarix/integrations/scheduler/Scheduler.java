// Stand-in for the maker's scheduler client library (its server can't be had): a scheduler kept in a
// folder. users.properties holds user=password, surgeons.properties id=name; each surgeon folder
// holds cases.properties (case id=surgery date in ms) and a folder per case with the case's files
// (files/) and the uploaded plans (plans/<exam id>/).
package com.pellarix.integrations.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Every query and case method goes through checkLogin, which needs both a folder and a logged-in
 * user; doLogin, caseFolder and uploadPlannerFiles skip the login check.
 */
public class Scheduler
{
    /**
     * When this is null, every method that calls folder() throws SchedulerException before
     * touching the file system.
     */
    private final File mFolder;
    /**
     * Set only by a successful doLogin and cleared by doLogoff; checkLogin treats null as logged
     * off.
     */
    private String mUser;

    /** @param folder the scheduler's folder; null for no scheduler */
    Scheduler(File folder)
    {
        mFolder = folder;
    }

    public void doLogin(String user, String password) throws SchedulerException
    {
        // A missing users.properties reads as empty, so every login then fails.
        Properties users = read(new File(folder(), "users.properties"));
        // An unknown user gives a null from getProperty, which never equals the given password; a
        // failed login throws before mUser is touched, so any earlier user stays logged in.
        if (user == null || password == null || !password.equals(users.getProperty(user)))
        {
            throw new SchedulerException("Login failed for " + user);
        }
        mUser = user;
    }

    public void doLogoff()
    {
        mUser = null;
    }

    /** The surgeons by name. */
    public Map<String, SchedulerSurgeon> listSurgeons() throws SchedulerException
    {
        checkLogin();
        // Keyed by name, so surgeons come back sorted by name; if two IDs share a name, only one
        // of them is kept.
        Map<String, SchedulerSurgeon> surgeons = new TreeMap<String, SchedulerSurgeon>();
        Properties p = read(new File(folder(), "surgeons.properties"));
        for (String id : p.stringPropertyNames())
        {
            surgeons.put(p.getProperty(id), new SchedulerSurgeon(id, p.getProperty(id)));
        }
        return surgeons;
    }

    public SchedulerSurgeon getNamedSurgeon(String name) throws SchedulerException
    {
        // This reloads the whole surgeons file through listSurgeons on each call, so it also needs
        // a login.
        SchedulerSurgeon surgeon = listSurgeons().get(name);
        if (surgeon == null)
        {
            throw new SchedulerException("No surgeon named " + name);
        }
        return surgeon;
    }

    public SchedulerSurgeon getSurgeonFromID(String id) throws SchedulerException
    {
        checkLogin();
        Properties p = read(new File(folder(), "surgeons.properties"));
        // A null ID skips the lookup, because Properties.getProperty would throw on a null key.
        String name = id == null ? null : p.getProperty(id);
        if (name != null)
        {
            return new SchedulerSurgeon(id, name);
        }
        throw new SchedulerException("No surgeon with ID " + id);
    }

    /** The cases of a surgeon by case number. */
    public Map<Long, SchedulerCase> listCases(SchedulerSurgeon surgeon) throws SchedulerException
    {
        checkLogin();
        // Long keys sort cases numerically, so case 2 comes before case 10, unlike a sort of the
        // file's string keys.
        Map<Long, SchedulerCase> cases = new TreeMap<Long, SchedulerCase>();
        Properties p = read(new File(new File(folder(), surgeon.getID()), "cases.properties"));
        for (String id : p.stringPropertyNames())
        {
            try
            {
                // Both key and value must parse as longs; "3= 42 " gives case 3 with time 42 after
                // the trim, while a non-number on either side aborts the whole listing.
                cases.put(Long.valueOf(id), new SchedulerCase(surgeon, id, Long.valueOf(p.getProperty(id).trim())));
            }
            catch (NumberFormatException ex)
            {
                throw new SchedulerException("Bad case entry " + id + " of surgeon " + surgeon.getID(), ex);
            }
        }
        return cases;
    }

    public SchedulerPlanningEntry createPlanningEntry(String examID, String examName, SchedulerSurgeon surgeon)
        throws SchedulerException
    {
        checkLogin();
        return new SchedulerPlanningEntry(this, examID, examName, surgeon);
    }

    /** Copies the planner files of the series folder to the saved plan (images only when asked). */
    public void uploadPlannerFiles(SchedulerPlanningEntry entry, File seriesFolder, boolean uploadImages)
        throws SchedulerException
    {
        // A null folder from the entry is reported as a plan that was never saved.
        if (entry.getFolder() == null)
        {
            throw new SchedulerException("The plan is not saved");
        }
        // listFiles returns null when the path is not a readable folder; an empty folder simply
        // copies nothing.
        File[] files = seriesFolder.listFiles();
        if (files == null)
        {
            throw new SchedulerException("No planner files in " + seriesFolder);
        }
        for (File f : files)
        {
            // Lower-casing makes the extension test ignore case, so "SCAN.DCM" counts as an image.
            String n = f.getName().toLowerCase();
            boolean image = n.endsWith(".dcm") || n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
                || n.endsWith(".bmp");
            // Subfolders are never copied; images are copied only when uploadImages is true, and
            // all other files are always copied.
            if (f.isFile() && (uploadImages || !image))
            {
                copy(f, new File(entry.getFolder(), f.getName()));
            }
        }
    }

    /**
     * Copies the files of a case (or of a plan, when only its planning ID is given) into a folder
     * named after it under the X-ray folder, and lists the copies.
     */
    public List<File> getSchedulerCaseFiles(File xRayFolder, String surgeonID, String caseID, String planningID)
        throws SchedulerException
    {
        checkLogin();
        // A null surgeon ID becomes an empty child name instead of failing here.
        File surgeonFolder = new File(folder(), surgeonID == null ? "" : surgeonID);
        File source = null;
        // A case ID takes precedence over a planning ID; the case folders are searched only when
        // no case ID is given.
        if (caseID != null)
        {
            source = new File(new File(surgeonFolder, caseID), "files");
        }
        else if (planningID != null)
        {
            File[] caseFolders = surgeonFolder.listFiles();
            // The loop stops at the first case folder whose plans/<planningID> is a directory; if
            // several match, the listFiles order decides which one wins.
            for (int i = 0; caseFolders != null && i < caseFolders.length && source == null; i++)
            {
                File plan = new File(caseFolders[i], "plans" + File.separator + planningID);
                if (plan.isDirectory())
                {
                    source = plan;
                }
            }
        }
        // Having neither ID, or finding no matching plan, leaves source null and ends in the
        // exception below.
        File[] files = source == null ? null : source.listFiles();
        if (files == null)
        {
            throw new SchedulerException("No files for case " + caseID + " / plan " + planningID);
        }
        // The target folder is named by the case ID, otherwise by the planning ID, so case "7" is
        // copied to xRayFolder/7.
        File target = new File(xRayFolder, caseID != null ? caseID : planningID);
        target.mkdirs();
        List<File> copies = new ArrayList<File>();
        for (File f : files)
        {
            if (f.isFile())
            {
                File copy = new File(target, f.getName());
                copy(f, copy);
                copies.add(copy);
            }
        }
        return copies;
    }

    /** A new case for the surgeon, numbered after the highest one, dated now. */
    SchedulerCase createCase(SchedulerSurgeon surgeon) throws SchedulerException
    {
        // Starting at 1 makes a surgeon's first case number 1; with cases 2 and 5 the loop gives
        // 6.
        long next = 1;
        for (Long id : listCases(surgeon).keySet())
        {
            next = Math.max(next, id + 1);
        }
        File casesFile = new File(new File(folder(), surgeon.getID()), "cases.properties");
        // The whole file is read and stored again with the new entry added, so every earlier case
        // is kept.
        Properties p = read(casesFile);
        long now = System.currentTimeMillis();
        p.setProperty(Long.toString(next), Long.toString(now));
        // The surgeon folder may not exist yet for a surgeon who has no cases.
        casesFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(casesFile))
        {
            p.store(out, "Cases of " + surgeon.getName());
        }
        catch (IOException ex)
        {
            throw new SchedulerException("Cannot add a case for " + surgeon.getName(), ex);
        }
        return new SchedulerCase(surgeon, Long.toString(next), now);
    }

    File caseFolder(SchedulerCase sCase) throws SchedulerException
    {
        // This follows the same layout listCases reads: scheduler folder, then surgeon ID, then
        // case ID.
        return new File(new File(folder(), sCase.getSurgeon().getID()), sCase.getID());
    }

    private File folder() throws SchedulerException
    {
        if (mFolder == null)
        {
            throw new SchedulerException("No scheduler folder set (system property " + SchedulerFactory.FOLDER_PROPERTY + ")");
        }
        return mFolder;
    }

    private void checkLogin() throws SchedulerException
    {
        // The folder is checked first, so a missing folder is reported before a missing login.
        folder();
        if (mUser == null)
        {
            throw new SchedulerException("Not logged in");
        }
    }

    private static Properties read(File file) throws SchedulerException
    {
        Properties p = new Properties();
        // A missing file gives empty properties rather than an error, so every list from a new
        // folder is empty.
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                p.load(in);
            }
            catch (IOException ex)
            {
                throw new SchedulerException("Cannot read " + file, ex);
            }
        }
        return p;
    }

    private static void copy(File from, File to) throws SchedulerException
    {
        try
        {
            // Creating the parent here means a target folder that cannot be made is reported as a
            // copy failure.
            to.getParentFile().mkdirs();
            // REPLACE_EXISTING lets repeated uploads or fetches overwrite earlier copies instead
            // of failing.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex)
        {
            throw new SchedulerException("Cannot copy " + from, ex);
        }
    }
}
