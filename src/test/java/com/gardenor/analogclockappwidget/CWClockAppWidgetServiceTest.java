/*
 * Checks that one service start shows every frame of the saved layout, in frameOrder, on all
 * placed widgets, and then leaves nothing queued on the main looper.
 */
package com.gardenor.analogclockappwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CWClockAppWidgetServiceTest
{
	@Test
	public void eachStartAnimatesEveryWidgetThroughTheFrameOrder()
	{
		Application context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int[] ids = widgets.createWidgets(CWClockAppWidgetProvider.class, R.layout.baseball_clock_appwidget, 2);
		// The widgets are created with the baseball layout, but the frames checked come from the
		// saved basketball layout.
		LayoutPreferences.setLayout(context, R.layout.basketball_clock_appwidget);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the update work queued by creating the widgets, so that it cannot be mistaken for
		// an animation step.
		looper.idle();

		Robolectric.buildService(CWClockAppWidgetService.class).create().startCommand(0, 1);
		for (int i = 0; i < CWClockAppWidgetProvider.frameOrder.length; i++)
		{
			// Frame 0 must already show once startCommand returns. Each later frame must show
			// after exactly one more main-looper task.
			if (i > 0)
				looper.runOneTask();
			int frame = CWClockAppWidgetProvider.frameOrder[i];
			for (int id : ids)
			{
				assertEquals(CWClockAppWidgetProvider.basketballFrames[frame],
						CWClockAppWidgetProviderTest.characterOf(widgets.getViewFor(id)));
			}
		}
		// Duration.ZERO here means no task is left queued, so the animation stops after the last
		// frame and does not loop.
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
	}
}
