// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.solib;

public interface SOSecureFS {
    boolean closeFile(Object file);

    boolean copyFile(String source, String destination);

    boolean createDirectory(String path);

    boolean createFile(String path);

    boolean deleteFile(String name);

    boolean fileExists(String name);

    FileAttributes getFileAttributes(String name);

    Object getFileHandleForReading(String path);

    Object getFileHandleForUpdating(String path);

    Object getFileHandleForWriting(String path);

    long getFileLength(Object file);

    long getFileOffset(Object file);

    String getSecurePath();

    String getSecurePrefix();

    String getTempPath();

    boolean isSecurePath(String filePath);

    int readFromFile(Object file, byte[] bytes);

    boolean recursivelyRemoveDirectory(String path);

    boolean renameFile(String source, String destination);

    boolean seekToFileOffset(Object file, long offset);

    boolean setFileLength(Object file, long length);

    boolean syncFile(Object file);

    int writeToFile(Object file, byte[] bytes);

    class FileAttributes {
        public long length;
        public long lastModified;
        public boolean isHidden;
        public boolean isDirectory;
        public boolean isWriteable;
        public boolean isSystem;
    }
}
