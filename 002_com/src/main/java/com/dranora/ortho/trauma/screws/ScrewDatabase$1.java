/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dranora.ortho.trauma.screws;

class ScrewDatabase$1 {}
