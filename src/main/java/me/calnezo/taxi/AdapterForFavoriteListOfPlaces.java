/*
 * Backs the favorite-places list, drawing one row per FavoritePlaceItem in a read-only or an
 * editable mode fixed at construction. In editable mode each row gets a delete area and an edit
 * icon. Deleting removes the item from the backing list, rewrites the whole list into the
 * "addresses" preference, refreshes this list and tells the home-screen widget to reload. The edit
 * icon opens AddFavoriteAddressActivity for a result, with the hosting context used as the
 * Activity.
 */
package me.calnezo.taxi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterForFavoriteListOfPlaces extends ArrayAdapter<FavoritePlaceItem>{
	private ArrayList<FavoritePlaceItem> values;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime; it picks which row icons show and whether rows react as
	 * list items.
	 */
	private Boolean isEditable;
	/**
	 * Request code passed to startActivityForResult so the hosting activity can tell the result of
	 * an edit apart.
	 */
	private final static int ADD_NEW_FAVOURITE = 200;
	
	public AdapterForFavoriteListOfPlaces(Context context, ArrayList<FavoritePlaceItem> values, Boolean isEditable) {
		super(context, R.layout.favorite_address_list_item, values);
		this.values = values;
		this.isEditable = isEditable;
		this.context = context;
		
	}
	
	@Override
	public int getCount() {
		return values.size();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// In editable mode rows are disabled as list items, so only the delete area and edit icon
		// inside a row react to taps.
		return !isEditable;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(
				R.layout.favorite_address_list_item, 
				parent, 
				false);
		
		// Final, so the click listeners below act on this exact item rather than on whatever sits
		// at this position later.
		final FavoritePlaceItem item = values.get(position);
		TextView favoritePlaceItemTitleTextView = (TextView) view.findViewById(R.id.favorite_list_of_places_text_view_title);
		ImageView favoritePlaceItemLeftImageViewCity = (ImageView) view.findViewById(R.id.favorite_list_of_places_list_item_left_image_city);
		ImageView favoritePlaceItemLeftImageViewDelete = (ImageView) view.findViewById(R.id.favorite_list_of_places_list_item_left_image_delete);
		ImageView favoritePlaceItemRightImageView = (ImageView) view.findViewById(R.id.favorite_list_of_places_list_item_right_image);
		FrameLayout favoritePlaceItemFrameLayout = (FrameLayout) view.findViewById(R.id.favorite_list_of_places_list_item_frame_layout);
		favoritePlaceItemTitleTextView.setText(item.title);
		
		if (isEditable){
			favoritePlaceItemRightImageView.setVisibility(View.VISIBLE);
			favoritePlaceItemLeftImageViewCity.setVisibility(View.INVISIBLE);
			favoritePlaceItemLeftImageViewDelete.setVisibility(View.VISIBLE);
			
			// The removal changes the list passed to the constructor, which the ArrayAdapter also
			// holds, so the adapter sees the change too.
			favoritePlaceItemFrameLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Remove from values list
					values.remove(item);
					
					// Save to Shared Preferences struct values
					String allInformationFromPref = "";
					
					// Records are joined by ":;:" and fields by ",:," in title, address, id order:
					// items A/a/1 and B/b/2 give "A,:,a,:,1:;:B,:,b,:,2", and an emptied list
					// stores the empty string.
					for (int i = 0; i<values.size(); i++){
						if (i == 0){
							allInformationFromPref = 
									values.get(i).title+
									",:,"+
									values.get(i).address+
									",:,"+
									values.get(i).id;
						}else{
							allInformationFromPref = allInformationFromPref+
									":;:"+
									values.get(i).title+
									",:,"+
									values.get(i).address+
									",:,"+
									values.get(i).id;
						}
					}
					// Delete and save to preferences
					FavoriteAddressActivity favoriteAddressActivity = (FavoriteAddressActivity) context;
					// The context must be a FavoriteAddressActivity here, or the cast above throws
					// before anything is saved.
					favoriteAddressActivity.listIsEmptyFunctionForRightBtnVisibility();
					TaxiApp.preferences.putString("addresses", allInformationFromPref);
					
					// Update UI
					AdapterForFavoriteListOfPlaces.this.notifyDataSetChanged();
					
					// Widgets sit outside this list, so they must be told separately about the
					// deletion.
					updateWidget(context);
				}
			});
			
			favoritePlaceItemRightImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Prefills the editor with the item's address, its title, and its id under the
					// "city_id" key.
					Intent i = new Intent(context, AddFavoriteAddressActivity.class);
					
					i.putExtra("address", item.address);
					i.putExtra("title", item.title);
					i.putExtra("city_id", item.id);
					
					((Activity) context).startActivityForResult(i, ADD_NEW_FAVOURITE);
					((Activity) context).overridePendingTransition(R.anim.slide_in_from_right_animation, R.anim.slide_out_from_right_animation);
				}
			});
		}else{
			favoritePlaceItemLeftImageViewDelete.setVisibility(View.INVISIBLE);
			favoritePlaceItemRightImageView.setVisibility(View.INVISIBLE);
			favoritePlaceItemLeftImageViewCity.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	/**
	 * The annotation marks this method as using a newer widget API so lint accepts the call.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void updateWidget(Context context){
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// Collects every placed instance of TaxiOrderWidgetProvider; with none placed the array is
		// empty and nothing is refreshed.
		int appWidgetIds[] = mgr.getAppWidgetIds(new ComponentName(context, TaxiOrderWidgetProvider.class));

		mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.taxi_order_widget_layout_favorite_places_list_view);
	}
	
}
