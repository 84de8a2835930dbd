package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.patientdao.PatientDAO;

import java.util.Collection;

/**
 * Interface representing objects that can be added to the connectivity panel.
 */
public interface ConnectivityObject extends MTLIdentifier
{
    /**
     * Add a collection of PatientDAO objects to this object.
     * 
     * @param patients the PatientDAO objects to add to this object.
     * @return true if all patients were added otherwise false.  
     */
    public boolean addPatients(Collection<PatientDAO> patients);
}
