package com.brinomex.audiocutter;

/**
 * Declares no members, so an instance carries no state or behaviour.
 */
public class VideoToAudioService {
}
