package app.exchange.service;

import android.annotation.SuppressLint;

import j.a.a.a.e.a.a;
import j.a.a.a.e.a.t;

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
    public Map<Long, t> itemCache = new HashMap<>();

    public List<a> attachments = new LinkedList<>();

    public boolean closed = false;

    @Override
    public void close() throws IOException
    {
        // Only the streams are closed. An IOException from one stream ends the loop before the
        // remaining streams are closed.
        for (InputStream stream : streams)
        {
            stream.close();
        }
    }
}
