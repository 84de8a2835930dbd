/*
 * Declares an empty package-private class with no members, fields or behaviour.
 */
package com.dranora.display;

class VectorPanel$1 {}
