/*
 * Stand-in for the launcher's part that Robolectric lacks: its AppWidgetManager ignores
 * updateAppWidget(ComponentName, RemoteViews) and partiallyUpdateAppWidget, so this hands those views to the
 * widgets placed for that provider: a full update replaces what they show, a partial one adds to it.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        setAlwaysRecreateViewsDuringUpdate(true);
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
    }
}
