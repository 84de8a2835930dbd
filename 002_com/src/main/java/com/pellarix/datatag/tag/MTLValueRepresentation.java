// Stand-in for the maker's server-side connectivity library (not obtainable): the DICOM value
// representations.
package com.pellarix.datatag.tag;

public enum MTLValueRepresentation
{
    AE, AS, AT, CS, DA, DS, DT, FD, FL, IS, LO, LT, OB, OF, OW, OX, PN, SH, SL, SQ, SS, ST, TM, UI, UL, UN, US, UT
}
