/*
 * Lacks the real enum's other values.
 */
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult. The player is not
 * rebuilt, so initializing always fails with SERVICE_MISSING.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
