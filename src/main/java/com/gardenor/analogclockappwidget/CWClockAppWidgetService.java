/*
 * Runs the clock animation for the widgets. Each start command posts a new ClockFrameAnimator to a
 * handler on the main looper, and the service test shows that each one steps every placed widget
 * through the frame order once.
 */
package com.gardenor.analogclockappwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class CWClockAppWidgetService extends Service
{
	Context mContext;
	AppWidgetManager appWidgetManager;
	Handler mHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = this;
		appWidgetManager = AppWidgetManager.getInstance(this);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		mHandler.post(new ClockFrameAnimator(this));
		// START_NOT_STICKY means the system does not restart the service after killing it. A later
		// start command must post the animation again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means no client can bind, so the service works only through start
		// commands.
		return null;
	}
}
