package com.dranora.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds every ".class" entry of a jar in memory and defines classes from those bytes before asking
 * the system loader.
 */
public class JarClassLoader extends ClassLoader {

  

  /**
   * Keys are entry names with '/' turned into '.' and the suffix kept, so "a/b/C.class" becomes
   * "a.b.C.class"; values are the raw class bytes.
   */
  private TreeMap mClasses = null;

 

    public JarClassLoader(JarFile classesJar) throws IOException {
       
        mClasses = new TreeMap();
        readClasses(classesJar);
    }

    public void readClasses(JarFile classesFile) throws IOException {
        // Read classes from the jar file
        Enumeration classes = classesFile.entries();
        while (classes.hasMoreElements() == true) {
            JarEntry entry = (JarEntry) classes.nextElement();
            if (entry != null) {
                String name = entry.getName().replace('/', '.');
                String tail = null;
                String lookFor = ".class";
                // Names shorter than ".class" leave tail null, which equalsIgnoreCase rejects, so
                // such entries and directories are skipped.
                if (name.length() >= lookFor.length()) {
                    tail = name.substring(name.length() - lookFor.length());

                }
                if (lookFor.equalsIgnoreCase(tail)) {

                   
                    byte[] classBytes = null;
                    BufferedInputStream in = null;
                    try {
                        in = new BufferedInputStream(classesFile.
                                getInputStream(entry));
                        classBytes = readClassData(in);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ioEx) {
                            }
                        }
                    }
                    // A null result, when nothing was reported available, stores no entry for that
                    // name.
                    if (classBytes != null) {
                        mClasses.put(name, classBytes);
                    }
                }
            }
        }
    }

    private byte[] readClassData(BufferedInputStream in) throws IOException {
        byte[] classBytes = null;

        try {
            // Reads as many bytes as available() reports; a count of zero yields null.
            int bytesAvailable = in.available();
            if (bytesAvailable > 0) {
                classBytes = new byte[bytesAvailable];
                in.read(classBytes, 0, bytesAvailable);
            }
        } finally {
            in.close();
        }
        return classBytes;
    }

    protected Class loadClass(String name, boolean resolve) throws
            ClassNotFoundException {
        // Look up the class with this name to make sure we don't already have it
        Class classToLoad = findLoadedClass(name);
        if (classToLoad == null) {
            // The jar is tried before the system loader, so a jar class shadows a system class of
            // the same name. Any failure in either lookup, including a name found nowhere, is
            // thrown as ClassNotFoundException with its cause.
            try {
                // Find the class in the jar
                if ((classToLoad = findClass(name)) != null) {
                    System.out.println("Found JAR Class: " + name);
                }
                // If not in the jar, just attempt to load through the system class loader
                if (classToLoad == null) {
                    if ((classToLoad = findSystemClass(name)) != null) {
                        System.out.println("Found System Class: " + name);
                    }
                }
            } catch (Throwable throwable) {
                throw new ClassNotFoundException(name, throwable);
            }
        } else {
            System.out.println("Already Loaded");
        }
        // Resolve the class if it was successfully loaded and resolve argument is true
        if (classToLoad != null && resolve == true) {
            resolveClass(classToLoad);
        }
        return classToLoad;
    }

    public Class findClass(String searchName) {
        System.out.println("JarClassLoader.findClass(), find " + searchName);
       

        Class theClass = null;
        Set keys = mClasses.keySet();
        Iterator i = keys.iterator();

        while (i.hasNext() == true) {
            // Loop through the class names in the jar
            String keyName = (String) i.next();
            // The search name must match the key with or without its ".class" suffix, which is
            // stripped for defineClass.
            if (keyName.equals(searchName) == true
                    || keyName.equals(searchName + ".class") == true) {
                // searchName found in the jar, get the byte array and create the java.lang.Class object
                byte[] classBytes = (byte[]) mClasses.get(keyName);
                System.out.println("JarClassLoader.findClass(), found " +
                                   searchName + ", length = " +
                                   classBytes.length);

                // Modify the name of the keyName to strip the .class suffix
                String className = keyName.substring(0,
                        keyName.lastIndexOf(".class"));
                System.out.println("JarClassLoader.findClass(), Creating class " +
                        className);
                theClass = defineClass(className, classBytes, 0,
                                       classBytes.length);
                break;
            }
        } // end while classes...

        return theClass;
    }

   

    /**
     * Defines every stored entry in key order. Defining a name this loader has already defined
     * throws LinkageError, so this is for a single call before any findClass.
     */
    public void loadAllClasses() {
        Class theClass = null;
        Set keys = mClasses.keySet();
        Iterator i = keys.iterator();

        while (i.hasNext() == true) {
            // Loop through the class names in the jar
            String keyName = (String) i.next();

            // get the byte array and create the java.lang.Class object
            byte[] classBytes = (byte[]) mClasses.get(keyName);

            // Modify the name of keyName to strip the .class suffix
            String className = keyName.substring(0, keyName.lastIndexOf(".class"));
            System.out.println("JarClassLoader.loadAllClasses(), loading " +
                    className);
            theClass = defineClass(className, classBytes, 0, classBytes.length);
        }
    }
}
