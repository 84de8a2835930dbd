/*
 * Declares the named debug switches for the application as shared constants, and registers them
 * with the inherited feature-manager debug control whenever an instance is built. Each constant is
 * a DebugSignature made from four strings and a flag: an identifier, a display label, a
 * description (sometimes empty), a group of either "Boot" or "Default", and a boolean. The
 * constructor is the only place the constants are added, so a switch declared here but not passed
 * to addSignature would exist as a constant without being registered. Because the fields are
 * static, every instance registers the very same objects.
 */
package com.dranora.ortho.env;

import com.dranora.feature.FeatureManagerDebugControl;
import com.dranora.util.debug.DebugSignature;

/**
 * Other code can refer to these constants directly, for example DranoRaDebugControl.ZOOM, but the
 * switches are only added to the inherited list once an instance has been constructed.
 */
public class DranoRaDebugControl extends FeatureManagerDebugControl {

    /**
     * Every signature in the "Boot" group passes false as its last argument, and every one in the
     * "Default" group passes true. The five Boot entries are INSTALLATION, TEMPLATE_LOADING,
     * ADVANCED_QUERY_RETRIEVE, DICOM_TAGS and USE_NEW_IMAGE_DISPLAY, so a new switch that keeps
     * the pairing of its group stays consistent with the rest.
     */
    public static final DebugSignature INSTALLATION = new DebugSignature(

            "Installation", "Installation", "Displays installation log", "Boot", false);

    public static final DebugSignature TEMPLATE_LOADING = new DebugSignature(
            "TemplateLoading", "Template Loading", "", "Boot", false);

    public static final DebugSignature ADVANCED_QUERY_RETRIEVE = new DebugSignature(

            "Advanced_Query_Retrieve", "Enables New QR", "Displays Scale Outline", "Boot", false);

    public static final DebugSignature DICOM_TAGS = new DebugSignature(
            "dicom_tags_debug", "Dicom Tags Debug", "Displays Dicom Tags", "Boot", false);

    public static final DebugSignature USE_NEW_IMAGE_DISPLAY = new DebugSignature(
            "use_new_image_display", "Use new image display", "Uses new image display system",
            "Boot", false);

    public static final DebugSignature IMAGE_OUTPUT = new DebugSignature(

            "image_output", "Image output", "", "Default", true);

    public static final DebugSignature SHOW_BOUNDARIES = new DebugSignature(

            "show_boundaries", "Boundaries", "Outlines the boundaries of display items", "Default",
            true);

    public static final DebugSignature SHOW_DEBUG_POINTS = new DebugSignature(

            "show_debug_points", "Debug points", "Enables the debug points system", "Default",
            true);

    public static final DebugSignature SHOW_LUT = new DebugSignature(

            "show_lut", "Lut information", "", "Default", true);

    public static final DebugSignature SHOW_IMAGE_PIPE = new DebugSignature(

            "show_image_pipe", "Image pipe", "", "Default", true);

    /**
     * The identifier string here is "show_mechanics_test", not the field name's "show_mechanics",
     * so anything matching on the first argument must use the longer form. The same applies to
     * SHOW_DISPLAY_TEST ("show_clinicaldisplay_test"), SCALING_MODEL ("scaling"),
     * CLINICAL_MESSAGE_DEBUG ("clinical_debug") and QUICK_SCALE_DETECTION ("quick_scale_debug").
     */
    public static final DebugSignature SHOW_MECHANICS = new DebugSignature(

            "show_mechanics_test", "Mechanics test", "Enables the mechanics test system",

            "Default", true);

    public static final DebugSignature SHOW_BENDING_TEST = new DebugSignature(

            "show_bending_test", "Bening test", "Enables the bending test system", "Default",
            true);

    public static final DebugSignature SHOW_DISPLAY_TEST = new DebugSignature(

            "show_clinicaldisplay_test", "Clinical display test",
            "Enables the clinical display test system", "Default", true);

    public static final DebugSignature SHOW_BENDING_DIAGNOSTICS = new DebugSignature(
            "show_bending_diagnostics", "Bending dianostics",

            "Enables the bending dianostics system", "Default", true);

    public static final DebugSignature BENDING = new DebugSignature(
            "bending", "Bending", "Displays bending output", "Default", true);

    public static final DebugSignature TEMPLATE_POSN = new DebugSignature("TemplatePosn",
            "Template Position", "", "Default", true);

    public static final DebugSignature TEMPLATE_SELECTION = new DebugSignature(
            "TemplateSelection", "Template Selection", "Displays debug on the template field selections",
            "Default", true);

    public static final DebugSignature TEMPLATE_SELECTOR = new DebugSignature(
            "TemplateSelector", "Template Selector", "Displays Prosthesis Selector dialog debug",
            "Default", true);

    public static final DebugSignature CENTRICITY = new DebugSignature(

            "Centricity", "Centricity", "Displays centricity connectivity log", "Default", true);

    public static final DebugSignature ENCRYPTION = new DebugSignature(

            "Encryption", "Encryption", "Displays encryption log", "Default", true);

    public static final DebugSignature SERVLET = new DebugSignature(

            "Servlet", "Servlet", "", "Default", true);

    public static final DebugSignature SHOW_CUTS = new DebugSignature(

            "show_cuts", "Show cuts", "", "Default", true);

    public static final DebugSignature ZOOM = new DebugSignature(

            "zoom", "Zoom", "Displays zooming log", "Default", true);

