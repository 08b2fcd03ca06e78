/*
 * Pulls values out of an xLive XML response as SAX events arrive. startElement records the current
 * element from its local name and reads the xLive result attribute. characters stores the text
 * into the field for that element. endElement resets the state so that text between elements is
 * dropped. Callers read the public fields after parsing ends. Each field stays null if its element
 * never appears.
 */
package cn.sybedor.android.kss.appmaster;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KssXmlHandler extends DefaultHandler {
    // Flags for elements type.
    ElementType currentElement = ElementType.other;
    // xlive parameter values.
    public String xLiveResult = null, sValue = null, modTimeValue = null, fileVerValue = null;
    /**
     * Created anew at each kss start, so it holds only the last kss element's text, and it is null
     * if no kss element was seen.
     */
    public StringBuilder kssBuilder;

    @Override
    public final void characters(char[] buffer, int start, int length)
            throws SAXException {
        final String elementValue = new String(buffer, start, length);
        if (currentElement == ElementType.s) {
            // Retrieve value for <s> parameter.
            sValue = elementValue;
        } else if (currentElement == ElementType.kss)
            kssBuilder.append(elementValue);
        else if (currentElement == ElementType.fileVer) {
            // Retrieve value for <fileVer> parameter.
            fileVerValue = elementValue;
        } else if (currentElement == ElementType.modTime) {
            // Retrieve value for <modTime> parameter.
            modTimeValue = elementValue;
        }
        super.characters(buffer, start, length);
    }

    @Override
    public final void startElement(String namespaceURI, String localName,
                                   String qName, Attributes attr) throws SAXException {
        // localName is filled because the parser is namespace-aware. The xLive branch leaves
        // currentElement unchanged, so no text is stored for xLive itself.
        if (localName.equals("xLive")) {
            xLiveResult = attr.getValue("result");
        } else if (localName.equals("s")) {
            currentElement = ElementType.s;
        } else if (localName.equals("kss")) {
            currentElement = ElementType.kss;
            // The builder is reset here so that characters never appends to null while
            // currentElement is kss.
            kssBuilder = new StringBuilder();
        } else if (localName.equals("modTime")) {
            currentElement = ElementType.modTime;
        } else if (localName.equals("fileVer")) {
            currentElement = ElementType.fileVer;
        } else
            currentElement = ElementType.other;
        super.startElement(namespaceURI, localName, qName, attr);
    }

    @Override
    public final void endElement(String namespaceURI, String localName,
                                 String qName) throws SAXException {
        // Text after a closing tag belongs to no element the handler keeps.
        currentElement = ElementType.other;
        super.endElement(namespaceURI, localName, qName);
    }
}
