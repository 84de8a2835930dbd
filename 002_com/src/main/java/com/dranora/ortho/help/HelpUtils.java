/*
 * Joins keys with underscores, skipping nulls and the NONE category name. For example, {a, null,
 * b} gives a_b, and input where every key is skipped gives an empty string.
 */
package com.dranora.ortho.help;

import com.dranora.ortho.help.context.HelpContextCategoryID;

public class HelpUtils {

  public static String combineKeys(String[] keyStrings) {
    String key = "";
    for (String currentKey : keyStrings) {
      if (currentKey != null && !currentKey.equals(HelpContextCategoryID.NONE.getName())) {
        if (key.length() > 0) {
          key += "_";
        }
        key += currentKey;
      }
    }
    return key;
  }

}
