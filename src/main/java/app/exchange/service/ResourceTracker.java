/*
 * Holds the input streams, file attachments keyed by Long, and attachments gathered during a unit
 * of work, and closes the streams as a Closeable.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import android.annotation.SuppressLint;


import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceTracker implements Closeable
{
    public List<InputStream> streams = new LinkedList<>();

    @SuppressLint("UseSparseArrays")
    public Map<Long, FileAttachment> itemCache = new HashMap<>();

    public List<Attachment> attachments = new LinkedList<>();

    public boolean closed = false;

    @Override
    public void close() throws IOException
    {
        // Streams close in list order; an IOException from one stops the loop and leaves the later
        // ones unclosed.
        for (InputStream stream : streams)
        {
            stream.close();
        }
    }
}
