/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranora.ortho.gui.splash;

class OVSplashScreen$1 {}
