/*
 * SAX content handler that collects the text of long_name and short_name elements and reports each
 * value to a listener as soon as the closing tag is seen. startElement clears the text buffer for
 * every element, characters appends to it, and endElement stores the buffered text and publishes
 * it. The last long and short values are kept in fields, and a listener is optional.
 */
package com.Dorsatra;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReverseGeocodingParseHandler extends DefaultHandler {

    private String _longAddress = null;
    private String _shortAddress = null;
    private ReverseGeocodingParsingListener _listener;
    private String _tagContent = null;
    private boolean _insideAddress = false;
    private boolean _insideLongName = false;
    private boolean _insideShortName = false;

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        try {
            // Clearing on every opening tag means the buffer holds only the text seen since the
            // most recent start tag.
            _tagContent = "";

            if (localName.equals(Tag.Address)) {
                _insideAddress = true;
            } else if (localName.equals(Tag.LongName)) {
                _insideLongName = true;
            } else if (localName.equals(Tag.ShortName)) {
                _insideShortName = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        try {

            if (localName.equals(Tag.Address)) {
                _insideAddress = false;
            } else if (localName.equals(Tag.LongName)) {
                _insideLongName = false;
                _longAddress = _tagContent;
                // With no listener set, values are only kept in _longAddress and _shortAddress and
                // are overwritten by each later element.
                if(_listener != null)
                    _listener.onLongAddressParsed(_longAddress);
            } else if (localName.equals(Tag.ShortName)) {
                _insideShortName = false;
                _shortAddress = _tagContent;
                if(_listener != null)
                    _listener.onShortAddressParsed(_shortAddress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        try {

            // SAX may deliver one text node in several calls, so pieces are appended; chunks "New
            // " and "York" end up as "New York".
            _tagContent += new String(ch, start, length);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void setListener(ReverseGeocodingParsingListener listener)
    {
        _listener = listener;
    }

    /**
     * Element names compared against localName in startElement and endElement.
     */
    public class Tag {

        public static final String Address = "address_component";
        public static final String LongName = "long_name";
        public static final String ShortName = "short_name";
    }
    
    /**
     * Callbacks run on the parsing thread, once for each closing long_name or short_name tag.
     */
    public interface ReverseGeocodingParsingListener
    {
        public void onShortAddressParsed(String address);
        public void onLongAddressParsed(String address);
        
    }
}
