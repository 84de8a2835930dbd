// Stands in for FLEXlm's com.macrovision.flexlm.ConnectionDataAdapter (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * Connection data for a licence server; the program only passes null for file licences.
 */
public interface ConnectionDataAdapter {
}
