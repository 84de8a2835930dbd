/*
 * An empty package-private class with no fields or methods.
 */
package com.dranora.display;

class ImagePanel$1 {}
