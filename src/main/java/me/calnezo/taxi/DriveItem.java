/*
 * Plain holder for one drive_history row. DatabaseHandler reads and writes its package-private
 * fields directly.
 */
package me.calnezo.taxi;

public class DriveItem {
	
	int id;
	String location;
	String taxiName;
	String taxiNumber;
	String datetime;
	int city_id;
	String responseNumbers;
	String responseSMS;
	/**
	 * Integer flag; resetHighlighted sets it to 0.
	 */
	int highlighted;
	
	public DriveItem()
	{
		
	}
	/**
	 * The parameter order puts taxiNumber before taxiName, which matches the column order
	 * DatabaseHandler reads from the cursor.
	 */
	public DriveItem(int id, String location, String taxiNumber, String taxiName, String datetime, int city_id, String responseNumbers, String responseSMS, int highlighted) {
		super();
		
		this.id = id;
		this.location = location;
		this.taxiName = taxiName;
		this.taxiNumber = taxiNumber;
		this.datetime = datetime;
		this.city_id = city_id;
		this.responseNumbers = responseNumbers;
		this.responseSMS = responseSMS;
		this.highlighted = highlighted;
	}
	
	public int getID()
	{
		return this.id;
	}

}
