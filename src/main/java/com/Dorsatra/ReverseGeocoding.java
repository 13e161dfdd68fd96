/*
 * Fetches a reverse-geocoding XML response for a latitude/longitude pair and passes each address
 * name it contains to onAddressParsed. setLocation must be called before download, which builds
 * the request URL from the stored strings and reads the whole body into one string. The body then
 * goes through a SAX parse driven by ReverseGeocodingParseHandler. Every name found, long or
 * short, reaches the same onAddressParsed hook synchronously, before download returns.
 */
package com.Dorsatra;

import android.content.Context;

import com.Download.DownloadAction;
import com.Server.Server;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReverseGeocoding extends DownloadAction{

    
    private Server _server;
    private Context _context;
    
    /**
     * Both coordinates are appended to the query exactly as given by setLocation, joined by a
     * comma.
     */
    private String _lat = null;
    private String _long = null;
    
    private final String ServerAddress = "http://maps.googleapis.com/maps/api/geocode/xml?sensor=false&latlng=";
    
    
    private boolean _success = false;
    
        
	public ReverseGeocoding(Context context)
	{
		super();
                this._context = context;
                
	}
        
        public void setLocation(String lat,String lon)
        {
            _lat = lat;
            _long = lon;
              
        }
	
	@Override
	public void download() {
		
		// _success is set to true only after the request and parseResponse both return without an
		// exception reaching this method.
		_success = false; // a repeated run that fails is not reported as done
		try
		{
						
			// form the address
			String urlFormed = ServerAddress + _lat + "," + _long;
			InputStream is = new URL(urlFormed).openStream();
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// response as one token; an empty body throws NoSuchElementException, which is caught
			// below and leaves _success false.
			Scanner scanner = new Scanner(is).useDelimiter("\\A");
			String s = scanner.next();
			// closes the stream and with it the connection
			scanner.close();
			
			
			// parse the string
			this.parseResponse(s);
			
			// parseResponse catches its own exceptions, so a malformed XML body still ends here
			// with _success set to true.
			_success = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	@Override
	public boolean downloadSuccessfull() {
		return _success;
	}
        
        
        private void parseResponse(String s)
        {
            try
            {

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // keep the parser from resolving external entities where supported
                    try
                    {
                        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    }
                    catch(Exception ignored)
                    {
                    }
                    ReverseGeocodingParseHandler xmlHandler = new ReverseGeocodingParseHandler();
                    // Long and short names are both forwarded to onAddressParsed, so an override
                    // receives both kinds in document order and cannot tell them apart.
                    xmlHandler.setListener(new ReverseGeocodingParseHandler.ReverseGeocodingParsingListener(){

                        @Override
                        public void onShortAddressParsed(String address) {
                            onAddressParsed(address);
                        }

                        @Override
                        public void onLongAddressParsed(String address) {
                            onAddressParsed(address);
                        }
                    });
                    xr.setContentHandler(xmlHandler);



                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(s));

                    // Parsing is synchronous: every handler callback, and so every onAddressParsed
                    // call, happens before parse returns.
                    xr.parse(is);
               
            }
            catch(Exception ex)
            {              
              ex.printStackTrace();
            }
            
        }
        
        /**
         * Hook for subclasses; the body here is empty, so parsed names are dropped unless it is
         * overridden.
         */
        public void onAddressParsed(String address)
        {

        }

	
}
