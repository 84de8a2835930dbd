/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.dranora.ortho.wizard.osteotomy;

class AbstractDeformityPlanner$1 {
}
