package app.io;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Unified interface for work with @Files, can be secure or file based for example
 */
public interface FileStorage<F extends File, S extends InputStream> {

    F getTempFile(String name) throws IOException;

    F getFile(Uri uri);

    /**
     * Input stream is not required to extend {@link java.io.FileInputStream}
     * If you use secure file access, you also not use native types to access file
     *
     * @return input stream for reads
     */
    S openInputStream(File f) throws FileNotFoundException;

    /**
     * Read bytes from specific file
     *
     * @return bytes from file
     */
    byte[] readBytes(Uri uri);

    /**
     * Read string from file
     *
     * @return string from file
     */
    String readString(Uri uri, Charset charset);

    /**
     * @return uri to file
     */
    Uri writeBytes(Uri fileUri, byte[] boundary);

    /**
     * False for a null or empty path.
     */
    boolean fileExists(String path);

    /**
     * Uri counterpart of fileExists, which takes a raw path.
     */
    boolean exists2(Uri uri);

    boolean delete(Uri uri);

    String getAbsolutePath(Uri uri);

    /**
     * A pure path test for the implementation's secure area; nothing on disk is checked.
     */
    boolean isSecurePath(String path);

    /*
    * File creation
    *
    * */
    boolean createFile(Uri uri) throws IOException;


    String readText(Uri uri);

    /**
     * Returns the Uri written, which may differ from any Uri built internally.
     */
    Uri saveAttachment(byte[] bytes, String name);
}
