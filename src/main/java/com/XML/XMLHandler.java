/*
 * Turns a response document into string maps and listener events, driven by the name lists taken
 * from a ParseTag. Each start of the record element or the root opens a fresh map seeded with that
 * element's listed attributes. Text of tracked elements is gathered in characters and, on their
 * end, stored in the map or reported through onTagParsed. When the record element closes, the map
 * goes to onSuccess, or to onFailure once a Result of "0" has been seen; a listener must be set
 * before parsing for any callback to fire.
 */
package com.XML;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {

	public interface XMLParseListener {
		public void onSuccess(HashMap<String, String> tagValue);

		public void onFailure(HashMap<String, String> tagValue);
		
		public void onTagParsed(String tag, String value);
		
		public void onAttrParsed(String attribute, String value);
	}
	
	private HashMap<String, String> tagValues;
	private boolean success = true;
	private ArrayList<String> tags = null;
	private ArrayList<String> uniqueTags = null;
	private ArrayList<String> uniqueAttr = null;
	private ArrayList<String> attributes = null;
	/**
	 * Set when a tracked element starts; while it is set, characters appends to tagValue.
	 */
	private boolean parse = false;
	private String refrenceTag = null;
	private String currentTag = null;
	private String tagValue = "";
	private XMLParseListener listener = null;

	public XMLHandler(ParseTag parseTag) {
		tags = parseTag.getParseTags();
		uniqueTags = parseTag.getUniqueTags();
		uniqueAttr = parseTag.getUniqueAttr();
		refrenceTag = parseTag.getRefrenceTag();
		attributes = parseTag.getAttributes();
	}
	
	public XMLHandler setXMLParseListener(XMLParseListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		try{
			String startTag = localName.toString();
			boolean inTag = tags.contains(startTag);
			boolean inUniqueTag = uniqueTags.contains(startTag);
			boolean inUniqueAttr = uniqueAttr.contains(startTag);
			if(inTag || inUniqueTag || inUniqueAttr){
				parse = true;
				currentTag = startTag;
				tagValue = "";
			}
			// Each record or root start replaces the map, so a repeated record element, one per
			// Blog for example, yields one map per record. Only this element's listed attributes
			// go into the map; other elements only report unique attributes to the listener.
			if(startTag.equals(refrenceTag) || startTag.equals(Tag.ROOT)){
				tagValues = new HashMap<String, String>();
				parseAttributes(atts);
			}else
				checkSingleAttributes(atts);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void checkSingleAttributes(Attributes atts){
		try{
			if(uniqueAttr.size() > 0 && atts.getLength() > 0){
				int size = uniqueAttr.size();
				String key = null;
				String value = null;
				for(int i = 0; i < size; i++){
					key = uniqueAttr.get(i);
					value = atts.getValue(key);
					if(value != null && listener != null)
						listener.onAttrParsed(key, value);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseAttributes(Attributes atts){
		try{
			if(attributes.size() > 0 && atts.getLength() > 0){
				int size = attributes.size();
				String key = null;
				String value = null;
				for(int i = 0; i < size; i++){
					key = attributes.get(i);
					value = atts.getValue(key);
					if(value != null)
						tagValues.put(key, value);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		try{
			String endTag = localName.toString();
			
			// This compares the collected text, so Result must be a tracked name for tagValue to
			// hold Result's own text. A 0 moves the record boundary to the root, so the failure
			// callback fires when the document closes.
			if(endTag.equals(Tag.RESULT) && tagValue.equals("0")){
				refrenceTag = Tag.ROOT;
				success = false;
			}
			
			boolean inTag = tags.contains(endTag);
			boolean inUniqueTag = uniqueTags.contains(endTag);
			boolean inUniqueAttr = uniqueAttr.contains(endTag);
			if(inTag || inUniqueTag || inUniqueAttr){
				if(currentTag != null){
					// With a listener set, a unique tag goes only to onTagParsed and parse stays
					// set. Otherwise the value goes into the current map, which throws and is
					// caught if no record or root element has started yet.
					if(listener != null && inUniqueTag){
						listener.onTagParsed(currentTag, tagValue);
					}else{
						parse = false;
						tagValues.put(currentTag, tagValue);
					}
					currentTag = null;
				}
			}
			if(endTag.equals(refrenceTag) && listener != null){
				if(success)
					listener.onSuccess(tagValues);
				else
					listener.onFailure(tagValues);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		try{
			if(parse){
				tagValue += new String(ch, start, length);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
