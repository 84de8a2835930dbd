// Stand-in for the maker's server-side connectivity library (not obtainable): a named data item with
// its value representation.
package com.pellarix.datatag.tag;

public interface Tag
{
    String getName();

    MTLValueRepresentation getValueRepresentation();
}
