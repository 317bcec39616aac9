/*
 * Drives KeyboardDialog in a Robolectric activity with real touch events, finding each key by its
 * resource name in Constants.MOTHER_PKGNAME. The tests cover the number, letter and sign pads,
 * shift, paging between sign sets, delete, the ok listener, the key preview popup, the length cap
 * and locking to one pad by input type.
 */
package com.misarel.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogTest {

	Activity activity;
	KeyboardDialog dialog;
	View okClicked;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new KeyboardDialog(activity, new View.OnClickListener() {
			public void onClick(View v) {
				okClicked = v;
			}
		});
		dialog.show();
		// Running queued main-thread work lets the show complete before any key is looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	View view(String name) {
		// Key ids come from MOTHER_PKGNAME's resources, where the keyboard's layouts live.
		return dialog.findViewById(activity.getResources().getIdentifier(name, "id",
				Constants.MOTHER_PKGNAME));
	}

	void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Each event lands at (1,1) with the current uptime, and the looper is idled so handlers
		// run before the next step.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses and releases a key as a finger would. */
	void tap(String name) {
		touch(view(name), MotionEvent.ACTION_DOWN);
		touch(view(name), MotionEvent.ACTION_UP);
	}

	/**
	 * Searching by label is needed because the assertions allow button i to carry any digit, as
	 * long as all ten labels differ.
	 */
	String numberKey(String digit) {
		for (int i = 0; i <= 9; i++) {
			if (((Button) view("bangclepay_keyboard_button" + i)).getText().toString().equals(digit)) {
				return "bangclepay_keyboard_button" + i;
			}
		}
		throw new AssertionError("no key " + digit);
	}

	String label(String name) {
		return ((Button) view(name)).getText().toString();
	}

	@Test
	public void typesOnEachPadAndHandsOkToTheListener() {
		Set<String> digits = new HashSet<>();
		for (int i = 0; i <= 9; i++) {
			digits.add(label("bangclepay_keyboard_button" + i));
		}
		// Ten distinct labels on buttons 0 to 9 mean each digit appears exactly once.
		assertEquals(10, digits.size());
		assertTrue(view("bangclepay_keyboard_button0").isShown());
		tap(numberKey("7"));

		tap("bangclepay_keyboard_button_letter");
		assertTrue(view("bangclepay_keyboard_button_a").isShown());
		assertFalse(view("bangclepay_keyboard_button0").isShown());
		tap("bangclepay_keyboard_button_c");
		tap("bangclepay_keyboard_button_shift");
		assertTrue(((CheckBox) view("bangclepay_keyboard_button_shift")).isChecked());
		assertEquals("C", label("bangclepay_keyboard_button_c"));
		// After shift the c key reads C, so the text so far is 7cC.
		tap("bangclepay_keyboard_button_c");

		tap("bangclepay_keyboard_button_sign");
		assertEquals("~", label("bangclepay_keyboard_button_sign1"));
		tap("bangclepay_keyboard_button_sign1");
		tap("bangclepay_keyboard_sign_button_more");
		// The more key swaps in a second sign set, so sign1 changes from ~ to < and the text
		// becomes 7cC~<.
		assertEquals("<", label("bangclepay_keyboard_button_sign1"));
		assertEquals(View.INVISIBLE, view("bangclepay_keyboard_button_sign15").getVisibility());
		// On the second set sign15 is hidden but keeps its space, and the more key is removed.
		assertEquals(View.GONE, view("bangclepay_keyboard_sign_button_more").getVisibility());
		tap("bangclepay_keyboard_button_sign1");
		tap("bangclepay_keyboard_sign_button_back");
		assertEquals("~", label("bangclepay_keyboard_button_sign1"));
		// Back restores the first set and sign15.
		assertEquals(View.VISIBLE, view("bangclepay_keyboard_button_sign15").getVisibility());

		assertEquals("7cC~<", dialog.getInputText());
		tap("bangclepay_keyboard_sign_button_delete");
		// Delete removes only the last character.
		assertEquals("7cC~", dialog.getInputText());

		tap("bangclepay_keyboard_sign_button_ok");
		assertEquals(view("bangclepay_keyboard_sign_button_ok"), okClicked);
		// ok passes its own button to the listener and leaves the typed text unchanged.
		assertEquals("7cC~", dialog.getInputText());
	}

	@Test
	public void previewShowsThePressedKeyWhileHeld() {
		String key = numberKey("4");
		touch(view(key), MotionEvent.ACTION_DOWN);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		// Holding a key shows a popup whose popup_text holds that key's label.
		assertTrue(popup.isShowing());
		assertEquals("4", ((TextView) popup.getContentView().findViewById(activity.getResources()
				.getIdentifier("popup_text", "id", Constants.MOTHER_PKGNAME))).getText().toString());
		touch(view(key), MotionEvent.ACTION_UP);
		assertFalse(popup.isShowing());

		touch(view("bangclepay_keyboard_num_button_delete"), MotionEvent.ACTION_DOWN);
		// The same popup stays the latest one, so pressing the number pad's delete key opens no
		// new popup.
		assertTrue(popup == shadowOf(activity.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void maxLengthCapsWhatIsTyped() {
		dialog.setMaxLength(2);
		tap(numberKey("1"));
		tap(numberKey("2"));
		tap(numberKey("3"));
		// With a cap of 2 the third digit is dropped.
		assertEquals("12", dialog.getInputText());
		tap("bangclepay_keyboard_num_button_ok");
		assertEquals(view("bangclepay_keyboard_num_button_ok"), okClicked);
	}

	@Test
	public void inputTypeShowsItsPadAndLocksTheOtherTabs() {
		// "字母" shows the letter pad instead of the number pad.
		dialog.setInputType("字母");
		assertTrue(view("bangclepay_keyboard_button_a").isShown());
		assertFalse(view("bangclepay_keyboard_button0").isShown());
		dialog.setInputType("数字");
		tap("bangclepay_keyboard_button_letter");
		tap("bangclepay_keyboard_button_sign");
		// After "数字" the number pad stays up and taps on the letter and sign tabs change nothing.
		assertTrue(view("bangclepay_keyboard_button0").isShown());
		assertFalse(view("bangclepay_keyboard_button_a").isShown());
		assertFalse(view("bangclepay_keyboard_button_sign1").isShown());
	}
}
