/*
 * Lists taxi services, inflating one selected_places_taxi_list_item row per TaxiItem and showing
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

public class AdapterForSelectedPlacesTaxiList extends ArrayAdapter<TaxiItem> {
	private ArrayList<TaxiItem> values;
	private Context context;
	
	public AdapterForSelectedPlacesTaxiList(Context context, ArrayList<TaxiItem> values) {
		super(context, R.layout.selected_places_taxi_list_item, values);
		this.context = context;
		this.values = values;
		
	}
	
	@Override
	public int getCount() {
		// Counts the list given to the constructor, which the ArrayAdapter also holds, so changes
		// to that list show after notifyDataSetChanged.
		return values.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(
				R.layout.selected_places_taxi_list_item, 
				parent, 
				false);
		
		// The position must lie within the list's bounds, which getCount reports as its size.
		TaxiItem item = values.get(position);
		TextView taxiServiceTextView = (TextView) view.findViewById(R.id.selected_places_taxi_list_item_taxi_service_name_text_view);
		taxiServiceTextView.setText(item.name);
		
		return view;
		
	}
	
	
	
}
