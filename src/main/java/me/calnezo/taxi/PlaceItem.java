/*
 * Holds one venue's display text and coordinates, filled by ListOfPlacesActivity's response
 * parsing.
 */
package me.calnezo.taxi;

public class PlaceItem {
	String title;
	String distance;
	double latitude;
	double longitude;
	String address;
	String city;
	int distanceInt;
}
