/*
 * Hands each widget's list request a new TaxiOrderWidgetRemoteViewsFactory, built with the
 * application context and the intent that carries the widget id.
 */
package me.calnezo.taxi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TaxiOrderWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TaxiOrderWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
