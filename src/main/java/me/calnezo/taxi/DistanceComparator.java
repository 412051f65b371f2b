/*
 * Orders PlaceItem objects by ascending distanceInt, so sorting with this comparator puts the
 * nearest place first.
 */
package me.calnezo.taxi;

import java.util.Comparator;

public class DistanceComparator implements Comparator<PlaceItem> {

	@Override
	public int compare(PlaceItem placeItem1, PlaceItem placeItem2) {
		
		Integer i1 = placeItem1.distanceInt;
		Integer i2 = placeItem2.distanceInt;
		
		return i1.compareTo(i2);

	}

}
