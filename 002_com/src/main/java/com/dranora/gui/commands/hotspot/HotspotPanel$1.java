/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.dranora.gui.commands.hotspot;

 class HotspotPanel$1 {
}
