// Stand-in for the maker's server-side connectivity library (not obtainable): answers the requests of
// the connectivity panels from an image connection: the query finds the studies (grouped into
// patients), then series, images, files and thumbnails are fetched on request.
package com.pellarix.rdr.mediator.icmediator;

import com.pellarix.common.image.tag.ICTagDicom;
import com.pellarix.datatag.query.Query;
import com.pellarix.datatag.tag.Tag;
import com.pellarix.image.connectivity.ImageConnection;
import com.pellarix.patientdao.ImageDAO;
import com.pellarix.patientdao.ImageSliceDAO;
import com.pellarix.patientdao.PatientDAO;
import com.pellarix.patientdao.PatientDataObject;
import com.pellarix.patientdao.SeriesDAO;
import com.pellarix.patientdao.StudyDAO;
import com.pellarix.rdr.RequestDataResponse;
import com.pellarix.rdr.RequestDataResponseRoot;
import com.pellarix.rdr.mediator.problem.RequestProblem;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.display.SourceImage;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncase.query.QuerySource;
import ncase.util.DataFile;
import ncase.util.DicomKeys;

/**
 * Each request method returns at once with a response whose work runs on its own thread and writes
 * what it finds into the DAO objects passed in, locking a study, series or image while its
 * children are replaced or added.
 */
public class ICPDOMediator
{
    /**
     * Length in pixels of the longer side of every thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 128;
    /**
     * Tags sent empty as return keys at each level; patient and study tags go together because
     * patients are built from the study-level answers.
     */
    private static final ICTagDicom[] PATIENT_TAGS = {ICTagDicom.PATIENT_NAME, ICTagDicom.PATIENT_ID,
        ICTagDicom.PATIENT_DOB, ICTagDicom.PATIENT_SEX, ICTagDicom.PATIENT_OTHERID};
    private static final ICTagDicom[] STUDY_TAGS = {ICTagDicom.STUDY_UID, ICTagDicom.STUDY_DATE, ICTagDicom.STUDY_ID,
        ICTagDicom.STUDY_DESCRIPTION, ICTagDicom.STUDY_ACCESION_NUMBER};
    private static final ICTagDicom[] SERIES_TAGS = {ICTagDicom.SERIES_UID, ICTagDicom.SERIES_NUMBER,
        ICTagDicom.SERIES_DATE, ICTagDicom.SERIES_DESCRIPTION, ICTagDicom.SERIES_MODALITY, ICTagDicom.BODY_PART_EXAMINED};
    private static final ICTagDicom[] IMAGE_TAGS = {ICTagDicom.IMAGE_UID, ICTagDicom.IMAGE_ROWS, ICTagDicom.IMAGE_COLUMNS};

    private final ImageConnection mConnection;
    private final Query mQuery;

    public ICPDOMediator(ImageConnection connection, Query query)
    {
        mConnection = connection;
        mQuery = query;
    }

