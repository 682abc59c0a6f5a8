/*
 * Starts each non-launcher entry point under Robolectric and checks where it leads. The widget's
 * button and the splash screen must each start Main, and the splash must also finish itself. The
 * instructions activity must lay out its text views.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnovan.EmptyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The ways into the game other than the launcher: the home-screen widget, the splash screen and
 * the instructions screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
	@Test
	public void widgetButtonStartsMain() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget returns the id used below to find this widget's own views.
		int id = widgets.createWidget(LuncherWidget.class, R.layout.widget);
		// A second widget placed later updates its own id alone; the first one's button still works.
		widgets.createWidget(LuncherWidget.class, R.layout.widget);
		View button = widgets.getViewFor(id).findViewById(R.id.btn);
		button.performClick();
		// The widget has no activity of its own, so the started intent is read from the
		// application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void splashGoesOnToMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void instructionsShowTheirTexts() {
		Activity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		// The expected tree is content root, then a scroll group, then a group holding the texts.
		// Any change to that nesting breaks the casts before the assertions run.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) empty.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup texts = (ViewGroup) scroll.getChildAt(0);
		assertEquals(3, texts.getChildCount());
		assertTrue(((TextView) texts.getChildAt(0)).getText().length() > 0);
		// The middle child is counted but its text is not checked.
		assertTrue(((TextView) texts.getChildAt(2)).getText().length() > 100);
	}
}
