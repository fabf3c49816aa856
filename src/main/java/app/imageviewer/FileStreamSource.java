package app.imageviewer;

import android.net.Uri;

import app.io.FileStorage;

/** Reads an attachment's file from the storage it was saved in. */
public final class FileStreamSource<S extends FileStorage> {
    public final S storage;

    public FileStreamSource(S storage) {
        this.storage = storage;
    }

    public byte[] read(String location) {
        return storage.readBytes(Uri.parse(location));
    }
}
