/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dranora.ortho.gui.blueman;

class BluemanProsthesisSelector$1
{
}
