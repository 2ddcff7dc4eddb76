package com.brinomex.audiocutter;

/**
 * A gallery file being processed. The folder screens only keep a set of this type.
 */
public class ProcessGalleryFile {
}
