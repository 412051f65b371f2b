/*
 * Carries the city and taxi JSON text under one id, which HomeScreenActivity hands to
 * DatabaseHandler to add or update.
 */
package me.calnezo.taxi;

public class JsonValues {

	String cityJsonContent;
	String taxiJsonContent;
	int id;

	public JsonValues(int id, String cityContent, String taxiContent) {
		this.cityJsonContent = cityContent;
		this.taxiJsonContent = taxiContent;

		this.id = id;

	}
	
	/**
	 * Leaves id at 0 and both strings null; HomeScreenActivity sets the strings before addValues.
	 */
	public JsonValues() {

	}

	// getting ID
	public int getID() {
		return this.id;
	}

	// setting id
	public void setID(int id) {
		this.id = id;
	}
}
