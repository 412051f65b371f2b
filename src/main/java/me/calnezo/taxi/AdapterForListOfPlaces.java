/*
 * Renders the place list, showing each PlaceItem's title, address and distance in a
 * list_of_places_row_layout row.
 */
package me.calnezo.taxi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterForListOfPlaces extends ArrayAdapter<PlaceItem>{
	private ArrayList<PlaceItem> values;
	private Context context;
	
	public AdapterForListOfPlaces(Context context, ArrayList<PlaceItem> values) {
		super(context, R.layout.list_of_places_row_layout, values);
		this.values = values;
		this.context = context;
		
	}
	
	@Override
	public int getCount() {
		return values.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(
				R.layout.list_of_places_row_layout, 
				parent, 
				false);
		
		PlaceItem item = values.get(position);
		TextView placeNameTextView = (TextView) view.findViewById(R.id.list_of_places_row_layout_text_view_place_name);
		TextView placeAddressTextView = (TextView) view.findViewById(R.id.list_of_places_row_layout_text_view_place_address);
		TextView placeDistanceTextView = (TextView) view.findViewById(R.id.list_of_places_row_layout_text_view_place_distance);
		placeNameTextView.setText(item.title);
		// An empty address hides its view with GONE, so the row collapses instead of leaving a
		// blank line. Each row is freshly inflated, so the view starts visible in every other row.
		if (item.address.equalsIgnoreCase("")){
			placeAddressTextView.setVisibility(View.GONE);
		}else{
			placeAddressTextView.setText(item.address);
		}
		// The distance is shown exactly as the item's string holds it; nothing is formatted here.
		placeDistanceTextView.setText(item.distance);
		return view;
	}
	
}
