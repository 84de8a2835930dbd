// Stand-in for the maker's server-side connectivity library (not obtainable): a tag of an image
// connection.
package com.pellarix.common.image.tag;

import com.pellarix.datatag.tag.Tag;

public interface ICTag extends Tag
{
}
