/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pellarix.swing.panel.verticalflow;

class MTLVerticalFlowPanel$1 {
}
