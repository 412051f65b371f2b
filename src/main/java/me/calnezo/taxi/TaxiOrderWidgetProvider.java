/*
 * Builds the home-screen widget for each id passed to onUpdate. Each widget gets a favorite-places
 * list fed by TaxiOrderWidgetService, an empty-state text shown when that list has no rows, a
 * per-widget click template that opens SelectedPlaceActivity, and a header that opens
 * HomeScreenActivity. The rows supply the place details through fill-in intents, so this class
 * only sets up the parts the rows share.
 */
package me.calnezo.taxi;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TaxiOrderWidgetProvider extends AppWidgetProvider {

    public static final String ACTION = "me.calnezo.taxi.ACTION";
    public static final String EXTRA = "me.calnezo.taxi.EXTRA";
    Intent widgetClickIntent;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int i=0; i < appWidgetIds.length; i++) {

            Intent intent = new Intent(context, TaxiOrderWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intent equality ignores extras, so encoding the whole intent, widget id included,
            // into its data URI makes each widget's service intent distinct and keeps the system
            // from sharing one list factory across widgets.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.taxi_order_widget_layout);

            rv.setRemoteAdapter(R.id.taxi_order_widget_layout_favorite_places_list_view, intent);
            rv.setEmptyView(R.id.taxi_order_widget_layout_favorite_places_list_view, R.id.taxi_order_widget_no_favorite_places_text_view);

            // Reassigned on every loop pass, so after the loop it holds the last widget's
            // template.
            widgetClickIntent = new Intent(context, SelectedPlaceActivity.class);
            widgetClickIntent.setAction(TaxiOrderWidgetProvider.ACTION);
            widgetClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

            // This acts only as a template. Each row's fill-in intent adds its place extras when
            // the row is tapped. The widget id as request code keeps one template per widget.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, appWidgetIds[i], widgetClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.taxi_order_widget_layout_favorite_places_list_view, clickPendingIntent);

            Intent headerIntent = new Intent(context, HomeScreenActivity.class);
            // Request code 0 and the same target for every widget, so all headers share one
            // pending intent.
            PendingIntent pendingHeaderIntent = PendingIntent.getActivity(context, 0, headerIntent, 0);
            rv.setOnClickPendingIntent(R.id.widget_header, pendingHeaderIntent);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
