/*
 * Robolectric tests of the widget provider. They cover refusal on an uncertified device, loading
 * and cycling of the saved layout, the choice of frame by display rotation, and stopping the
 * service when the last widget is removed.
 */
package com.gardenor.analogclockappwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CWClockAppWidgetProviderTest
{
	private Application context;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		// widgetCount is static and survives between tests in one process, so each test starts it
		// at zero.
		CWClockAppWidgetProvider.widgetCount = 0;
	}

	/**
	 * Gets the drawable resource id behind the character image in an inflated widget. The service
	 * test and HomeScreenStart use it to see which frame is shown.
	 */
	static int characterOf(View widget)
	{
		ImageView character = widget.findViewById(R.id.character);
		return shadowOf(character.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void uncertifiedDeviceRefusesPlacingAndTapping()
	{
		String refusal = context.getString(R.string.toast_msg_cannot_run_app);
		// The CWAppCert stub certifies nothing, so this device counts as uncertified.
		assertFalse(CWClockAppWidgetProvider.isGardenorHardware());

		// Creating a widget runs the provider's update. Here that must only show the refusal
		// toast: it counts no widget, starts no service and leaves the saved layout at 0.
		shadowOf(AppWidgetManager.getInstance(context)).createWidget(CWClockAppWidgetProvider.class,
				R.layout.baseball_clock_appwidget);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		assertEquals(0, CWClockAppWidgetProvider.widgetCount);
		assertNull(shadowOf(context).getNextStartedService());
		assertEquals(0, LayoutPreferences.getLayout(context));

		ShadowToast.reset();
		RemoteViews views = CWClockAppWidgetProvider.buildViews(context, 0);
		// The click fires the clock's pending intent. Idling the main looper delivers it before
		// the asserts run.
		views.apply(context, new FrameLayout(context)).findViewById(R.id.clock).performClick();
		shadowOf(context.getMainLooper()).idle();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
		// The tap still leaves the baseball layout saved, which comes from buildViews loading the
		// layout, but it starts no service.
		assertEquals(R.layout.baseball_clock_appwidget, LayoutPreferences.getLayout(context));
		assertNull(shadowOf(context).getNextStartedService());
	}

	@Test
	public void loadLayoutSavesBaseballWhenNothingIsSaved()
	{
		assertEquals(R.layout.baseball_clock_appwidget, CWClockAppWidgetProvider.loadLayout(context));
		assertEquals(R.layout.baseball_clock_appwidget, LayoutPreferences.getLayout(context));
	}

	@Test
	public void nextLayoutCyclesAndFallsBackToBaseball()
	{
		int[] ids = CWClockAppWidgetProvider.layoutIds;
		assertEquals(ids[1], CWClockAppWidgetProvider.nextLayout(context, ids[0]));
		assertEquals(ids[2], CWClockAppWidgetProvider.nextLayout(context, ids[1]));
		assertEquals(ids[0], CWClockAppWidgetProvider.nextLayout(context, ids[2]));
		// An id that is not in layoutIds, here a view id, falls back to the first layout.
		assertEquals(ids[0], CWClockAppWidgetProvider.nextLayout(context, R.id.clock));
	}

	@Test
	public void buildViewsSetsTheFrameOnlyUpright()
	{
		LayoutPreferences.setLayout(context, R.layout.soccer_clock_appwidget);
		// Upright, frame 3 shows soccer_03. Rotated by 90 degrees, the same call shows soccer_00,
		// so the frame argument is ignored and frame 0 is used.
		RemoteViews views = CWClockAppWidgetProvider.buildViews(context, 3);
		assertEquals(R.layout.soccer_clock_appwidget, views.getLayoutId());
		assertEquals(R.drawable.soccer_03, characterOf(views.apply(context, new FrameLayout(context))));

		shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
				.setRotation(Surface.ROTATION_90);
		views = CWClockAppWidgetProvider.buildViews(context, 3);
		assertEquals(R.drawable.soccer_00, characterOf(views.apply(context, new FrameLayout(context))));
	}

	@Test
	public void lastRemovedWidgetStopsTheService()
	{
		// Each onDeleted lowers the count by the number of ids. Going from 3 to 2 stops nothing,
		// and going from 2 to 0 stops the service.
		CWClockAppWidgetProvider.widgetCount = 3;
		new CWClockAppWidgetProvider().onDeleted(context, new int[] { 1 });
		assertEquals(2, CWClockAppWidgetProvider.widgetCount);
		assertNull(shadowOf(context).getNextStoppedService());

		new CWClockAppWidgetProvider().onDeleted(context, new int[] { 2, 3 });
		assertEquals(0, CWClockAppWidgetProvider.widgetCount);
		Intent stopped = shadowOf(context).getNextStoppedService();
		assertEquals(CWClockAppWidgetService.class.getName(), stopped.getComponent().getClassName());
	}
}
