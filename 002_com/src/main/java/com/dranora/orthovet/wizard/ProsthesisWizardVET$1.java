/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranora.orthovet.wizard;

class ProsthesisWizardVET$1 {
}
