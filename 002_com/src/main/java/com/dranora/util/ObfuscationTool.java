package com.dranora.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the classes that must not be obfuscated: the imports used by the
 * manufacturer template sources and the classes referenced in Class.forName()
 * statements. Wildcard imports are expanded to the classes they cover.
 * 
 * The declared exclusions are read from DashoPro_Excludes.txt and written into DashoPro.dox.
 * If a required class hasn't been excluded, it is reported as an error and the tool fails.
 */
public class ObfuscationTool {

	/**
	 * File names of the config template and the exclude list, both resolved against the -o folder;
	 * the config is read and later rewritten at the same path.
	 */
	private final static String DASHOPRO_CONFIG = "DashoPro.dox";
	private final static String DASHOPRO_EXCLUDE = "DashoPro_Excludes.txt";
	/**
	 * Fixed template root whose manufacturer subfolders getTemplateImports scans, whatever roots
	 * are given on the command line.
	 */
	private final static File TEMPLATE_SRC_DIR = new File("C:\\MTL\\DEV\\TMPL\\src");

	/**
	 * Flag letters matched case-insensitively in main after a leading '-' (or '/' where '/' is not
	 * the path separator), so "-O" and "-o" both select the same folder.
	 */
	private final static String OBFUSCATION_STRING = "o";
	private final static String CLASSES_STRING = "c";
	private final static String SOURCE_STRING = "s";
	
	/**
	 * Only non-static imports of com.dranora classes are captured, up to the last ';' on the
	 * line.
	 */
	private final static Pattern IMPORT_PATTERN = Pattern.compile("import\\s*(com.orthoview.*);");
	/**
	 * Group 1 is the argument text between "Class.forName(" and the first following ')', without
	 * its surrounding whitespace; callers call find() once, so only the first call on a line is
	 * seen.
	 */
	private final static Pattern FORNAME_PATTERN = Pattern.compile("Class\\.forName\\(\\s*(.*?)\\s*\\)");
	private final static String MANUFACTURER_PACKAGE = "com.dranora.ortho.manufacturer";
	/**
	 * Static, so messages from every instance accumulate together; createFile treats any text in
	 * the error log as failure.
	 */
	private static StringBuilder mWarningsLog = new StringBuilder();
	private static StringBuilder mErrorLog = new StringBuilder();
	/**
	 * Classes whose own Class.forName calls are ignored: they are neither marked as required nor
	 * have their targets resolved. The constructor adds the fully qualified name of this class.
	 */
	private static Set<String> FORNAME_EXCLUDE_LIST = new TreeSet<String>();
	

	/**
	 * Config template lines in file order, duplicates kept, replayed by writeFile.
	 */
	private List<String> mDashoPro;
	/**
	 * Fully qualified names that the source scan requires to be excluded; each
	 * getSourceCodeImports call replaces the set.
	 */
	private Set<String> mFoundImports = new TreeSet<String>();
	/**
	 * Raw trimmed lines of the exclude list, some possibly ending in '*' patterns.
	 */
	private Set<String> mDeclaredExcludePaths;
	/**
	 * Class names expanded from mDeclaredExcludePaths; being sorted, they are written out in name
	 * order.
	 */
	private Set<String> mExcludeFiles;
	private File mObfuscationRoot = null;
	private File mClassesRoot = null;
	private File mSourceRoot = null;
	
