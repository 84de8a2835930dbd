package com.dranora.ortho.api.corba;

/**
 * The CORBA Image interface (as an IDL compiler would declare it). The program offers no Image
 * objects, so it has no operations here; it is passed only as an object reference (nil).
 */
public interface Image extends org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
