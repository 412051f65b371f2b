/*
 * Plain holder for one saved favourite: its title, address and numeric id.
 */
package me.calnezo.taxi;

public class FavoritePlaceItem {
	
	String title, address;
	int id;

}
