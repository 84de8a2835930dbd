/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pellarix.swing.table.models;

class MTLTableColumnModel$1 {}
