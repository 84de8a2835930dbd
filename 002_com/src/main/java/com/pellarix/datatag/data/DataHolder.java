// Stand-in for the maker's server-side connectivity library (not obtainable): an object that holds
// values by tag.
package com.pellarix.datatag.data;

import com.pellarix.datatag.tag.Tag;

public interface DataHolder
{
    /** The value of the tag, or null when it is not held. */
    Object getData(Tag tag);
}
