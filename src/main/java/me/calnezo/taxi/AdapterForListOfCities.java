/*
 * Supplies the rows of a city list, inflating a dialog_city_item row for each CityItem and showing
 * only its name.
 */
package me.calnezo.taxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterForListOfCities extends ArrayAdapter<CityItem> {
	private Context context;
	private ArrayList<CityItem> values;
	
	public AdapterForListOfCities(Context context, ArrayList<CityItem> values) {
		super(context, R.layout.dialog_city_item, values);
		this.values = values;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return values.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A new row is inflated on every call; the parent supplies layout parameters only, and
		// attaching the row is left to the list.
		View view = inflater.inflate(R.layout.dialog_city_item, parent, false);
		
		CityItem item = values.get(position);
		TextView placeNameTextView = (TextView) view.findViewById(R.id.city_list_item_text_view);
		placeNameTextView.setText(item.name);
		
		
		return view;
	}
}
