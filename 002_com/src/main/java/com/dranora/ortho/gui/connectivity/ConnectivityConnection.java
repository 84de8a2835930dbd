/*
 * Wraps an image connection together with its connection type and icon, and runs patient queries
 * through it. performQuery builds a query from the chosen fields, creates a mediator for that
 * query and returns the patient-level response, or null if the root request reported problems. The
 * mediator is kept in a field, so every request method depends on a prior performQuery and returns
 * null before one. Each later request uses the mediator from the most recent query.
 */
package com.dranora.ortho.gui.connectivity;

import com.pellarix.datatag.query.Query;
import com.pellarix.image.connectivity.ImageConnection;
import com.pellarix.patientdao.PatientDataObject;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.rdr.RequestDataResponseRoot;
import com.pellarix.rdr.mediator.icmediator.ICPDOMediator;
import com.pellarix.rdr.mediator.problem.RequestProblem;
import com.dranora.ortho.gui.connectivity.icons.ConnectivityIcon;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;

import java.util.Collection;
import java.util.Set;

import javax.swing.Icon;

public class ConnectivityConnection {

    private ImageConnection mImageConnection;
    private ConnectivityConnectionType mConnectionType;
    private ConnectivityIcon mConnectivityIcon;
    /**
     * Replaced on every performQuery call; it stays null until the first query, which each request
     * method checks before using it.
     */
    private ICPDOMediator mPDOMediator;

    public ConnectivityConnection(ImageConnection connection,
                                    ConnectivityConnectionType connectionType)
    {
        mImageConnection = connection;
        mConnectionType = connectionType;
        // The icon is looked up once from the type, so getIcon always returns the enabled icon for
        // the type given at construction.
        mConnectivityIcon = ConnectivityIcon.getConnectionIcon(mConnectionType);
    }

    /**
     * Key and name both come from the connection's ID name, so two connections with the same ID
     * name share a key.
     */
    public String getKey(){
        return mImageConnection.getIDName();
    }

    public String getName(){
        return mImageConnection.getIDName();
    }

    public String getTooltipText(){
        return mImageConnection.getIDDescription();
    }

    public ConnectivityConnectionType getType(){
        return mConnectionType;
    }

    public Icon getIcon(){
        return mConnectivityIcon.getEnabled();
    }

    public RequestDataResponse performQuery(Set<ConnectivityQueryFields> queryFields){
        Query query = createQuery(queryFields);

        mPDOMediator = new ICPDOMediator(mImageConnection, query);

        RequestDataResponseRoot requestRoot = mPDOMediator.requestRoot();
        Collection<RequestProblem> problems = requestRoot.getProblems();
        // Any problem makes the whole query return null, even if patient data also came back; each
        // problem's loggable messages go to standard output.
        if(!problems.isEmpty()){
            for(RequestProblem requestProblem : problems){
                System.out.println(requestProblem.getLoggableMessages());
            }
            return null;
        }

        return requestRoot.getPatientRequestDataResponse();
    }

    /**
     * Wraps the single patient in a one-element array for the mediator; the other request methods
     * below follow the same pattern.
     */
    public RequestDataResponse requestStudies(PatientDataObject patientDAOs){
        if(mPDOMediator != null){
            return mPDOMediator.requestStudyDAOs(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }

    public RequestDataResponse requestSeries(PatientDataObject patientDAOs){
        if(mPDOMediator != null){
            return mPDOMediator.requestSeriesDAOs(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }

    public RequestDataResponse requestImages(PatientDataObject patientDAOs){
        if(mPDOMediator != null){
            return mPDOMediator.requestImageDAOs(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }

    /**
     * The query comes from the connection's queryable, with the values of the given fields added.
     */
    private Query createQuery(Set<ConnectivityQueryFields> queryFields) {
        Query query = mImageConnection.getQueryable().createQuery();
        // Each field writes its own value into the query; an empty set leaves the query exactly as
        // the queryable created it.
        for (ConnectivityQueryFields field : queryFields) {
            field.addToQuery(query);
        }
        return query;
    }

    public RequestDataResponse requestImageSlices(PatientDataObject patientDAOs) {
        if(mPDOMediator != null){
            return mPDOMediator.requestImageSlices(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }

    public RequestDataResponse requestThumbnails(PatientDataObject patientDAOs) {
        if(mPDOMediator != null){
            return mPDOMediator.requestThumbnails(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }

    /**
     * Unlike requestImages, which asks the mediator for image data objects, this asks the
     * mediator's requestImages for the images themselves.
     */
    public RequestDataResponse requestImagesReal(PatientDataObject patientDAOs) {
        if(mPDOMediator != null){
            return mPDOMediator.requestImages(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }

    public RequestDataResponse requestFiles(PatientDataObject patientDAOs) {
        if(mPDOMediator != null){
            return mPDOMediator.requestFiles(new PatientDataObject[]{patientDAOs});
        }
        return null;
    }
}
