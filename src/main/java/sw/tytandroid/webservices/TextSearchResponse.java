/*
 * Holds the matches as one list behind a getter and setter; the list is null until setElements
 * runs.
 */
package sw.tytandroid.webservices;

import java.util.ArrayList;

import sw.tytandroid.models.TextSearchElement;

/**
 * Answer of textSearch: the cities whose name matches.
 */
public class TextSearchResponse extends BaseResponse {
	private ArrayList<TextSearchElement> elements;

	public ArrayList<TextSearchElement> getElements() { return elements; }
	public void setElements(ArrayList<TextSearchElement> elements) { this.elements = elements; }
}
