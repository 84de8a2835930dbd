package com.dranora.util.archivecheck;

import com.pellarix.archive.Restorable;
import com.pellarix.os.OS;
import com.dranora.archive.Archivable;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Walks a source tree for .java files, loads each named class and sorts its declared member
 * classes by whether they implement Archivable. The top-level class itself is not added.
 */
public class ArchiveChecker {
	private boolean mRecurse = true;
	private Vector mArcClasses = new Vector();
	private Vector mNonArcClasses = new Vector();

	public static void main(String[] args) {
		File startdir = null;
		ArchiveChecker archiveChecker = new ArchiveChecker();
		int archiveErrorCount = 0;



		if (args.length == 0) {
			startdir = new File(OS.getUserDir());
		} else if (args[0].equals("-?") || args[0].equals("-h")) {
			System.out.println("Usage: ArchiveChecker [-norecurse] [<directory to start iterative scan from>]");
		} else {

			if (args[0].startsWith("-")) {
				if (args[0].equals("-norecurse")) {
					archiveChecker.mRecurse = false;
				}
			}

			// The last argument is taken as the start directory, whatever flag comes before it; a
			// lone -norecurse scans from the user directory.
			startdir = new File(args.length == 1 && !archiveChecker.mRecurse ? OS.getUserDir() : args[args.length-1]);
		}

		if (startdir != null) {
			System.out.println("Scanning " + startdir);
			archiveErrorCount = archiveChecker.checkArchive(startdir);
		}

		// The error count becomes the exit status, and a negative count is reported as a missing
		// file.
		if (archiveErrorCount != 0) {
			if (archiveErrorCount < 0) System.out.println("Error - File not found?");
			System.exit(archiveErrorCount);
		} else {
			System.out.println(
					"No errors found");
		}
	}

	private int checkArchive(File file) {
		getClasses(file);
		// A missing start folder gives the negative count that main reports as a missing file.
		return file.exists() ? checkClasses() : -1;
	}

	private void getClasses(File theFile) {
		if (theFile.exists()) {
			if (theFile.isDirectory()) {
				File[] theFiles = getJavaFilesAndDirs(theFile);
				for (int i=0;i<theFiles.length;i++) {
					// Files are always visited; subdirectories only when recursing.
					if (!theFiles[i].isDirectory() || mRecurse) {
						getClasses(theFiles[i]);
					}
				}

			} else {
				String classPath = theFile.getAbsolutePath();
				getClasses(classPath);
			}
		} else {
			System.err.println("File " + theFile.getName() + " does not exist!");
		}
	}

	private void getClasses(String classPath) {
		// Only paths containing a com folder (platform separators) are used. Example:
		// C:\src\com\dranora\Foo.java becomes com.dranora.Foo.
		String comFolder = File.separator + "com" + File.separator;
		if (classPath.indexOf(comFolder) > 0) {
			classPath = classPath.substring(classPath.indexOf(comFolder) + 1,classPath.indexOf(".java"));
			classPath = classPath.replace(File.separatorChar, '.');
			try {
				// The class must be on the classpath. forName runs its static initializer, and
				// classes whose initializer fails (now or in an earlier load) are skipped without a message.
				Class theClass = Class.forName(classPath);
				addClasses(theClass);
			} catch (java.lang.LinkageError ex) {

			} catch (Exception ex) {
				System.err.println("Exception for class: "+classPath + ex);
			}
		}
	}

	private void addClasses(Class theClass) {
		Class[] theClasses = theClass.getDeclaredClasses();

		for (int i=0;i<theClasses.length;i++) {
			Class thisClass = theClasses[i];

			if (Archivable.class.isAssignableFrom(thisClass)) {
				mArcClasses.add(thisClass);
			}
			else {
				mNonArcClasses.add(thisClass);
			}
		}
	}

	private int checkClasses() {
		int errors = 0;
		
		errors += checkArcClasses();
		errors += checkNonArcClasses();
		
		return errors;
	}

	private int checkArcClasses() {
		int errors = 0;
		// ObjectRestoreStream.makeRestoreObject makes each archived object by loading its class by
		// name and calling its public no-argument constructor.
		for (int i=0;i<mArcClasses.size();i++) {
			errors += checkConstructor((Class) mArcClasses.get(i));
		}
		return errors;
	}

	private int checkNonArcClasses() {
		int errors = 0;
		// makeRestoreObject casts what it makes to Restorable, not Archivable, so a Restorable
		// that is not Archivable is made the same way.
		for (int i=0;i<mNonArcClasses.size();i++) {
			Class thisClass = (Class) mNonArcClasses.get(i);
			if (Restorable.class.isAssignableFrom(thisClass)) {
				errors += checkConstructor(thisClass);
			}
		}
		return errors;
	}

	/**
	 * 1 for a concrete member class that the restore can't construct: it must be public and static
	 * (an inner class has no no-argument constructor) with a public no-argument constructor.
	 */
	private int checkConstructor(Class theClass) {
		int modifiers = theClass.getModifiers();
		if (Modifier.isAbstract(modifiers) || theClass.isInterface()) {
			return 0;
		}
		try {
			theClass.getConstructor();
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
				return 0;
			}
		} catch (NoSuchMethodException ex) {
		}
		System.out.println("Can't be restored (needs a public static class with a public no-argument constructor): " + theClass.getName());
		return 1;
	}



	/**
	 * Gives an empty array for a missing path or a non-directory.
	 */
	private File[] getJavaFilesAndDirs(File workingDir) {
		File[] setOfFiles = null;

		if (
				(workingDir != null) &&
				(workingDir.exists()) &&
				(workingDir.isDirectory())) {
			setOfFiles = workingDir.listFiles(new JavaFileFilter());
		} else {
			setOfFiles = new File[0];
		}

		return setOfFiles;
	}

	/**
	 * A class for providing a filename filter to Java Files
	 */
	private static class JavaFileFilter implements FilenameFilter {
		/**
		 * The method that filters the files
		 *
		 * @param file the File to check against
		 * @param name the filename to check
		 * @return true if the file passes the filter
		 */
		public boolean accept(File file, String name) {
			boolean accept = false;
			if (name.endsWith(".java")) {
				accept = true;
			} else {
				File temp = new File(file, name);

				if (temp.isDirectory()) {
					accept = true;
				}
			}

			return accept;
		}
	}
}