	/**
	 * Only stores the roots, any of which may be null; createFile skips the source scan when
	 * sourceRoot is null and the config step when both other roots are null.
	 */
	public ObfuscationTool(final File obfuscationRoot, final File classesRoot, final File sourceRoot){
		FORNAME_EXCLUDE_LIST.add("com.dranora.util.ObfuscationTool");
		mDeclaredExcludePaths = new TreeSet<String>();
		mExcludeFiles = new TreeSet<String>();
		mObfuscationRoot = obfuscationRoot;
		mClassesRoot = classesRoot;
		mSourceRoot = sourceRoot;
	}
	
	
	/** You've got to pass in either the root source folder
	 * or the root obfuscation and the root classes folder
	 * 
	 *   or
	 *   
	 *   The root obfuscation*, the root classes folder AND the source root
	 *   (*-or some other folder containing DashoPro.dox)
	 */
	public static void main(String[] args){
		// Each flag sets a marker so the next non-flag argument is taken as that flag's folder;
		// the marker is cleared once the value is used.
		boolean obfuscationFolderToFollow = false;
		boolean classesFolderToFollow = false;
		boolean sourceFolderToFollow = false;

		File obfuscationRoot = null;
		File classesRoot = null;
		File sourceRoot = null;

		if (args.length == 0){
			// Default folders when no arguments are given
			args = new String[] {"-"+OBFUSCATION_STRING, "C:\\MTL\\DEV\\OV\\obfuscation", 
					"-"+CLASSES_STRING, "C:\\MTL\\DEV\\OV\\out\\classes", 
					"-"+SOURCE_STRING, "C:\\MTL\\DEV\\OV\\src"};
		}

		for (int i = 0; i < args.length; i++){
			// "/" starts a flag only where it isn't the separator that starts an absolute path
			if (args[i].startsWith("-") || (args[i].startsWith("/") && File.separatorChar != '/')){
				obfuscationFolderToFollow = false;
				classesFolderToFollow = false;
				// substring(1) drops the flag character; an unknown letter only clears the -o and
				// -c markers.
				String flagArg = args[i].substring(1);
				if (flagArg.equalsIgnoreCase(OBFUSCATION_STRING)){
					obfuscationFolderToFollow = true;
				} else if (flagArg.equalsIgnoreCase(CLASSES_STRING)){
					classesFolderToFollow = true;
				} else if (flagArg.equalsIgnoreCase(SOURCE_STRING)){
					sourceFolderToFollow = true;
				}
			} else {
				if (obfuscationFolderToFollow){
					obfuscationFolderToFollow = false;
					StringBuilder pathSB = new StringBuilder(args[i]);
					// A trailing separator is appended when missing.
					if (!args[i].endsWith(File.separator)){
						pathSB.append(File.separator);
					}
					obfuscationRoot = new File(pathSB.toString());
				} else if (classesFolderToFollow){
					classesFolderToFollow = false;
					StringBuilder pathSB = new StringBuilder(args[i]);
					if (!args[i].endsWith(File.separator)){
						pathSB.append(File.separator);
					}
					classesRoot = new File(pathSB.toString());
				} else if (sourceFolderToFollow){
					sourceFolderToFollow = false;
					StringBuilder pathSB = new StringBuilder(args[i]);
					if (!args[i].endsWith(File.separator)){
						pathSB.append(File.separator);
					}
					sourceRoot = new File(pathSB.toString());
				}
			}
		}
		
		ObfuscationTool obfuscation = new ObfuscationTool(obfuscationRoot, classesRoot, sourceRoot);
		
		// The exit code is the build's signal: -1 when createFile recorded any error, 0 otherwise.
		if (!obfuscation.createFile()){
			System.exit(-1);
		}
		System.exit(0);
	}

	
	public boolean createFile(){
		boolean ok = true;
		// The source scan must run first because setExcludeFiles checks coverage against
		// mFoundImports; without a source root that set stays empty and the check passes with
		// nothing to test.
		if (mSourceRoot != null){
			getSourceCodeImports();
		}
		if (mObfuscationRoot != null || mClassesRoot != null){
			// The config file is read as template lines here, in file order, and later rewritten at the same path.
			mDashoPro = readDeclaredImports(new File(mObfuscationRoot, DASHOPRO_CONFIG), new ArrayList<String>());
			mDeclaredExcludePaths = readDeclaredImports(new File(mObfuscationRoot, DASHOPRO_EXCLUDE), new TreeSet<String>());
			// The config is rewritten only when every required class is covered; otherwise the
			// existing file is left untouched and the missing names are in the error log.
			if (setExcludeFiles()){
				writeFile(new File(mObfuscationRoot, DASHOPRO_CONFIG));
			}
		}
		// Warnings are printed only together with errors; a run with warnings alone prints nothing
		// and succeeds.
		if (mErrorLog.length() > 0){
			ok = false;
			System.out.println("ObfuscationTool: FAILED");
			System.out.println("# Errors");
			System.out.println(mErrorLog.toString());
			System.out.println("# Warnings");
			System.out.println(mWarningsLog.toString());
		} 
		return ok;
	}

	
	/**
	 * Runs only the source scan and prints each required name followed by the count; returns false
	 * when no source root was given.
	 */
	public boolean outputSourceCodeImports(){
		boolean ok = false;
		if (mSourceRoot != null){
			ok = true;
			getSourceCodeImports();
			for (String importS : mFoundImports){
				System.out.println(importS);
			}
			System.out.println("there were "+mFoundImports.size()+" imports");
		}
		return ok;
	}
	
