/*
 * Builds a test copy of each Resource that keeps the same keys, wraps every value in « and »,
 * inserts "_TEST" into the name and keeps the package. getInstance returns one shared instance,
 * created on the first call, and the converter keeps no state between calls.
 */
package com.dranora.util.i18n.gentestres;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class MakeTestResources {
    private static MakeTestResources mInstance;

    private MakeTestResources() {
    }
    
    public static MakeTestResources getInstance() {
        if (mInstance == null) {
            mInstance = new MakeTestResources();
        }
        return mInstance;
    }
    
    public Collection convertResources(Collection sourceResources) {
        Collection convertedResources = new ArrayList();
        
        // Process a list of resource files
        Iterator itr = sourceResources.iterator();
        while (itr.hasNext()) {
            Resource srcRes = (Resource) itr.next();
            
            // Generate the new content by processing all key/value pairs
            Resource newRes = processResource(srcRes);
            
            // Add resource to converted collection
            convertedResources.add(newRes);
        }
        // The result has one entry per source, in the source collection's iteration order.
        return convertedResources;
    }
    
    private Resource processResource(Resource srcRes) {
        // Variables
        Resource newRes = new Resource();
        
        // Process Properties
        Enumeration keys = srcRes.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String srcValue = srcRes.getProperty(key);
            String newValue = generateNewValue(srcValue);
            newRes.setProperty(key, newValue);
        }
        
        // File name - insert _TEST to all result files
        String srcName = srcRes.getName();
        // This splits at the first dot: "MessagesBundle.properties" becomes
        // "MessagesBundle_TEST.properties" and "a.b.properties" becomes "a_TEST.b.properties". A
        // name without a dot gives an index of -1, and substring then throws.
        int idx = srcName.indexOf('.');
        String newName = srcName.substring(0, idx)+"_TEST"+srcName.substring(idx);
        newRes.setName(newName);

        // Package
        newRes.setPackage(srcRes.getPackage());
        
        return newRes;
    }
    
    private String generateNewValue(String srcValue) {
        // The markers show which text came from a bundle, so "Save" becomes "«Save»".
        final String I18N_prefix = "\u00AB";
        final String I18N_suffix = "\u00BB";
        StringBuffer result = new StringBuffer(I18N_prefix);
        result.append(srcValue);
        result.append(I18N_suffix);
        return result.toString();
    }
}
