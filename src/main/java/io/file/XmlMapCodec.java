package io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Codec that encodes and decodes maps to XML.
 * 
 *
 */
public interface XmlMapCodec {
    /**
     * Encode the map to XML and write it to the stream.
     * 
     * @param map
     *            The map to encode.
     * @param stream
     *            The stream to write encoded map to.
     * @throws XmlPullParserException
     *             On error creating and running the parser.
     * @throws IOException
     *             On low level IO error.
     */
    void write(Map map, OutputStream stream) throws XmlPullParserException, IOException;

    /**
     * Decode the map from the XML provided by the stream.
     * 
     * @param reader
     *            The stream which provides the XML to decode.
     * @return The decoded XML map.
     * @throws XmlPullParserException
     *             On error creating and running the parser.
     * @throws IOException
     *             On low level IO error.
     */
    HashMap read(InputStream reader) throws XmlPullParserException, IOException;
}
