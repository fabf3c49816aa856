package com.solmetro.gd.analytics;

import java.io.File;

/**
 * Saves and deletes request payload files.
 */
public interface FileStorage {

    /**
     * Saves the payload file for a request
     * @param data the payload file
     * @param request the request the payload belongs to
     */
    void save(File data, Request request);

    /**
     * Deletes the payload file for a request
     * @param data the payload file
     * @param request the request the payload belongs to
     */
    void delete(File data, Request request);
}
