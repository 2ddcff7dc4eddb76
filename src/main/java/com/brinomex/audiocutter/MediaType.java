/*
 * Lists the three kinds of media an item can be.
 */
package com.brinomex.audiocutter;

public enum MediaType {
    VIDEO, PHOTO, AUDIO
}
