// Stand-in for the maker's server-side connectivity library (not obtainable): the answer to the first
// request of a query: problems found at once, and the response that finds the patients.
package com.pellarix.rdr;

import com.pellarix.rdr.mediator.problem.RequestProblem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RequestDataResponseRoot
{
    private final List<RequestProblem> mProblems = new ArrayList<RequestProblem>();
    private final RequestDataResponse mPatientResponse;

    public RequestDataResponseRoot(RequestDataResponse patientResponse, Collection<RequestProblem> problems)
    {
        mPatientResponse = patientResponse;
        mProblems.addAll(problems);
    }

    public Collection<RequestProblem> getProblems()
    {
        return mProblems;
    }

    public RequestDataResponse getPatientRequestDataResponse()
    {
        return mPatientResponse;
    }
}
