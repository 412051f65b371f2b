/*
 * Tests the home-screen widget of favourite addresses. setUp writes two favourites into the
 * preferences. One test renders the widget through ShadowAppWidgetManager, lays it out and clicks
 * a row through to the place screen and back home. The other drives the RemoteViewsFactory
 * directly to check that it rereads the favourites.
 */
package me.calnezo.taxi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class TaxiOrderWidgetTest {
	Application app;

	@Before
	public void setUp() {
		app = (Application) TestSupport.application();
		// Records are split by :;: and fields by ,:, as title, address and city id: Home at Main
		// St 1 in city 7, Work at Elm Rd 5 in city 3.
		TaxiApp.preferences.putString("addresses", "Home,:,Main St 1,:,7:;:Work,:,Elm Rd 5,:,3");
	}

	String title(View row) {
		return ((TextView) row.findViewById(R.id.favorite_list_of_places_text_view_title)).getText().toString();
	}

	@Test
	public void widgetListsFavouritesAndARowOrdersFromThatAddress() throws Exception {
		TestSupport.storeAssetData(app);
		AppWidgetManager mgr = AppWidgetManager.getInstance(app);
		ShadowAppWidgetManager host = shadowOf(mgr);
		int id = host.createWidget(TaxiOrderWidgetProvider.class, R.layout.taxi_order_widget_layout);
		// the remote adapter binds only inside a host view, so update again once there
		View widget = host.getViewFor(id);
		new AppWidgetHostView(app).addView(widget);
		host.getAppWidgetProviderFor(id).onUpdate(app, mgr, new int[] { id });
		// Measuring and laying out at 480 by 800 makes the ListView create its row views, which
		// getChildCount and getChildAt then count.
		widget.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 800);
		ListView list = widget.findViewById(R.id.taxi_order_widget_layout_favorite_places_list_view);
		assertEquals(2, list.getChildCount());
		assertEquals("Home", title(list.getChildAt(0)));
		assertEquals("Work", title(list.getChildAt(1)));
		// Robolectric's adapter applies rows without the collection flag a real host sets
		RemoteViews row = (RemoteViews) list.getAdapter().getItem(1);
		row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		row.reapply(app, list.getChildAt(1));
		// Row 1 is Work, so the order screen shows Elm Rd 5, and city 3 resolves to Example Town
		// in the asset data.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent order = shadowOf(app).getNextStartedActivity();
		assertEquals(SelectedPlaceActivity.class.getName(), order.getComponent().getClassName());
		SelectedPlaceActivity place = Robolectric.buildActivity(SelectedPlaceActivity.class, order).setup().get();
		assertEquals("Elm Rd 5", ((TextView) place.findViewById(R.id.selected_place_relative_layout_address_layout_address)).getText().toString());
		assertEquals("Example Town", ((TextView) place.findViewById(R.id.selected_places_layout_city_name_text_view)).getText().toString());
		// A place screen opened from the widget starts the home screen when it finishes.
		place.finish();
		assertEquals(HomeScreenActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.widget_header).performClick();
		assertEquals(HomeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void factoryReloadsWhenFavouritesChange() {
		// An empty intent is enough to get the factory, and onCreate loads the two favourites from
		// setUp.
		RemoteViewsFactory f = Robolectric.setupService(TaxiOrderWidgetService.class).onGetViewFactory(new Intent());
		f.onCreate();
		assertEquals(2, f.getCount());
		TaxiApp.preferences.putString("addresses", "Office,:,Oak Av 9,:,7");
		// onDataSetChanged rereads the preferences, so one record gives one row and an empty
		// string gives none, not one empty row.
		f.onDataSetChanged();
		assertEquals(1, f.getCount());
		View row = f.getViewAt(0).apply(app, new FrameLayout(app));
		assertEquals("Office", title(row));
		assertEquals(app.getResources().getColor(R.color.custom_color_for_text),
				((TextView) row.findViewById(R.id.favorite_list_of_places_text_view_title)).getCurrentTextColor());
		TaxiApp.preferences.putString("addresses", "");
		f.onDataSetChanged();
		assertEquals(0, f.getCount());
	}
}
