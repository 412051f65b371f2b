/*
 * Plain field holder for one taxi entry with its id, city_id, number and responseNumbers.
 */
package me.calnezo.taxi;

public class TaxiItem {
	int id;
	String name;
	int city_id;
	String number;
	String vozila;
	String responseNumbers;
}