    public static final DebugSignature SCALING_MODEL = new DebugSignature(

            "scaling", "Scaling", "", "Default", true);

    public static final DebugSignature OSTEOTOMY = new DebugSignature(

            "osteotomy", "Osteotomy", "", "Default", true);

    public static final DebugSignature COORDINATES = new DebugSignature(

            "coordinates", "Coordinates", "", "Default", true);

    public static final DebugSignature ARCHIVING = new DebugSignature(

            "archiving", "Archiving", "", "Default", true);

    public static final DebugSignature SPINE_MODEL = new DebugSignature(
            "Spine_Model",

            "Spine Model", "For functions in the Spine Model, e.g. Vertebra positions.", "Default",
            true);

    public static final DebugSignature SPINE_VIEW = new DebugSignature(
            "Spine_View", "Spine View",

            "For functions in the Spine View, e.g. wizards", "Default", true);

    public static final DebugSignature USE_GENERIC_SCREWS = new DebugSignature(
            "use_generic_screws", "Generic Screws", "Use generic screws",

            "Default", true);

    public static final DebugSignature CLINICAL_MESSAGE_DEBUG = new DebugSignature(
            "clinical_debug", "Clinical Debug", "Display clinical debug message",

            "Default", true);
    public static final DebugSignature QUICK_SCALE_DETECTION = new DebugSignature(
            "quick_scale_debug", "Quick Scale Debug", "Displays Scale Outline",

            "Default", true);

    public static final DebugSignature SHOW_TEMPLATE_HANDLES = new DebugSignature(
            "show_template_handles", "Show Template Handles", "Displays invisble template handles",

            "Default", true);

    public static final DebugSignature COLOUR_MANAGER = new DebugSignature(
            "colourManager", "Colour Manager", "Enables the colour manager dianostics",

            "Default", true);

    public static final DebugSignature CORBA = new DebugSignature("corba", "Corba",
            "Enables Corba logging messages", "Default", true);

    public static final DebugSignature FEATURE_EXCTRACTION = new DebugSignature(
            "feature_extraction_debug", "Feature Extraction Debug",
            "Displays Image and found points", "Default", true);

    public static final DebugSignature USER_EXAM_TRANSFER = new DebugSignature(
            "user_exam_transfer", "User Exam Transfer", "For Exam Transfer and Follow me", "Default",
            true);


    public static final DebugSignature LANGUAGE = new DebugSignature(
            "language", "Language", "Language outputs", "Default", true);

    public static final DebugSignature LOCK = new DebugSignature(
            "lock", "Lock Files", "Locking and Unlocking outputs", "Default", true);


    /********
     * Constructor. Builds up list of debug control signatures.
     *******/
    public DranoRaDebugControl() {
        // Java runs the superclass constructor before any statement here, so whatever
        // FeatureManagerDebugControl sets up is in place before the first addSignature call.
        super();

        // All 39 signatures declared above are registered here, each exactly once, but not in
        // field order. For example, TEMPLATE_LOADING is declared second yet added sixteenth, and
        // ADVANCED_QUERY_RETRIEVE is declared third yet added last. A newly declared constant
        // needs its own call in this list to be registered at all.
        this.addSignature(INSTALLATION);
        this.addSignature(IMAGE_OUTPUT);
        this.addSignature(SHOW_BOUNDARIES);
        this.addSignature(SHOW_DEBUG_POINTS);
        this.addSignature(SHOW_LUT);
        this.addSignature(SHOW_IMAGE_PIPE);
        this.addSignature(SHOW_MECHANICS);
        this.addSignature(SHOW_BENDING_TEST);
        this.addSignature(SHOW_DISPLAY_TEST);
        this.addSignature(USE_NEW_IMAGE_DISPLAY);
        this.addSignature(SHOW_BENDING_DIAGNOSTICS);
        this.addSignature(BENDING);
        this.addSignature(TEMPLATE_POSN);
        this.addSignature(TEMPLATE_SELECTION);
        this.addSignature(TEMPLATE_SELECTOR);
        this.addSignature(TEMPLATE_LOADING);
        this.addSignature(CENTRICITY);
        this.addSignature(ENCRYPTION);
        this.addSignature(SERVLET);
        this.addSignature(SHOW_CUTS);
        this.addSignature(ZOOM);
        this.addSignature(SCALING_MODEL);
        this.addSignature(OSTEOTOMY);
        this.addSignature(COORDINATES);
        this.addSignature(ARCHIVING);
        this.addSignature(CLINICAL_MESSAGE_DEBUG);
        this.addSignature(SPINE_MODEL);
        this.addSignature(SPINE_VIEW);
        this.addSignature(USE_GENERIC_SCREWS);
        this.addSignature(QUICK_SCALE_DETECTION);
        this.addSignature(SHOW_TEMPLATE_HANDLES);
        this.addSignature(COLOUR_MANAGER);
        this.addSignature(CORBA);
        this.addSignature(FEATURE_EXCTRACTION);
        // Boot-group entries such as DICOM_TAGS, USE_NEW_IMAGE_DISPLAY and ADVANCED_QUERY_RETRIEVE
        // are added in among and after the Default entries, so the registration order does not
        // group signatures by their group string.
        this.addSignature(DICOM_TAGS);
        this.addSignature(USER_EXAM_TRANSFER);
		this.addSignature(LANGUAGE);
		this.addSignature(LOCK);
        this.addSignature(ADVANCED_QUERY_RETRIEVE);


    }
}
