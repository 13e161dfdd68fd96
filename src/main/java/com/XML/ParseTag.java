/*
 * Holds the names a SAX handler picks out of a response: element names whose text goes into a
 * record map, element names reported one at a time, attribute names read from a record's opening
 * element, attribute names reported from any other element, and the element that bounds one
 * record. Each add method skips duplicates and returns this, so calls chain.
 */
package com.XML;

import java.util.ArrayList;

public class ParseTag {

	/**
	 * Null until set, in which case the handler opens a record map only at the root element.
	 */
	private String refrenceTag = null;
	private ArrayList<String> tags = new ArrayList<String>();
	private ArrayList<String> uniqueTags = new ArrayList<String>();
	private ArrayList<String> uniqueAttr = new ArrayList<String>();
	private ArrayList<String> attributes = new ArrayList<String>();

	public ParseTag() {
	}
	
	public ArrayList<String> getParseTags(){
		return tags;
	}
	
	public ArrayList<String> getAttributes(){
		return attributes;
	}

	/**
	 * Tag Name which end with '>'
	 */
	public ParseTag parseTag(String tagName) {
		if (!tags.contains(tagName)) {
			tags.add(tagName);
		}
		return this;
	}
	
	/**
	 * Attribute Name which end with "="
	 */
	public ParseTag parseAttribute(String attributeName) {
		if (!attributes.contains(attributeName)) {
			attributes.add(attributeName);
		}
		return this;
	}

	/**
	 * Tag Name which end with '>'
	 */
	public ParseTag singleParseTag(String tagName) {
		if (!uniqueTags.contains(tagName)) {
			uniqueTags.add(tagName);
		}
		return this;
	}
	
	/**
	 * Attribute Name which end with "="
	 */
	public ParseTag singleParseAttr(String attributeName) {
		if (!uniqueAttr.contains(attributeName)) {
			uniqueAttr.add(attributeName);
		}
		return this;
	}
	
	public ArrayList<String> getUniqueTags(){
		return uniqueTags;
	}
	
	public ArrayList<String> getUniqueAttr(){
		return uniqueAttr;
	}
	
	public boolean issingleParseTag(String tagName){
		return uniqueTags.contains(tagName);
	}

	public String getRefrenceTag() {
		return refrenceTag;
	}

	public ParseTag setRefrenceTag(String refrenceTag) {
		this.refrenceTag = refrenceTag;
		return this;
	}

}
