/*
 * Turns an XML response string into a filled KssXmlHandler using a namespace-aware SAX parser with
 * external entity and DTD loading switched off. Any exception during setup or parsing is printed
 * and yields null, so callers must check the result. The input stream is closed in the finally
 * block on both paths.
 */
package cn.sybedor.android.kss.appmaster;

import cn.sybedor.android.kss.utils.KssUtility;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

final class XmlResponseParser {
    static KssXmlHandler parse(final String responseXml) {
        BufferedInputStream bis = null;
        try {
            SAXParser parser = null;
            try {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true); // KssXmlHandler matches on localName
                disableExternalEntities(factory);
                parser = factory.newSAXParser();

                // The string is encoded as UTF-8 bytes. A null responseXml throws here and ends as
                // a null return.
                bis = new BufferedInputStream(new ByteArrayInputStream(responseXml.getBytes("utf-8")));
                final KssXmlHandler kssXmlHandler = new KssXmlHandler();
                parser.parse(bis, kssXmlHandler);

                return kssXmlHandler;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            KssUtility.closeInputStream(bis);
        }
        return null;
    }

    // Best effort: parsers that do not know a feature keep their defaults.
    private static void disableExternalEntities(SAXParserFactory factory) {
        final String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };
        // Each feature is set in its own try, so one unsupported name does not stop the rest from
        // being set.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (Exception ignored) {
            }
        }
    }
}
