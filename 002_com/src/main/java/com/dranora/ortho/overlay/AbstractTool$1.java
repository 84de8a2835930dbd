/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.dranora.ortho.overlay;

class AbstractTool$1
{
}
