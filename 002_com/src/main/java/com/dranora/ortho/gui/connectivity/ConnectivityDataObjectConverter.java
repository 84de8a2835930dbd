/*
 * Turns a raw tag value into the object to show: a value whose tag has the DA representation is
 * parsed as a yyyyMMdd date, and anything else is returned unchanged.
 */
package com.dranora.ortho.gui.connectivity;

import com.pellarix.datatag.tag.MTLValueRepresentation;
import com.pellarix.datatag.tag.Tag;
import com.dranora.env.i18n.DateParser;

import java.util.Date;

public class ConnectivityDataObjectConverter {

    public static Object convertData(Object data, Tag tag){

         if(data != null){
            String stringObject = data.toString();
            if(tag.getValueRepresentation() == MTLValueRepresentation.DA){
                Date date = DateParser.parse(stringObject, "yyyyMMdd");
                // If parsing fails, the original object is returned, not its string form; null
                // data is returned without reading the tag.
                if(date != null){
                    data = date;
                }
            }
        }

        return data;
    }
}
