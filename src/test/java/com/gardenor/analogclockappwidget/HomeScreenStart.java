/*
 * Places two widgets the way a home screen would and prints the views each one shows.
 */
package com.gardenor.analogclockappwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's part, run by the README's start command: places two widgets and prints what
 * they show.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart
{
	@Test
	public void placeTwoWidgets() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		PackageManager packageManager = context.getPackageManager();
		// Reads the appwidget-provider XML named in the meta-data of the provider's receiver
		// declaration.
		XmlResourceParser info = packageManager.getReceiverInfo(CWClockAppWidgetProvider.providerComponent,
				PackageManager.GET_META_DATA).loadXmlMetaData(packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (info.next() != XmlResourceParser.START_TAG);
		// Reads initialLayout in the android namespace, with 0 if the attribute is absent. This
		// creates the widgets with the layout the manifest gives.
		int initialLayout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
				"initialLayout", 0);
		// createWidgets sends the provider its update, so each view already reflects the
		// certification check.
		for (int id : widgets.createWidgets(CWClockAppWidgetProvider.class, initialLayout, 2))
		{
			ViewGroup widget = (ViewGroup) widgets.getViewFor(id);
			StringBuilder shown = new StringBuilder("widget " + id + " shows");
			// Names each direct child by class and resource entry name. getResourceEntryName
			// throws for a child without an id, so every child needs one.
			for (int i = 0; i < widget.getChildCount(); i++)
			{
				View child = widget.getChildAt(i);
				shown.append(' ').append(child.getClass().getSimpleName()).append(' ')
						.append(context.getResources().getResourceEntryName(child.getId()));
			}
			// Prints the drawable entry name of the character frame that the widget ended with.
			int character = CWClockAppWidgetProviderTest.characterOf(widget);
			System.out.println(shown + " = " + context.getResources().getResourceEntryName(character));
		}
		// With the uncertified stub, this prints the refusal toast that placing the widgets shows.
		System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
	}
}
