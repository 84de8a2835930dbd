/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranora.ortho.env.lang;

class OVResourceBundle$1 { 
}
