/*
 * Orders DriveItems by highlighted, descending: given values 1 and 0, the item with 1 sorts first.
 */
package me.calnezo.taxi;

import java.util.Comparator;

public class ResponseComparator implements Comparator<DriveItem> {
	@Override
	public int compare(DriveItem driveItem1, DriveItem driveItem2) {
		Integer first = driveItem1.highlighted;
		Integer second = driveItem2.highlighted;
		return second.compareTo(first);
	}
}
