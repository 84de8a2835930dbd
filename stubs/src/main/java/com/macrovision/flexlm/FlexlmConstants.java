// Stands in for FLEXlm's com.macrovision.flexlm.FlexlmConstants (commercial, not obtainable).
package com.macrovision.flexlm;

/**
 * The FLEXlm constants interface; the program refers to none of its members.
 */
public interface FlexlmConstants {
}
