/*
 * Supplies the rows of the widget's favorite-places list from a delimited string saved under the
 * "addresses" preference. onCreate and onDataSetChanged reparse that string into the values list,
 * and getCount and getViewAt read from it. Each row carries a fill-in intent that is merged with
 * the provider's click template when the row is tapped.
 */
package me.calnezo.taxi;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TaxiOrderWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context = null;
    private int appWidgetId;
    private ArrayList<FavoritePlaceItem> values = new ArrayList<FavoritePlaceItem>();

    public TaxiOrderWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Records are split on ":;:" and fields on ",:,", giving title, address text, then an integer
     * id; for example "A,:,B,:,7" yields one item with title A, address B and id 7. Clears and
     * refills the same values list and returns it, so callers that assign the result keep one
     * list. An empty or missing preference leaves the list empty.
     */
    public ArrayList<FavoritePlaceItem> loadFavoriteAddresses(){
        values.clear();
        String allInformation = TaxiApp.preferences.getString("addresses", "");
        if (allInformation != null && !allInformation.equalsIgnoreCase("")) {
            String[] addresses = allInformation.split(":;:");
            for(String address : addresses){
                String[] token = address.split(",:,");
                String title = token[0];
                String addressInstruction = token[1];
                int id = Integer.parseInt(token[2]);
                FavoritePlaceItem item = new FavoritePlaceItem();
                item.title = title;
                item.address = addressInstruction;
                item.id = id;
                values.add(item);
            }
        }
        return values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it stays the same only while the stored order does.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the framework show its default loading row.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews item = new RemoteViews(this.context.getPackageName(),
                R.layout.favorite_address_list_item);
        FavoritePlaceItem favItem = values.get(position);
        item.setTextViewText(R.id.favorite_list_of_places_text_view_title, favItem.title);
        item.setTextColor(R.id.favorite_list_of_places_text_view_title, context.getResources().getColor(R.color.custom_color_for_text));
        // Only the title is shown; the right-hand image is hidden but still keeps its space in the
        // layout.
        item.setViewVisibility(R.id.favorite_list_of_places_list_item_right_image, View.INVISIBLE);

        Bundle extras = new Bundle();
        extras.putInt(TaxiOrderWidgetProvider.EXTRA, position);

        // These extras and flags, plus the position under the provider's EXTRA key, are merged
        // into that widget's template from TaxiOrderWidgetProvider. SelectedPlaceActivity then
        // receives the tapped place's address, title and city_id, with widget set to true.
        Intent fillIntent = new Intent();
        fillIntent.putExtra("address", favItem.address);
        fillIntent.putExtra("title", favItem.title);
        fillIntent.putExtra("city_id", favItem.id);
        fillIntent.putExtra("widget", true);
        fillIntent.putExtras(extras);
        fillIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fillIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        item.setOnClickFillInIntent(R.id.favorite_list_of_places_list_item_relative_layout, fillIntent);

        return item;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        values = loadFavoriteAddresses();
    }

    @Override
    public void onDataSetChanged() {
        values = loadFavoriteAddresses();
    }

    @Override
    public void onDestroy() {
        // Empties the list so getCount reports zero after teardown.
        values.clear();
    }
}
