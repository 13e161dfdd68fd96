/*
 * SAXParserFactory that wraps the JDK's built-in factory with namespace awareness switched on,
 * forwarding parser creation and features to it.
 */
package com.valdador.host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host behaviour: Android's default SAX parser reports local names, the JDK's only does so when
 * namespace-aware. Named by -Djavax.xml.parsers.SAXParserFactory for tests and the start.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property, so the wrapper
	 * never ends up wrapping itself.
	 */
	private final SAXParserFactory _factory = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		_factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return _factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Only features are forwarded; other setters inherited from SAXParserFactory change this
		// wrapper, not _factory, so parsers stay namespace-aware.
		_factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return _factory.getFeature(name);
	}
}