	private static void addError(final String error){
		mErrorLog.append(error);
		mErrorLog.append('\n');
	}
	
	private static void addWarning(final String error){
		mWarningsLog.append(error);
		mWarningsLog.append('\n');
	}
	
	/**
	 * Rebuilds mFoundImports from the template imports and the Class.forName-related classes, then
	 * replaces any "pkg.*" entries with the classes found directly in that package folder.
	 */
	private Set<String> getSourceCodeImports(){
		final boolean expandDirImports = true;
		mFoundImports = new TreeSet<String>();
		mFoundImports.addAll(getTemplateImports(TEMPLATE_SRC_DIR, mSourceRoot));
		mFoundImports.addAll(getClassesUnableToBeObfuscated(mSourceRoot, mSourceRoot));
		
		if (expandDirImports){
			expandDirImports(mFoundImports, mSourceRoot);
		}
		return mFoundImports;
	}
	
	
	/**
	 * Turns each exclude-list line into class names, then checks coverage by exact string equality
	 * on fully qualified names, logging one error per required name that is absent; returns false
	 * if any was absent.
	 */
	private boolean setExcludeFiles(){
		boolean ok = true;
		for (String fullPackagePath: mDeclaredExcludePaths){
			// A "pkg.*" entry expands to every .class file found under the package folder, each
			// named package + its subfolder path in dots + '.' + file name without its extension.
			if (fullPackagePath.endsWith(".*")){
				// Dropping ".*" turns "a.b.*" into package a.b and folder <classes>/a/b.
				String currentPackage = fullPackagePath.substring(0, fullPackagePath.length() - 2);
				String currentPath = currentPackage.replace('.', File.separatorChar);
				File currentFolder = new File(mClassesRoot, currentPath);
				Set<File> fileList = getFiles(currentFolder);
				for (File file : fileList) {
					// Only files inside the classes root are taken
					if (isContainedInClassRoot(file)){
						String fileName = file.getName();
						String className = fileName.substring(0, fileName.lastIndexOf('.'));
						// For package a.b and file <classes>/a/b/sub/X.class the parent suffix is
						// "/sub", giving a.b.sub.X; for a file directly in a/b the suffix is
						// empty, giving a.b.X.
						String excludeImportPath = currentPackage + file.getParent().substring(currentFolder.getPath().length()).replace(File.separatorChar, '.') + '.' + className;
						mExcludeFiles.add(excludeImportPath);
					}
				}
			} else if (fullPackagePath.endsWith("*")) {
				int lastStopPosition = fullPackagePath.lastIndexOf(".");
				String currentPackage = fullPackagePath.substring(0, lastStopPosition);
				String classNames = fullPackagePath.substring(lastStopPosition + 1, fullPackagePath.length() - 1);
				if (classNames.startsWith("*")){
					classNames = classNames.substring(1, (classNames.length()));
				}
				String currentPath = currentPackage.replace('.', File.separatorChar);
				File currentFolder = new File(mClassesRoot, currentPath);
				Set<File> fileList = getFiles(currentFolder, classNames);
				for (File file : fileList) {
					if (isContainedInClassRoot(file)){
						String fileName = file.getName();
						String className = fileName.substring(0, fileName.lastIndexOf('.'));
						String excludeImportPath = currentPackage + file.getParent().substring(currentFolder.getPath().length()).replace(File.separatorChar, '.') + '.' + className;
						mExcludeFiles.add(excludeImportPath);
					}
				}
			} else {
				// Plain lines are taken verbatim as class names, with no check that the class
				// exists.
				mExcludeFiles.add(fullPackagePath);
			}
		}

		for (String excludeClass : mFoundImports) {
			if (!mExcludeFiles.contains(excludeClass)){
				addError("Missing Exclude Class: "+excludeClass);
				ok = false;
			}
		}
		return ok;
	}

	
	/**
	 * Walks up the parent chain comparing each ancestor with mClassesRoot by File.equals, which
	 * compares pathnames without resolving them, so only files whose path was built from
	 * mClassesRoot match.
	 */
	private boolean isContainedInClassRoot(File file) {
		if (file == null){
			return false;
		}
		if (file.equals(mClassesRoot)){
			return true;
		}
		return isContainedInClassRoot(file.getParentFile());
	}

	
	/**
	 * Recurses through every folder under file and collects, for each .java file, the names found
	 * by the Class.forName scan below.
	 */
	private static Set<String> getClassesUnableToBeObfuscated(final File file,
			final File sourceRoot) {
		Set<String> imports = new TreeSet<String>();
		if (file.isDirectory()) {
			File[] subFiles = file.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				imports.addAll(getClassesUnableToBeObfuscated(subFiles[i], sourceRoot));
			}
		} else if (file.getName().toLowerCase().endsWith(".java")) {
			imports.addAll(extractClassesUnableToBeObfuscated(file, sourceRoot));
		}
		return imports;
	}
	
	
	/**
	 * Scans each direct subfolder of the manufacturer package under the template root,
	 * recursively, for the imports its sources use; loose files directly in the manufacturer
	 * folder are skipped, and a missing folder yields an empty set. Wildcard imports are resolved
	 * against javaSourceRoot.
	 */
	public static Set<String> getTemplateImports(final File templateSourceRoot, final File javaSourceRoot){
		char separator = System.getProperty("file.separator").charAt(0);
		final String manufacturerDirPath = MANUFACTURER_PACKAGE.replace('.', separator);
		final File baseManufacturerDir = new File(templateSourceRoot, manufacturerDirPath);
		Set<String> imports = new TreeSet<String>();
		final File[] manufacturerDirs = baseManufacturerDir.listFiles();
		
		if (manufacturerDirs != null){
			for (int i=0; i<manufacturerDirs.length; i++){
				if (manufacturerDirs[i].isDirectory()){
					Set<String> importsPerManufacturer = extractImports(manufacturerDirs[i], templateSourceRoot, javaSourceRoot, true);
					imports.addAll(importsPerManufacturer);
				}
			}
		}		
		return imports;
	}
	
	
	/**
	 * Subfolders are descended into only when includeSubDirsIfDir is true; files other than .java
	 * add nothing.
	 */
	private static Set<String> extractImports(final File file, final File templateSourceRoot, final File javaSourceRoot, final boolean includeSubDirsIfDir) {
		Set<String> imports = new TreeSet<String>();
		if (file.isDirectory()) {
			if (includeSubDirsIfDir){
				File[] subFiles = file.listFiles();
				for (int i = 0; i < subFiles.length; i++) {
					imports.addAll(extractImports(subFiles[i], templateSourceRoot, javaSourceRoot, true));
				}
			}
		} else if (file.getName().toLowerCase().endsWith(".java")) {
			imports.addAll(extractImportsFromSource(file, javaSourceRoot));
		}
		return imports;
	}
	
	
	/**
	 * Reads the source line by line. An explicit import is recorded at once, while a wildcard
	 * import adds every class of that source-root folder to a map from simple name to package. At
	 * the line declaring the public class named after the file, the map's keys are joined into one
	 * alternation pattern, and from the next line on each occurrence of a listed name adds
	 * package.Name, so a wildcard counts only for the classes the body mentions. A read failure is
	 * printed, and the names found so far are returned.
	 */
	private static Set<String> extractImportsFromSource(final File javaSourceFile, final File javaSourceRoot) {
		Set<String> imports = new TreeSet<String>();
		Set<String> multiFolderImports = new HashSet<String>();
		String className = javaSourceFile.getName();
		// Dropping the five-character ".java" suffix turns Foo.java into a pattern for "public
		// class Foo".
		Pattern classOpeningStatementPattern = Pattern.compile("public\\s*class\\s*"+className.substring(0, (className.length()-5)));
		BufferedReader in = null;
		try {
			Map<String, String> possibleClassesToImport = new TreeMap<String, String>();
			Pattern possibleClassesToImportPattern = null;
			in = new BufferedReader(new FileReader(javaSourceFile));
			String line = null;
			Matcher matcher = null;
			while ((line = in.readLine()) != null){
				// The pattern exists only after the class declaration line has been processed, so
				// the imports, the lines before it and the declaration line itself are never
				// scanned for names.
				if (possibleClassesToImportPattern != null){
					matcher = possibleClassesToImportPattern.matcher(line);		
					while (matcher.find()){
						String usedClassName = matcher.group(1);
						// The pattern is built only from the map's keys, so the lookup finds a
						// package here.
						String usedPackageName = possibleClassesToImport.get(usedClassName);
						imports.add(usedPackageName+'.'+usedClassName);
					}
				}
				
				matcher = IMPORT_PATTERN.matcher(line);		
				if (matcher.find()){
					String importResource = matcher.group(1);
					if (importResource.indexOf('*') >= 0){
						multiFolderImports.add(importResource);
						// If two wildcard packages hold the same simple name, the package of the
						// later import wins.
						Map<String, String> classToItsPathMap = getClassToItsPackageMap(importResource, javaSourceRoot);
						possibleClassesToImport.putAll(classToItsPathMap);
					} else {
						imports.add(importResource);
					}
				} else {
					matcher = classOpeningStatementPattern.matcher(line);		
					if (matcher.find()){
						StringBuilder patternToMatchClassesUsed = new StringBuilder();
						// With no wildcard imports the pattern stays null and only explicit
						// imports are returned.
						if (possibleClassesToImport.size()>0){
							Iterator<String> i = possibleClassesToImport.keySet().iterator();
							while (i.hasNext()){
								patternToMatchClassesUsed.append(i.next());
								if (i.hasNext()){
									patternToMatchClassesUsed.append('|');
								}
							}
							// Matches a class name at line start or after whitespace, '.' or '('
							possibleClassesToImportPattern = Pattern.compile("(?:\\s|^|\\.|\\()"+"("+patternToMatchClassesUsed+")"+"(?:\\s|\\.|\\(|\\)|$)");
						}
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception exception) {
				}
			}
		}
		
		if (multiFolderImports.size()>0){
			// This class imports a directory of class(es), perhaps not all of which are used.
			// A warning is given...
			int initialWaste = javaSourceRoot.getAbsolutePath().length() + 1;
			String classpath = javaSourceFile.getAbsolutePath();
			char separator = System.getProperty("file.separator").charAt(0);
			classpath = classpath.substring(initialWaste, classpath.length()-5).replace(separator, '.');
			
			addWarning("Template Class has Dir import that it doesn't use: "+classpath+": "+multiFolderImports);
		}
		return imports;
	}

	
	/**
	 * On each line holding Class.forName, marks the calling class (its path under sourceRoot in
	 * dotted form) as required and tries to resolve the target. A lone string literal is taken as
	 * is; a '+' concatenation with at least one literal becomes a regex in which literals match
	 * themselves and other pieces match anything, tested against every file under sourceRoot. An
	 * unresolved target only adds a warning, and the caller stays required.
	 */
	private static Set<String> extractClassesUnableToBeObfuscated(final File javaSourceFile, final File sourceRoot) {
		Set<String> imports = new TreeSet<String>();
		
		char separator = System.getProperty("file.separator").charAt(0);
		String sourcePathPattern = sourceRoot.getAbsolutePath()+separator; // The Last Slash is required in the string to be matched
		// Convert '\' to '.', otherwise file separator would need to be escaped with '\\'
		sourcePathPattern = sourcePathPattern.replace(separator,  '.');
		// The length is taken before the dots are escaped, since escaping adds a backslash per
		// dot; it is reused to cut the root prefix off the file's absolute path.
		int lengthOfSrcRoot = sourcePathPattern.length();
		// Each '.' becomes "\." so the root path matches literally inside the file-name pattern.
		sourcePathPattern = sourcePathPattern.replaceAll("\\.", "\\\\.");
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(javaSourceFile));
			String line = null;
			Matcher matcher = null;
			while ((line = in.readLine()) != null){
				matcher = FORNAME_PATTERN.matcher(line);		
				if (matcher.find()){
					String forNameString = matcher.group(1);
					int nameLength = forNameString.length();
					String thisJavaclassPath = javaSourceFile.getAbsolutePath().substring(lengthOfSrcRoot);
					thisJavaclassPath = thisJavaclassPath.substring(0, thisJavaclassPath.length() - 5).replace(
							separator, '.');
					
					if (!FORNAME_EXCLUDE_LIST.contains(thisJavaclassPath)){
						imports.add(thisJavaclassPath);
						
						// A lone literal has its only other quote as the last character; "a.B" +
						// name fails this test because its second quote comes earlier.
						if (forNameString.charAt(0) == '"' && forNameString.indexOf('"',1) == (nameLength-1)) {
							// The class reference is a plain string literal
							addWarning("ForName Class: "+thisJavaclassPath+", class ref: "+forNameString.substring(1, (nameLength-1)));
							imports.add(forNameString.substring(1, (nameLength-1)));
						} else {
							String[] bits = forNameString.split("\\+");
							int numQuotedStrings = 0;
							boolean giveWarning = true;
							if (bits.length > 1){
								StringBuilder patternSB = new StringBuilder();
								for (int i=0; i<bits.length; i++){
									String chunk = bits[i].trim();
									int chunkLength = chunk.length();
									if (chunk.charAt(0) == '"' && chunk.indexOf('"',1) == (chunkLength-1)) {
										// This bit is a constant.
										chunk = chunk.substring(1, (chunkLength - 1));
										// Escape dots so they match literally
										chunk = chunk.replaceAll("\\.", "\\\\.");
										patternSB.append(chunk);
										numQuotedStrings++;
									} else {
										// This bit is a variable
										patternSB.append(".*");
									}
								}
								// Without any literal the pattern would match every file, so
								// nothing is searched and a warning is logged.
								if (numQuotedStrings > 0){
									
									// For "a.b.Maker" + kind with root /src, the file
									// /src/a/b/MakerX.java, seen as .src.a.b.MakerX.java, matches
									// and yields a.b.MakerX.
									final Pattern fileNameMatch = Pattern.compile(sourcePathPattern+"("+patternSB+")\\.java");
									
									Set<String> matchingFiles = getFilesMatching(sourceRoot, fileNameMatch);
									if (matchingFiles.size() > 0){
										giveWarning = false;
										imports.addAll(matchingFiles);
									}
								}
							}
							if (giveWarning){
								addWarning("ForName Class Problem: "+thisJavaclassPath+", problem string: "+forNameString);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception exception) {
				}
			}
		}
		return imports;
	}

	
	/**
	 * Recursively tests each file's absolute path, with separators turned into dots, using find(),
	 * and collects group 1 of each match as the dotted class name.
	 */
	private static Set<String> getFilesMatching(final File file, final Pattern fileNamePattern) {
		Set<String> matchingFiles = new TreeSet<String>();
		char separator = System.getProperty("file.separator").charAt(0);
		if (file.isDirectory()) {
			File[] subFiles = file.listFiles();
			for (int i = 0; i < subFiles.length; i++) {
				matchingFiles.addAll(getFilesMatching(subFiles[i], fileNamePattern));
			}
		} else { 
			String classPath = file.getAbsolutePath().replace(separator, '.');
			Matcher matcher = fileNamePattern.matcher(classPath);
			if (matcher.find()){
				matchingFiles.add(matcher.group(1));
			}
		}
		return matchingFiles;
	}
	
	
	/**
	 * Replaces each "pkg.*" entry with the .java classes directly in that package folder under the
	 * source root, subfolders excluded. New names go to a separate set and are added after the
	 * loop, and the wildcard is removed through the iterator, because changing the set while
	 * iterating over it would throw ConcurrentModificationException.
	 */
	private static void expandDirImports(final Set<String> imports, final File javaSourceRoot) {
		char separator = System.getProperty("file.separator").charAt(0);
		Iterator<String> i = imports.iterator();
		Set<String> extraImports = new TreeSet<String>();
		int lengthOfSrcRoot = javaSourceRoot.getAbsolutePath().length() + 1;
		while (i.hasNext()){
			String importStatement = i.next();
			if (importStatement.endsWith(".*")){
				String importDir = importStatement.substring(0, (importStatement.length()-2));
				importDir = importDir.replace('.', separator);
				File dirImported = new File(javaSourceRoot, importDir);
				File[] filesInDir = dirImported.listFiles();
				int numFiles = 0;
				for (int j=0; j<filesInDir.length; j++){
					if (filesInDir[j].isFile() && filesInDir[j].getName().toLowerCase().endsWith(".java")){
						String javaclassPath = filesInDir[j].getAbsolutePath().substring(lengthOfSrcRoot);
						javaclassPath = javaclassPath.substring(0, javaclassPath.length() - 5).replace(
								separator, '.');
						extraImports.add(javaclassPath);
						numFiles++;
					}
				}
				i.remove();
			}
		}
		imports.addAll(extraImports);
	}
	
	
	/**
	 * Maps simple name to package for each .java file directly in the folder of a "pkg.*" import,
	 * so a/b/C.java under the source root gives C -> a.b; other forms return an empty map. If the
	 * folder doesn't exist, listFiles returns null and the loop throws, and the caller's catch
	 * prints the exception.
	 */
	private static Map<String, String> getClassToItsPackageMap(final String multipleImportStatement, final File javaSourceRoot) {
		char separator = System.getProperty("file.separator").charAt(0);
		Map<String, String> classToItsPackageMap = new HashMap<String, String>();
		int lengthOfSrcRoot = javaSourceRoot.getAbsolutePath().length() + 1;
		if (multipleImportStatement.endsWith(".*")){
			String importDir = multipleImportStatement.substring(0, (multipleImportStatement.length()-2));
			importDir = importDir.replace('.', separator);
			File dirImported = new File(javaSourceRoot, importDir);
			File[] filesInDir = dirImported.listFiles();
			int numFiles = 0;
			for (int j=0; j<filesInDir.length; j++){
				if (filesInDir[j].isFile() && filesInDir[j].getName().toLowerCase().endsWith(".java")){
					String javaclassPath = filesInDir[j].getAbsolutePath().substring(lengthOfSrcRoot);
					javaclassPath = javaclassPath.substring(0, javaclassPath.length() - 5).replace(
							separator, '.');
					
					// A file directly in the source root has no dot, so its package is the empty
					// string.
					int lastDot = javaclassPath.lastIndexOf('.');
					String className = javaclassPath;
					String packageName = "";
					if (lastDot >= 0){
						className = javaclassPath.substring(lastDot + 1);
						packageName = javaclassPath.substring(0, lastDot);
					}
					classToItsPackageMap.put(className, packageName);
					
					numFiles++;
				}
			}
		}
		return classToItsPackageMap;
	}


	/**
	 * Adds the usable lines of a text file to the given collection and returns that same
	 * collection, so the caller picks the behaviour: a list keeps order and repeats, a set sorts
	 * and drops them. A missing file leaves the collection unchanged; a read error is logged as an
	 * error, which makes createFile fail.
	 */
	private <T extends Collection<String>> T readDeclaredImports(final File redirector, final T excludes){
		if (redirector.exists()){
			BufferedReader reader = null;
			FileReader fr = null;
			try {
				String line = "";
				fr = new FileReader(redirector);
				reader = new BufferedReader(fr);
				try {
					while ((line = reader.readLine())!=null){		
						// Lines starting with '#' or with two backslashes are skipped. The other
						// lines are trimmed and added to the given collection (a set drops repeats).
						if (! (line.startsWith("#") || line.startsWith("\\\\"))){
							excludes.add(line.trim());
						} 
					}
				} finally {
					if (reader != null){
						try {
							reader.close();
						} catch (IOException e2) {
						}
					}
					if (fr != null){
						try {
							fr.close();
						} catch (IOException e2) {
						}
					}
				}
			} catch (IOException e1) {
				addError("ObfuscationTool.readFile() Reading "+redirector.getAbsolutePath()+ " didn't work: "+e1);
			}
		}
		return excludes;
	}

	
	/**
	 * Recreates the config: each template line is copied, and right after any line containing
	 * "<entrypoints>" two blocks are inserted that list every expanded exclude, first as
	 * unconditional entries and then as classes entries. Without such a line no excludes are
	 * written. The file is deleted first, so opening it in append mode starts from an empty file.
	 */
	private boolean writeFile(final File file){
		boolean writtenOK = false;
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		PrintStream pWriter = null;
		try {
			fos = new FileOutputStream(file, true);
			pWriter = new PrintStream(fos, true);
			for (String line : mDashoPro){
				pWriter.println(line);
				if (line.indexOf("<entrypoints>") != -1){
					for (String excludeLine : mExcludeFiles) {
						pWriter.println("        <unconditional name=\""+excludeLine+"\"/>");
					}
					for (String excludeLine : mExcludeFiles) {
						pWriter.println("        <classes name=\""+excludeLine+"\"/>");
					}
				}
			}
			// PrintStream does not throw IOException, so the catch below sees only a failure to
			// open the file; createFile ignores this return value and relies on the error log.
			writtenOK = true;
		} catch (IOException ex){
			addError("ObfuscationTool.writeFile() Writing "+file.getAbsolutePath() + " didn't work: "+ex);
		} finally {
			if (pWriter != null){
				try {
					pWriter.close();
				} catch (Exception e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			
		}
		return writtenOK;
	}
	
	
	/**
	 * Every .class file at any depth under folder, except those whose name contains "Test".
	 */
	private Set<File> getFiles(final File folder){
		return getFiles(folder, null, -1, -1);
	}

	
	private Set<File> getFiles(final File folder, final String contains){
		return getFiles(folder, contains, -1, -1);
	}
	
	/**
	 * With both levels at -1 the test -1 >= -1 always holds, so every subfolder is entered. With
	 * subFolderLevel 1 and currentLevel 0, this call raises currentLevel to 1 and enters
	 * subfolders, whose calls reach 2 and stop, so one level of subfolders is read; folders past
	 * the limit fall to the file checks. A missing folder gives an empty set.
	 */
	private Set<File> getFiles(final File currentFolder, final String contains, final int subFolderLevel, int currentLevel) {
		Set<File> files = new TreeSet<File>();
		if (currentLevel != -1){
			currentLevel++;
		}
		if (currentFolder != null && currentFolder.exists()) {
			File[] fileList = currentFolder.listFiles();
			for (int i=0; i<fileList.length; i++) {
				// if subFolderLevel >= currentLevel, pull files from subfolders
				if (subFolderLevel >= currentLevel && fileList[i].isDirectory()){
					Set<File> subFiles = getFiles(fileList[i], contains, subFolderLevel, currentLevel);
					files.addAll(subFiles);
				} else {
					// A file is kept when its name lacks "Test", its name contains the filter if
					// one is given, and its path contains ".class".
					boolean isTestClass = (fileList[i].getName().indexOf("Test") != -1);
					boolean containsString = (contains == null || fileList[i].getName().indexOf(contains) != -1);
					int extPos = fileList[i].getPath().indexOf(".class");
					if (containsString && !isTestClass && extPos != -1) {
						files.add(fileList[i]);
					}
				}
			}
		}
		return files;
	}
}
