/*
 * Robolectric tests of the main screen, always opened through the package's launcher intent so the
 * manifest entry is tested along with the activity. The static helpers launch, tapToggle and
 * assertStatus are imported by the other test classes, so their behaviour is shared. The tests
 * cover the first layout, the agreement between R and the packaged resources, the addresses opened
 * by tapping, and how back depends on the toggle.
 */
package com.bellarel.callannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 6, 7 and 8: the main screen as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerViewTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the main screen through the manifest's launcher intent. */
	static CallAnnouncerView launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		// A package with no launcher activity gives a null intent here, and the next line then
		// fails with a NullPointerException rather than an assertion.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CallAnnouncerView.class.getName(), launcher.getComponent().getClassName());
		// setup() runs the whole start sequence, ending with a resumed, visible activity.
		return Robolectric.buildActivity(CallAnnouncerView.class, launcher).setup().get();
	}

	/** Taps the toggle and lets the phone run what that asked for. */
	static void tapToggle(CallAnnouncerView view)
	{
		view.findViewById(R.id.ToggleButton01).performClick();
		// Clicks can post work to the main looper, such as service connection callbacks. Without
		// idle(), that work would not have run when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The status line shows this icon and text. */
	static void assertStatus(CallAnnouncerView view, int icon, String text)
	{
		// The drawable is compared by the resource it was inflated from, not by its pixels.
		assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.ImageStatus)).getDrawable()).getCreatedFromResId());
		assertEquals(text, ((TextView) view.findViewById(R.id.secondLine)).getText().toString());
	}

	@Test
	public void mainScreenOpensWithItsViews()
	{
		CallAnnouncerView view = launch();

		assertTrue(view.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertFalse(((ToggleButton) view.findViewById(R.id.ToggleButton01)).isChecked());
		assertStatus(view, R.drawable.iconoff, "Disabled");
		assertEquals(R.drawable.logo, shadowOf(((ImageView) view.findViewById(R.id.Image)).getDrawable()).getCreatedFromResId());
		assertEquals("www.vendor.example", ((TextView) view.findViewById(R.id.website)).getText().toString());
		assertEquals("contacts@vendor.example", ((TextView) view.findViewById(R.id.contacts)).getText().toString());
	}

	/** Every resource that res/ holds keeps the number that R.java gives it. */
	@Test
	public void resourcesKeepTheNumbersOfR() throws Exception
	{
		Resources resources = app.getResources();
		int found = 0;
		// Each nested class of R, such as id or drawable, has a simple name that is also the
		// resource type that getIdentifier expects.
		for (Class<?> type : R.class.getClasses())
		{
			for (Field field : type.getFields())
			{
				// Fields that are not int, such as styleable arrays, are skipped.
				if (field.getType() != int.class)
					continue;
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
				// A result of 0 means the packaged resources have no entry of that name and type,
				// so the field is not checked or counted.
				if (id != 0)
				{
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					found++;
				}
			}
		}
		// This total is fixed, so adding or removing a resource that resolves means updating it.
		assertEquals(20, found);
	}

	@Test
	public void logoWebsiteAndContactsOpenTheVendorsAddresses()
	{
		CallAnnouncerView view = launch();

		view.findViewById(R.id.Image).performClick();
		assertOpened(view, "http://www.vendor.example");
		view.findViewById(R.id.website).performClick();
		assertOpened(view, "http://www.vendor.example");
		view.findViewById(R.id.contacts).performClick();
		assertOpened(view, "mailto:\"Vendor\" <contacts@vendor.example>");
	}

	private static void assertOpened(CallAnnouncerView view, String address)
	{
		// Started intents are taken one at a time in order, so each call checks the intent from
		// the click just before it.
		Intent opened = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(address, opened.getDataString());
	}

	@Test
	public void backHidesTheTaskWhileOnAndClosesTheScreenWhileOff()
	{
		CallAnnouncerView on = launch();
		((ToggleButton) on.findViewById(R.id.ToggleButton01)).setChecked(true);
		pressBack(on);
		assertTrue(shadowOf(on).isTaskMovedToBack());
		assertFalse(on.isFinishing());

		CallAnnouncerView off = launch();
		pressBack(off);
		assertFalse(shadowOf(off).isTaskMovedToBack());
		assertTrue(off.isFinishing());
	}

	private static void pressBack(CallAnnouncerView view)
	{
		// A full press is sent, down then up, so the test holds whether the screen acts on key
		// down or key up.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
