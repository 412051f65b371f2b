/*
 * One city's numeric id and display name, used in the city list.
 */
package me.calnezo.taxi;

public class CityItem {
	int id;
	String name;
}
