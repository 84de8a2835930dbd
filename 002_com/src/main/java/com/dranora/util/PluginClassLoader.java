package com.dranora.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Defines classes from byte arrays registered by name. Names it does not hold go to the loader of
 * this class, not to the parent. Registered bytes therefore win over a class of the same name on
 * the application class path.
 */
public class PluginClassLoader extends ClassLoader {
    /**
     * Keys are binary class names such as "a.b.C". Every access locks on this map.
     */
    private final Map<String, byte[]> mClassesNameToClassBytesMap = new TreeMap<>();

    /**
     * Loads a class whose name is given as a parameter from the resources of
     * the plugin. If the class is not dynamic, it is delegated to the
     * application classloader
     *
     * @param className          The name of the class to load
     * @param resolveYN Specifies if the class must also be resolved
     * @return The instance of the loaded class
     * @throws ClassNotFoundException
     */
    @Override
    protected Class loadClass(String className, boolean resolveYN) throws ClassNotFoundException {
        Class theClass;

        // Reuse a class this loader already defined, because defining the same name a second time
        // throws LinkageError.
        synchronized (getClassLoadingLock(className)) {
            theClass = findLoadedClass(className);
            if (theClass == null) {
                // New Class --> read resources of the plugin & load class
                theClass = findClass(className);
            }
        }

        // findClass either returns a class or throws, so this only decides whether to link now.
        // Otherwise linking happens later, when the JVM needs it.
        if ((theClass != null) && resolveYN) {
            resolveClass(theClass);
        }
        return theClass;
    }

    /**
     * Finds a class whose name is given as a parameter from the resources of
     * the plugin.
     *
     * If the class is not dynamic, it is delegated to the application classloader
     * @param className The name of the class to load
     * @return The instance of the loaded class
     * @throws ClassNotFoundException
     */
    @Override
    public Class findClass(String className) throws ClassNotFoundException {
        Class theClass = null;
        theClass = searchClassSet(mClassesNameToClassBytesMap, className);
        if (theClass == null) {
            // Class is not a dynamic class: load it from the application classloader
            theClass = getClass().getClassLoader().loadClass(className);
        }
        if (theClass == null) {
            throw new ClassNotFoundException("Class " + className + " not found");
        }
        return (theClass);
    }

    /**
     * Returns a Map of the plugin classes
     *
     * @return The plugin classes
     */
    public Map<String, byte[]> getPluginClasses() {
        // Returns a snapshot, so later additions do not show up in it. The byte arrays themselves
        // are shared with the loader.
        Map<String, byte[]> pluginClassesCopy = new TreeMap<>();
        synchronized(mClassesNameToClassBytesMap) {
            pluginClassesCopy.putAll(mClassesNameToClassBytesMap);
        }
        return (pluginClassesCopy);
    }

    /**
     * Returns a Map of all classes of the given package that are delivered as
     * part of the plugin
     *
     * @param packagePath The package to look for
     * @return all classes in the specified package
     */
    public Map<String, byte[]> getPluginClasses(String packagePath) {
        // Only an exact package match counts. For "a.b", the name "a.b.C" matches, but "a.b.c.D"
        // does not.
        Map<String, byte[]> classesMatchingPackage = new TreeMap<>();

        synchronized(mClassesNameToClassBytesMap) {
            for (Map.Entry<String, byte[]> entry : mClassesNameToClassBytesMap.entrySet()) {
                String classPath = entry.getKey();
                int lastDot = classPath.lastIndexOf('.');
                // A dot at index 0 or no dot at all means no package, so such names never match.
                if (lastDot > 0) {
                    String classPackage = classPath.substring(0, lastDot);
                    if (classPackage.equals(packagePath)) {
                        classesMatchingPackage.put(classPath, entry.getValue());
                    }
                }
            }
        }
        return (classesMatchingPackage);
    }

    /**
     * Adds the given map of class-names to byte arrays to the current map of
     * plugin classes
     *
     * @param theNewClasses The classes to add
     */
    public void addPluginClasses(Map<String, byte[]> theNewClasses) {
        synchronized(mClassesNameToClassBytesMap) {
            // A name already present is replaced. A class already defined from the old bytes stays
            // as it was.
            mClassesNameToClassBytesMap.putAll(theNewClasses);
        }
    }

    // Defines the dynamic class for the given name, if there is data
    // associated with this name in the given set.
    // If there is no such data, returns null.
    private Class searchClassSet(Map<String, byte[]> theClasses, String className) {
        byte[] classBytes;
        synchronized(theClasses) {
            classBytes = theClasses.get(className);
        }
        Class theClass;
        if (classBytes != null) {
            // Names without a dot are in the default package and get no package definition.
            int lastDot = className.lastIndexOf('.');
            if (lastDot > -1) {
                String packageName = className.substring(0, lastDot);
                // If loaded first time, define a package for the class (needed!)
                synchronized(this) {
                    if (this.getPackage(packageName) == null) {
                        definePackage(packageName, null, null, null, null, null, null, null);
                    }
                }
                synchronized(this) {
                    // defineClass throws NoClassDefFoundError if the name inside the bytes differs
                    // from className.
                    theClass = defineClass(className, classBytes, 0, classBytes.length);
                }
            } else {
                synchronized(this) {
                    // With a null name, the class takes whatever name its bytes declare.
                    theClass = defineClass(null, classBytes, 0, classBytes.length);
                }
            }
        } else {
            theClass = null;
        }
        return (theClass);
    }

}
