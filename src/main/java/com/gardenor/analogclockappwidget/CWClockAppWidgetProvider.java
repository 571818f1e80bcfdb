/*
 * Runs a home-screen clock widget whose character image and layout come from one of three sports
 * themes, cycling to the next theme when the widget is tapped. Each update rebuilds RemoteViews
 * from the layout stored in LayoutPreferences, sets a frame from that layout's frame set when the
 * display is at rotation 0 or 180, and routes taps on the clock and the character back to this
 * receiver. Every broadcast and update first needs a certification check and a /proc/cpuinfo check
 * to pass; otherwise a toast is shown. The static widgetCount decides when CWClockAppWidgetService
 * is started and when it is stopped.
 */
package com.gardenor.analogclockappwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gardenor.cwappcert.CWAppCert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CWClockAppWidgetProvider extends AppWidgetProvider
{
    /**
     * The order here is the cycle that nextLayout walks, and entry 0 is the default when nothing
     * is stored.
     */
    public static final int[] layoutIds =
    {
    	R.layout.baseball_clock_appwidget,
		R.layout.basketball_clock_appwidget,
		R.layout.soccer_clock_appwidget
    };
    
	public static final int[] baseballFrames = 
	{
		R.drawable.baseball_00,
        R.drawable.baseball_01,
		R.drawable.baseball_02,
		R.drawable.baseball_03,
		R.drawable.baseball_04
	};

	public static final int[] basketballFrames = 
	{
		R.drawable.basketball_00,
        R.drawable.basketball_01,
		R.drawable.basketball_02,
		R.drawable.basketball_03,
		R.drawable.basketball_04
	};

	public static final int[] soccerFrames = 
	{
		R.drawable.soccer_00,
        R.drawable.soccer_01,
		R.drawable.soccer_02,
		R.drawable.soccer_03,
		R.drawable.soccer_04
	};
	
	/**
	 * Indices into a five-entry frame array, shown in this order; every value must stay below 5.
	 * Entry 0 is the resting frame used for static updates.
	 */
	public static final int[] frameOrder =
	{
		0, 1, 2, 3, 3, 3, 0, 4, 0
	};

	/**
	 * Identifies this provider so getAppWidgetIds can list every placed instance of it.
	 */
	public static final ComponentName providerComponent = new ComponentName(
            "com.gardenor.analogclockappwidget",
            "com.gardenor.analogclockappwidget.CWClockAppWidgetProvider"
			);
	
	/**
	 * Static, so it lasts only as long as the process; onUpdate resets it from the manager's list
	 * and onDeleted subtracts from it.
	 */
	public static int widgetCount = 0;
	
	/**
	 * A stored value of 0 falls back to the first layout, and the result is written back, so the
	 * default becomes persisted on first use.
	 */
	public static int loadLayout(Context context)
	{
		int layout = LayoutPreferences.getLayout(context);
		if (layout == 0)
			layout = layoutIds[0];
		LayoutPreferences.setLayout(context, layout);
		return layout;
	}
	
	/**
	 * Returns the entry after the given layout, wrapping around: soccer at index 2 gives (2 + 1) %
	 * 3 = 0, the baseball layout. An id not in layoutIds also yields layoutIds[0], because next
	 * starts there.
	 */
	public static int nextLayout(Context context, int layout)
	{
	    int next = layoutIds[0];
	    if (layout == 0)
	        layout = layoutIds[0];
	    for (int i = 0; i < layoutIds.length; i++)
	    {
	        if (layout == layoutIds[i])
	        {
	            next = layoutIds[(i + 1) % layoutIds.length];
	            break;
	        }
	    }
	    return next;
	}
	
	/**
	 * True before onUpdate has first set widgetCount, and again once deletions bring it back to
	 * zero.
	 */
	public static boolean isFirstWidget() {
		return (widgetCount == 0);
	}
	
	/**
	 * Runs a shell to read /proc/cpuinfo and returns true when the tenth line, minus its first
	 * space-separated token and one space, starts with the expected prefix after upper-casing.
	 * Read errors are printed and the result so far is returned.
	 */
	public static boolean isGardenorHardware()
    {
        boolean isEnable = false;
        String str = null;
        String[] command = {"/system/bin/sh", "-c", "cat /proc/cpuinfo"};
        
        Process process = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        
        try
        {
            process = Runtime.getRuntime().exec(command);
            inputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader, 1024);
            int count = 0;
            
            while ((str = bufferedReader.readLine()) != null)
            {
                // Only the line at index 9 is examined; it must split into at least three
                // space-separated parts.
                if (count == 9)
                {
                    String[] args = str.split("[ ]");
                    if ((args != null) && (args.length > 2))
                    {
                        String chipId = str.substring(args[0].length() + 1);
                        if (chipId != null)
                        {
                            chipId = chipId.toUpperCase();
                            if (chipId.startsWith("GARDENOR"))
                            {
                                isEnable = true;
                            }
                        }
                    }
                }
                
                count++;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each stream layer is closed on its own, ignoring close errors, so one failing close
            // does not skip the rest.
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    // Do nothing
                }
            }
            
            if (inputStreamReader != null)
            {
                try
                {
                    inputStreamReader.close();
                }
                catch (IOException e)
                {
                    // Do nothing
                }
            }
            
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    // Do nothing
                }
            }
        }
        
        return isEnable;
    }
	
	/**
	 * Any layout id outside the three cases returns null, which buildViews checks before indexing.
	 */
	public static int[] getFrames(Context context, int layout)
	{
		int[] frames = null;

		switch (layout)
		{
		case R.layout.baseball_clock_appwidget:
			frames = baseballFrames;
			break;
		case R.layout.basketball_clock_appwidget:
			frames = basketballFrames;
			break;
		case R.layout.soccer_clock_appwidget:
			frames = soccerFrames;
			break;
		}

		return frames;
	}

	/**
	 * clockFrame must be a valid index into the frame arrays, 0 to 4, as every frameOrder value
	 * is. loadLayout also persists the default layout here.
	 */
	public static RemoteViews buildViews(Context context, int clockFrame)
	{
		int layoutId = loadLayout(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		
		/* The character image is set only at rotation 0 or 180 */
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = display.getOrientation();
		// At other rotations the character image keeps whatever the layout defines.
		if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)
		{
		    int[] frames = getFrames(context, layoutId);

	        if ( frames != null ) {
	            views.setImageViewResource(R.id.character, frames[clockFrame]);
	        }
		}
		
		// Ids 1 and 2 tell the two tap targets apart; onReceive treats both the same way.
		views.setOnClickPendingIntent(R.id.clock, createClickIntent(context, 1));
		views.setOnClickPendingIntent(R.id.character, createClickIntent(context, 2));

		return views;
	}

	/**
	 * The view id goes into the data URI, for example "custom:2", so the two PendingIntents
	 * differ; with the same class, category and request code, intents without distinct data would
	 * match as one.
	 */
	private static PendingIntent createClickIntent(Context context, int viewId)
	{
		Intent intent = new Intent();
		
		intent.setClass(context, CWClockAppWidgetProvider.class);
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		intent.setData(Uri.parse("custom:" + viewId));
		
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// The service is stopped once no widgets remain.
		widgetCount -= appWidgetIds.length;
		
		Intent intent = new Intent(context, CWClockAppWidgetService.class);
		
		if (widgetCount == 0) {
			context.stopService(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The superclass dispatches standard widget broadcasts such as updates and deletions
		// before the checks below run.
		super.onReceive(context, intent);

		if (CWAppCert.isCertifiedDevice() && isGardenorHardware())
		{
		    if ( intent.hasCategory( Intent.CATEGORY_ALTERNATIVE ) )
		    {
		        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
		        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds( providerComponent );
		        
		        Uri uri = intent.getData();
		        // The scheme-specific part of "custom:2" is "2", which is parsed back into the
		        // tapped view id.
		        int viewId = Integer.parseInt( uri.getSchemeSpecificPart() );
		        
		        if ( ( viewId == 1 ) || ( viewId == 2 ) )
		        {
		            int layout = loadLayout( context );
		            int nextLayout = nextLayout( context, layout );
		            LayoutPreferences.setLayout( context, nextLayout );
		        }
	
		        // The service is started on every tap, whether or not it is already running.
		        Intent serviceIntent = new Intent(context, CWClockAppWidgetService.class);
		        context.startService(serviceIntent);

                for (int widgetId : appWidgetIds)
                {
                    // Each widget is reset to the resting frame under the newly selected layout.
                    RemoteViews views = buildViews(context, frameOrder[0]);
                    appWidgetManager.updateAppWidget(new int[] { widgetId }, views);
                }
		    }
		}
		else
		{
            Toast.makeText(context, context.getResources().getString(R.string.toast_msg_cannot_run_app), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		if (CWAppCert.isCertifiedDevice() && isGardenorHardware())
		{
		    for (int widgetId : appWidgetIds)
	        {
	            RemoteViews views = buildViews(context, frameOrder[0]);
	            appWidgetManager.updateAppWidget(new int[] { widgetId }, views);
	        }
	        
	        // The check runs before widgetCount is refreshed below, so the service is started only
	        // when no widget was counted yet.
	        if (isFirstWidget()) {
	            Intent intent = new Intent(context, CWClockAppWidgetService.class);
	            context.startService(intent);
	        }
	        
	        // The count is taken from the manager rather than incremented, so it matches all
	        // placed widgets.
	        widgetCount = appWidgetManager.getAppWidgetIds(providerComponent).length;
		}
		else
		{
            Toast.makeText(context, context.getResources().getString(R.string.toast_msg_cannot_run_app), Toast.LENGTH_LONG).show();
		}
	}
}
