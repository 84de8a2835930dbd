/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dranora.ortho.series;

class MeasurementKey$1 {}
