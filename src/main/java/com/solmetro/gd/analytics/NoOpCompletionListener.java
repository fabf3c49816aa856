/*
 * Implements CompletionListener without adding code, so its defaults apply unchanged.
 */
package com.solmetro.gd.analytics;

public class NoOpCompletionListener implements CompletionListener {
    //do nothing
}