    /** Starts the query; the patients found come with the response of the result. */
    public RequestDataResponseRoot requestRoot()
    {
        List<RequestProblem> problems = new ArrayList<RequestProblem>();
        // The response is still started; its work then fails in source(), so the caller gets
        // NO_SOURCE here and a REQUEST_FAILED problem on the patient response.
        if (mConnection == null || mConnection.getSource() == null)
        {
            problems.add(new RequestProblem(RequestProblem.NO_SOURCE, "No image connection"));
        }
        RequestDataResponse patients = new RequestDataResponse("Query " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response) throws Exception
            {
                AttributeList keys = keys(null, PATIENT_TAGS, STUDY_TAGS);
                for (Map.Entry<Tag, String> e : mQuery.getValues().entrySet())
                {
                    ICTagDicom tag = ICTagDicom.forTag(e.getKey());
                    // Only query values for tags that ICTagDicom knows and that are non-empty are
                    // put over the empty return keys; other entries are skipped.
                    if (tag != null && e.getValue() != null && e.getValue().length() > 0)
                    {
                        DicomKeys.put(keys, tag.getKey(), e.getValue());
                    }
                }
                // Insertion order keeps the patients in the order their first study arrived.
                Map<String, PatientDAO> byPatient = new LinkedHashMap<String, PatientDAO>();
                for (AttributeList study : source().find("STUDY", keys))
                {
                    // Studies are grouped by "ID|Name", e.g. "123|DOE^JOHN"; the same ID under two
                    // different names gives two patients.
                    String id = Attribute.getSingleStringValueOrEmptyString(study, TagFromName.PatientID) + "|"
                        + Attribute.getSingleStringValueOrEmptyString(study, TagFromName.PatientName);
                    PatientDAO patient = byPatient.get(id);
                    if (patient == null)
                    {
                        patient = new PatientDAO(study);
                        byPatient.put(id, patient);
                        // Added as soon as first seen, so readers see patients before the whole
                        // answer is walked.
                        response.addPatient(patient);
                    }
                    patient.getStudyDAOs().add(new StudyDAO(study));
                }
                // Progress is set once, at the end, with current equal to total.
                response.setParts(byPatient.size(), byPatient.size());
            }
        });
        return new RequestDataResponseRoot(patients, problems);
    }

    /** The studies came with the query, so this only reports them. */
    public RequestDataResponse requestStudyDAOs(final PatientDataObject[] patients)
    {
        return new RequestDataResponse("Studies " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response)
            {
                // Only PatientDAO entries are reported; other objects are dropped.
                addPatients(response, patients);
            }
        });
    }

    public RequestDataResponse requestSeriesDAOs(final PatientDataObject[] studies)
    {
        return new RequestDataResponse("Series " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response) throws Exception
            {
                int done = 0;
                for (PatientDataObject o : studies)
                {
                    // Each item must be a StudyDAO; any other type throws, which ends the response
                    // as CRASHED with the earlier studies already updated.
                    findSeries((StudyDAO) o);
                    response.setParts(++done, studies.length);
                }
            }
        });
    }

    /** Finds the images of series, or of all series of studies or patients (their series found when not yet known). */
    public RequestDataResponse requestImageDAOs(final PatientDataObject[] seriesList)
    {
        return new RequestDataResponse("Images " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response) throws Exception
            {
                int done = 0;
                for (PatientDataObject o : seriesList)
                {
                    // Studies and patients are expanded to their series, searched first when none
                    // are known.
                    for (SeriesDAO series : seriesOf(o))
                    {
                        // Study values then series values are merged, so series values win on a
                        // shared tag; keys() keeps only the UIDs as matching keys.
                        AttributeList parent = new AttributeList();
                        parent.putAll(series.getStudy().getValues());
                        parent.putAll(series.getValues());
                        List<ImageDAO> found = new ArrayList<ImageDAO>();
                        for (AttributeList image : source().find("IMAGE", keys(parent, IMAGE_TAGS)))
                        {
                            found.add(new ImageDAO(series, image));
                        }
                        // Images are found outside the lock and swapped in under it, so readers
                        // locking the series never see a half-filled list, and a repeated request
                        // replaces rather than appends.
                        synchronized (series)
                        {
                            series.getImageDAOs().clear();
                            series.getImageDAOs().addAll(found);
                        }
                    }
                    // Progress counts the objects given, not series: a patient with five series is
                    // one part.
                    response.setParts(++done, seriesList.length);
                }
            }
        });
    }

    /** Brings in the image files and lists their frames. */
    public RequestDataResponse requestImageSlices(final PatientDataObject[] images)
    {
        return new RequestDataResponse("Slices " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response) throws Exception
            {
                int done = 0;
                for (PatientDataObject o : images)
                {
                    ImageDAO image = (ImageDAO) o;
                    File file = fetch(image);
                    AttributeList header = DicomKeys.read(file.getPath(), true);
                    // A missing NumberOfFrames gives 1, and 0 or a negative value is raised to 1,
                    // so every image gets at least one slice.
                    int frames = Math.max(1, Attribute.getSingleIntegerValueOrDefault(header, TagFromName.NumberOfFrames, 1));
                    synchronized (image)
                    {
                        // Slices are made only the first time; a later request keeps the existing
                        // slices and their thumbnails.
                        if (image.getSlices().isEmpty())
                        {
                            for (int f = 0; f < frames; f++)
                            {
                                image.getSlices().add(new ImageSliceDAO(image, f));
                            }
                        }
                    }
                    response.setParts(++done, images.length);
                }
            }
        });
    }

    /** Makes the thumbnails of frames from their image files. */
    public RequestDataResponse requestThumbnails(final PatientDataObject[] slices)
    {
        return new RequestDataResponse("Thumbnails " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response) throws Exception
            {
                int done = 0;
                for (PatientDataObject o : slices)
                {
                    ImageSliceDAO slice = (ImageSliceDAO) o;
                    // Frames that already have a thumbnail skip the file read.
                    if (slice.getThumbnail() == null)
                    {
                        File file = fetch(slice.getImage());
                        BufferedImage img = new SourceImage(file.getPath()).getBufferedImage(slice.getFrame());
                        // The longer side is scaled to 128: 512x256 gives scale 0.25 and 128x64;
                        // for 1000x3 the short side is 0.384, truncated to 0 and raised to 1.
                        double scale = (double) THUMBNAIL_SIZE / Math.max(img.getWidth(), img.getHeight());
                        slice.setThumbnail(img.getScaledInstance(Math.max(1, (int) (img.getWidth() * scale)),
                            Math.max(1, (int) (img.getHeight() * scale)), Image.SCALE_SMOOTH));
                    }
                    response.setParts(++done, slices.length);
                }
            }
        });
    }

    /** Brings in the image files. */
    public RequestDataResponse requestImages(PatientDataObject[] images)
    {
        // Same work as requestFiles, including walking parents down to their images.
        return requestFiles(images);
    }

    /** Brings in the files of every image below the objects. */
    public RequestDataResponse requestFiles(final PatientDataObject[] objects)
    {
        return new RequestDataResponse("Files " + name(), new RequestDataResponse.Work()
        {
            public void run(RequestDataResponse response) throws Exception
            {
                List<ImageDAO> images = new ArrayList<ImageDAO>();
                // Images are gathered first so the total is known; studies and patients yield only
                // series and images already found, since nothing is queried here.
                for (PatientDataObject o : objects)
                {
                    collectImages(o, images);
                }
                int done = 0;
                for (ImageDAO image : images)
                {
                    // Repeated entries, e.g. two frames of one image, are cheap because fetch
                    // returns the held file once it exists.
                    fetch(image);
                    response.setParts(++done, images.size());
                }
            }
        });
    }

    /** Finds the series of a study. */
    private void findSeries(StudyDAO study) throws Exception
    {
        List<SeriesDAO> found = new ArrayList<SeriesDAO>();
        // The study's UIDs become matching keys and the series tags empty return keys.
        for (AttributeList series : source().find("SERIES", keys(study.getValues(), SERIES_TAGS)))
        {
            found.add(new SeriesDAO(study, series));
        }
        // Same pattern as for images: search unlocked, swap in under the study's lock.
        synchronized (study)
        {
            study.getSeriesDAOs().clear();
            study.getSeriesDAOs().addAll(found);
        }
    }

    /** A series itself, or the series of a study or patient, found when not yet known. */
    private List<SeriesDAO> seriesOf(PatientDataObject o) throws Exception
    {
        List<SeriesDAO> list = new ArrayList<SeriesDAO>();
        if (o instanceof SeriesDAO)
        {
            list.add((SeriesDAO) o);
        }
        else if (o instanceof StudyDAO)
        {
            // Searched only when no series are known, so a study whose search found none is
            // searched again on each call.
            if (((StudyDAO) o).getSeriesDAOs().isEmpty())
            {
                findSeries((StudyDAO) o);
            }
            // Copied under the lock because another request may be replacing the list.
            synchronized (o)
            {
                list.addAll(((StudyDAO) o).getSeriesDAOs());
            }
        }
        else if (o instanceof PatientDAO)
        {
            for (StudyDAO study : ((PatientDAO) o).getStudyDAOs())
            {
                list.addAll(seriesOf(study));
            }
        }
        return list;
    }

    /**
     * Walks only children already found, locking each series while copying its images.
     */
    private static void collectImages(PatientDataObject o, List<ImageDAO> images)
    {
        if (o instanceof ImageDAO)
        {
            images.add((ImageDAO) o);
        }
        else if (o instanceof ImageSliceDAO)
        {
            images.add(((ImageSliceDAO) o).getImage());
        }
        else if (o instanceof SeriesDAO)
        {
            synchronized (o)
            {
                images.addAll(((SeriesDAO) o).getImageDAOs());
            }
        }
        else if (o instanceof StudyDAO)
        {
            for (SeriesDAO s : ((StudyDAO) o).getSeriesDAOs())
            {
                collectImages(s, images);
            }
        }
        else if (o instanceof PatientDAO)
        {
            for (StudyDAO s : ((PatientDAO) o).getStudyDAOs())
            {
                collectImages(s, images);
            }
        }
    }

    /** The file of an image, retrieved when not yet held. */
    private File fetch(ImageDAO image) throws Exception
    {
        // A held file is reused only while it still exists on disk; otherwise it is retrieved
        // again.
        if (image.getFile() != null && image.getFile().exists())
        {
            return image.getFile();
        }
        AttributeList keys = new AttributeList();
        // Study, series then image values are merged, later ones winning; keys() reduces them to
        // the three UIDs sent to the retrieve.
        keys.putAll(image.getSeries().getStudy().getValues());
        keys.putAll(image.getSeries().getValues());
        keys.putAll(image.getValues());
        AttributeList uids = keys(keys);
        DataFile[] files = source().retrieve("IMAGE", uids);
        // Only the first returned file is used; no file or no path throws, ending the response as
        // CRASHED.
        if (files == null || files.length == 0 || files[0].path == null)
        {
            throw new Exception("Image not retrieved: " + image.getIDName());
        }
        File file = new File(files[0].path);
        // Kept on the image so later requests skip the retrieve.
        image.setFile(file);
        return file;
    }

    /** The study, series and instance UIDs of the values. */
    private static AttributeList keys(AttributeList values)
    {
        AttributeList keys = new AttributeList();
        // Only non-empty UIDs are copied, so a level that has no UID yet is simply left out.
        for (ICTagDicom tag : new ICTagDicom[]{ICTagDicom.STUDY_UID, ICTagDicom.SERIES_UID, ICTagDicom.IMAGE_UID})
        {
            String v = DicomKeys.getString(values, tag.getKey());
            if (v != null && v.length() > 0)
            {
                DicomKeys.put(keys, tag.getKey(), v);
            }
        }
        return keys;
    }

    /** The parent's UIDs plus empty return keys for the tags. */
    private static AttributeList keys(AttributeList parent, ICTagDicom[]... tags)
    {
        // With a null parent no UIDs are set; otherwise a tag already present from the parent is
        // not overwritten, so e.g. an image search keeps the study and series UIDs as matching
        // keys and adds IMAGE_UID empty to be returned.
        AttributeList keys = parent == null ? new AttributeList() : keys(parent);
        for (ICTagDicom[] group : tags)
        {
            for (ICTagDicom tag : group)
            {
                if (!DicomKeys.contains(keys, tag.getKey()))
                {
                    DicomKeys.put(keys, tag.getKey(), "");
                }
            }
        }
        return keys;
    }

    private static void addPatients(RequestDataResponse response, PatientDataObject[] objects)
    {
        for (PatientDataObject o : objects)
        {
            if (o instanceof PatientDAO)
            {
                response.addPatient((PatientDAO) o);
            }
        }
    }

    private QuerySource source() throws Exception
    {
        if (mConnection == null || mConnection.getSource() == null)
        {
            // Throwing instead of returning null makes each request's work end with a
            // REQUEST_FAILED problem.
            throw new Exception("No image connection");
        }
        return mConnection.getSource();
    }

    private String name()
    {
        // Used in thread names; "" when there is no connection, giving e.g. "Query ".
        return mConnection == null ? "" : mConnection.getIDName();
    }
}
