package com.dranora.ortho.api.corba;

/**
 * The CORBA PatientInfo interface (as an IDL compiler would declare it). The program offers no
 * PatientInfo objects, so it has no operations here; it is passed only as an object reference
 * (nil).
 */
public interface PatientInfo extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
