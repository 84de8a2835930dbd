/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dranora.templatedb;

class TemplateLibRecord$1
{
}
