/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.dranora.ortho.series;

class CutList$1 {
}
