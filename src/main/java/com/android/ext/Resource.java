/*
 * Loads an Android-style strings file from the app's assets into a name-to-text map, choosing a
 * folder by the current locale. The constructor does all the parsing, so later getString calls are
 * plain map lookups. Any parse or IO error is swallowed, leaving the map empty or only partly
 * filled.
 */
package com.android.ext;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Resource {
    private HashMap<String, String> res = new HashMap<String, String>();

    public Resource(Context context, String filename) {
        AssetManager asset_mgr = context.getAssets();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Stores only the first character chunk after a string start tag, trimmed. key is
            // cleared after use and set empty for every other element, so text outside string
            // elements is ignored.
            ContentHandler cHandler = new DefaultHandler() {
                private String key;
                public void startElement (String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    key = (localName.equals("string")) ? attributes.getValue("", "name") : "";
                }
                public void characters (char[] ch, int start, int length)
                        throws SAXException {
                    if (key != "") {
                        res.put(key, new String(ch, start, length).trim());
                        key = "";
                    }
                }
            };
            reader.setContentHandler(cHandler);
            Locale locale = context.getResources().getConfiguration().locale;
            // Locale.toString gives language_COUNTRY, so a zh_CN locale reads values_zh_CN/ and a
            // plain en locale reads values_en/.
            String local_values_path = String.format("values_%s/", locale.toString());
            try {
                reader.parse(new InputSource(asset_mgr.open(local_values_path + filename)));
            }
            catch (FileNotFoundException e) {
                // A missing locale folder falls back to values_es/ for any Spanish variant such as
                // es_MX, and to values/ otherwise; a missing fallback file ends in the outer
                // catch.
                if (locale.getLanguage().equals("es")) {
                    reader.parse(new InputSource(asset_mgr.open("values_es/" + filename)));
                }
                else {
                    reader.parse(new InputSource(asset_mgr.open("values/" + filename)));
                }
            }
        }
        catch (Exception e) {
            /* Don't need to handle the error */
        }
    }

    public String getString(String key) {
        // Returns null for a name that was not loaded.
        return res.get(key);
    }

    public String getString(String key, Object ... args) {
        // Applies String.format to the stored text, so the entry's format specifiers must match
        // args.
        return String.format(res.get(key), args);
    }
}
