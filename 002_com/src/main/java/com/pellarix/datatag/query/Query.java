// Stand-in for the maker's server-side connectivity library (not obtainable): the matching values of a
// query by tag. Text may hold * and ? wildcards; a date matches that day.
package com.pellarix.datatag.query;

import com.pellarix.datatag.tag.Tag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Query
{
    private final Map<Tag, String> mValues = new LinkedHashMap<Tag, String>();

    public void addQuery(Tag tag, String value)
    {
        mValues.put(tag, value);
    }

    public void addQuery(Tag tag, Date date)
    {
        mValues.put(tag, new SimpleDateFormat("yyyyMMdd").format(date));
    }

    /** The values set, by tag. */
    public Map<Tag, String> getValues()
    {
        return mValues;
    }
}
