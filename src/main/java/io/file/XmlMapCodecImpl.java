package io.file;

import android.util.Xml;

import app.notes.list.AppHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlMapCodecImpl implements XmlMapCodec {

    public XmlMapCodecImpl(final XmlContext ctx) {
    }

    /**
     * Encode the map to XML and write it to the stream.
     * 
     * @param xmlMap
     *            The map to encode into XML.
     * @param stream
     *            The stream to write the encoded map to.
     * @throws XmlPullParserException
     *             On error creating and running the parser.
     * @throws IOException
     *             On low level IO error.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public void write(final Map xmlMap, final OutputStream stream)
            throws XmlPullParserException, IOException {
        final org.xmlpull.v1.XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(stream, "utf-8");
        serializer.startDocument(/* encoding */null, /* standalone */true);
        // Indenting is switched on after the declaration and before any element is written.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        AppHelpers.writeMapXml(xmlMap, null, /* xmlSerializer */serializer);
        // The stream stays open, so flushing is what passes the finished document on to the
        // caller.
        serializer.flush();
    }

    /**
     * Decode the map from the XML provided by the stream.
     * 
     * @param reader
     *            The stream which provides the XML to decode.
     * @return The decoded XML map.
     * @throws XmlPullParserException
     *             On error creating and running the parser.
     * @throws IOException
     *             On low/system level IO error.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public HashMap read(final InputStream reader) throws XmlPullParserException, IOException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the input.
        xmlPullParser.setInput(reader, null);
        final String[] name = new String[1];
        final int eventType = xmlPullParser.getEventType();
        // Skip ahead to the first start tag
        decode: for (int event = eventType;; event = xmlPullParser.next()) {
            switch (event) {
            case (XmlPullParser.END_TAG): {
                throw new XmlPullParserException("Unexpected end tag at: "
                        + xmlPullParser.getName());
            }
            case (XmlPullParser.TEXT): {
                throw new XmlPullParserException("Unexpected text: " + xmlPullParser.getText());
            }
            case (XmlPullParser.START_TAG): {
                break decode;
            }
            case (XmlPullParser.END_DOCUMENT): {
                throw new XmlPullParserException("Unexpected end of document");
            }
            }
        }
        // Throws ClassCastException if the root value is not a HashMap.
        return (HashMap) AppHelpers.readXmlValue(xmlPullParser, name);
    }
}
