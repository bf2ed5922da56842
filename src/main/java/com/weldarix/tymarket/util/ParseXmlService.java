/*
 * Reads XML with Android's pull parser. parseXml turns a flat settings document into a map from
 * element name to text and closes the stream. beginDocument and nextElement let a caller walk a
 * list of elements itself: first checking the root's name, then stopping at each start tag in turn
 * until the document ends.
 */
package com.weldarix.tymarket.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Small pull-parser helpers: a settings file read into a map, and stepping through a flat list
 * of elements.
 */
public class ParseXmlService {

    public ParseXmlService() {
    }

    /**
     * Reads a settings file such as
     * {@code <config><showDebugLog>true</showDebugLog><maxImTimes>3</maxImTimes></config>}: each
     * element that holds text becomes one entry, keyed by the element name.
     */
    public HashMap<String, String> parseXml(InputStream inStream) throws XmlPullParserException, IOException {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");
            // name is the element whose text may follow. Each end tag clears it, so text in a
            // parent after a child has closed is not stored under any name.
            String name = null;
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (type == XmlPullParser.END_TAG) {
                    name = null;
                } else if (type == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                    map.put(name, parser.getText().trim());
                }
                type = parser.next();
            }
        } finally {
            // The stream is closed even when parsing throws, so the caller must not read it again.
            inStream.close();
        }
        return map;
    }

    /** Moves to the first start tag, which must be firstElementName. */
    public static void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        // Skips every event that is not a start tag; reaching the end first means the document has
        // no element at all.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected "
                    + firstElementName);
        }
    }

    /** Moves to the next start tag, or to the end of the document. */
    public static void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int type;
        // The caller then checks getEventType for END_DOCUMENT to see whether the list is over;
        // otherwise getName is the next element.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
    }
}
