/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.dranora.ortho.apps;

class AbstractInstallerApplication$1 {}
