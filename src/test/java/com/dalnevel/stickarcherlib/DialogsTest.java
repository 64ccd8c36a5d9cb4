/*
 * Drives the activity's dialogs under Robolectric: each test builds fresh activities with
 * launch(), takes the newest dialog from its shadow, clicks views picked by child(), then checks
 * the "apprater" preferences and the next activity the click started. The preferences belong to
 * the test's application, so counts and flags written by one launch are read by the next.
 * assertMessage clicks through doLock's question and then polls, idling the main looper, until a
 * dialog with the expected title replaces it.
 */
package com.dalnevel.stickarcherlib;

import static com.dalnevel.stickarcherlib.Game.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import messages.MessageServer;

/** The rating prompt, the goodbye dialog, the message check and the welcome. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Game.SCREEN)
public class DialogsTest {
	@Test
	public void ratingPrompt() {
		// Seeding 3 makes the first launch here the 4th, which shows nothing, and the second the
		// 5th, which shows the prompt.
		prefs("apprater").edit().putLong("launch_count", 3).commit();
		launch();
		assertNull(ShadowDialog.getLatestDialog()); // the 4th launch
		AngryNationsThreadLauncherActivity fifth = launch();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Rate Stick Archer", shadowOf(prompt).getTitle());
		child(prompt, 2).performClick(); // "Remind me later"
		assertFalse(prompt.isShowing());
		assertFalse(prefs("apprater").getBoolean("dontshowagain_rate", false));
		// No activity was started and the flag stayed false, so "Remind me later" only dismisses
		// and the next launch prompts again.
		assertNull(shadowOf(fifth).getNextStartedActivity());

		AngryNationsThreadLauncherActivity sixth = launch();
		prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// Child 1 is the first button after the text; its label is compared exactly as the app
		// writes it.
		assertEquals("Rate It'", ((TextView) child(prompt, 1)).getText().toString());
		child(prompt, 1).performClick();
		// The rate button sets the flag and starts a view intent for the demo's store page.
		assertTrue(prefs("apprater").getBoolean("dontshowagain_rate", false));
		assertEquals("market://details?id=com.dalnevel.stickarcherdemo",
				shadowOf(sixth).getNextStartedActivity().getDataString());
		launch();
		// The same dialog is still the latest, so with the flag set this launch built no new
		// prompt.
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void goodbye() {
		// The rating flag is set first so no rating prompt appears and the latest dialog is the
		// goodbye.
		prefs("apprater").edit().putBoolean("dontshowagain_rate", true).commit();
		Game.key(launch(), KeyEvent.KEYCODE_BACK);
		Dialog goodbye = ShadowDialog.getLatestDialog();
		assertEquals("Go Frog, Go!", shadowOf(goodbye).getTitle());
		child(goodbye, 2).performClick(); // the button only closes it
		assertFalse(goodbye.isShowing());
		assertFalse(prefs("apprater").getBoolean("dontshowagain_frog", false));

		AngryNationsThreadLauncherActivity second = launch();
		Game.key(second, KeyEvent.KEYCODE_BACK);
		goodbye = ShadowDialog.getLatestDialog();
		child(goodbye, 1).performClick(); // the frog
		// Only the frog choice sets dontshowagain_frog; from then on Back builds no new goodbye,
		// as the last check shows.
		assertTrue(prefs("apprater").getBoolean("dontshowagain_frog", false));
		assertEquals("market://details?id=com.dalnevel.topdownlib.gofroggo",
				shadowOf(second).getNextStartedActivity().getDataString());
		Game.key(launch(), KeyEvent.KEYCODE_BACK);
		assertSame(goodbye, ShadowDialog.getLatestDialog());
	}

	@Test
	public void checkForMessages() throws Exception {
		AngryNationsThreadLauncherActivity activity = launch();
		// Each server is closed at the end of its block so the next case gets its own reply.
		try (MessageServer server = new MessageServer("Targets moved. Good luck!")) {
			assertMessage(activity, "Message", "Targets moved. Good luck!");
		}
		try (MessageServer server = new MessageServer("")) {
			assertMessage(activity, "Inbox Empty", "No message was found. Check back later.");
		}
		// With no server listening the fetch fails, and the dialog keeps the title "Message" but
		// carries the IO error text.
		assertMessage(activity, "Message", "An error was encountered. Message could not be retrieved (IO)...");
	}

	@Test
	public void welcome() {
		AngryNationsThreadLauncherActivity activity = launch();
		activity.createDialog("Stick Archer Demo", "1.0");
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome to Stick Archer Demo v1.0.", shadowOf(welcome).getMessage().toString());
		welcome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the main looper run what the click posted before the dialog is checked.
		Game.pause(10);
		assertFalse(welcome.isShowing());
	}

	private static AngryNationsThreadLauncherActivity launch() {
		// setup() takes the new activity through create, start and resume.
		return Robolectric.buildActivity(AngryNationsThreadLauncherActivity.class).setup().get();
	}

	/** A view of a dialog built as a list: its text, then its buttons. */
	private static View child(Dialog dialog, int index) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	private static void assertMessage(AngryNationsThreadLauncherActivity activity, String title, String text) {
		activity.doLock();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to check for messages?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 10000;
		// The first test keeps the loop going until a new dialog replaces the question; without it
		// the question's own title could be compared.
		while (ShadowAlertDialog.getLatestAlertDialog() == ask
				|| !title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())) {
			// Fails with "no <title>" once 10 s pass, e.g. "no Inbox Empty" if the empty reply
			// never yields that dialog.
			assertTrue("no " + title, System.currentTimeMillis() < end);
			Game.pause(20);
		}
		assertEquals(text, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
