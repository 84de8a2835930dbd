package com.dranora.image.featurefinder;

/**
 * Identifiers for particular Extracted Features. The idea is that different extractors will have
 * different feature identifier implementations and that each recogniser should have to extract from
 * an appropriate extractor (coded to this interface).
 */
public interface ExtractedFeatureID { }
