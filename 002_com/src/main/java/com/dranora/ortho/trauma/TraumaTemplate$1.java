/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranora.ortho.trauma;

class TraumaTemplate$1 {

}
