/*
 * An empty package-private class with no fields or methods.
 */
package com.dranora.ortho.env;

class TemplateHeaderZipHandler$1
{
}
