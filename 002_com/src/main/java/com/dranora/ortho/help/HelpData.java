/*
 * Read-only view of a loaded set of help entries identified by string IDs.
 */
package com.dranora.ortho.help;

import java.util.List;

public interface HelpData {

  public boolean isEmpty();

  public List<String> getIDs();

  public boolean contains(String id);
}
