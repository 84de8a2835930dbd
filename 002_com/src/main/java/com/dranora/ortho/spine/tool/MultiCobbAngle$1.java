/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.dranora.ortho.spine.tool;

class MultiCobbAngle$1 {}
