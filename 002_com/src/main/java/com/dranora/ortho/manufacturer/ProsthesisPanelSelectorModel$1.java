/*
 * Empty package-private class with no fields or methods.
 */
package com.dranora.ortho.manufacturer;

class ProsthesisPanelSelectorModel$1 
{
}
