package com.brinomex.audiocutter;

/** The conversion job that ExtractAudio hands to VideoToAudioService. */
interface VideoToAudioInterface {
    void start(String inputFile, String outputFile, String format, String encodingMode, String bitrate, int qscale, int duration);
    boolean isProcessing();
    String getOutputPath();
}
