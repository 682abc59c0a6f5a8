/*
 * Provides a home-screen widget whose button opens the Main activity. Each update builds one
 * RemoteViews and pushes that same view set to every widget id the system passes in.
 */
package com.brirenix.pool;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // One RemoteViews built with id -1 serves every id, because the click intent built below
        // does not depend on the id. An empty id array sends no update.
        final int N = appWidgetIds.length;
        RemoteViews views = buildUpdate(context, -1);
        for (int i = 0; i < N; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }

    static RemoteViews buildUpdate(Context context, int appWidgetId){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.btn, getLaunchPendingIntent(context, appWidgetId));
        return views;
    }


    private static PendingIntent getLaunchPendingIntent(Context context, int appWidgetId) {
        // The explicit intent targets Main and carries the launcher category. It is wrapped into
        // the activity PendingIntent below.
        Intent launchIntent = new Intent();
        launchIntent.setClass(context, Main.class);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // From API 23 the intent is marked immutable. FLAG_UPDATE_CURRENT keeps the one launch
        // intent with request code 0 that every placed widget holds.
        if (Build.VERSION.SDK_INT >= 23) {
            return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
