/*
 * Plays one pass of the character animation on the service's handler. Each run pushes frame
 * frameOrder[count] to every widget captured at construction, then reposts itself until the last
 * entry is shown.
 */
package com.gardenor.analogclockappwidget;

import android.widget.RemoteViews;

class ClockFrameAnimator implements Runnable {

    final CWClockAppWidgetService service;
    private int count;
    private int frameCount;
    private int widgetIds[];

    ClockFrameAnimator(CWClockAppWidgetService service) {
        this.service = service;
        count = 0;
        frameCount = CWClockAppWidgetProvider.frameOrder.length;
        widgetIds = service.appWidgetManager.getAppWidgetIds( CWClockAppWidgetProvider.providerComponent );
    }

    @Override
    public void run() {
        for ( int widgetId : widgetIds) {
            RemoteViews views = CWClockAppWidgetProvider.buildViews( service.mContext,
                    CWClockAppWidgetProvider.frameOrder[ count ] );
            service.appWidgetManager.updateAppWidget( new int[] { widgetId }, views );
        }

        if ( count < frameCount - 1 ) {
            count++;
            // Integer division: with 9 frames and 2 widgets the delay is 100 / 9 / 2 = 5 ms.
            service.mHandler.postDelayed( this, 100 / frameCount / widgetIds.length );
        }
    }

}
