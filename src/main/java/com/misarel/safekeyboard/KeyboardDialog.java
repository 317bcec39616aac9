/*
 * Shows a bottom-anchored dialog that works as an on-screen keyboard with three switchable
 * keypads: digits in shuffled order, letters with a shift toggle, and two pages of punctuation.
 * All keypads type into one EditText. onCreate inflates the layout and wires every key through
 * initWidgets and the three initKeypad methods, which look up view IDs by resource name at
 * runtime. Key clicks go to onClick, which switches keypad, toggles shift or sign page, deletes,
 * or appends the key label; OK keys go straight to the constructor's listener. onTouch shows a
 * preview popup while a character key is pressed, and callers read the result with getInputText.
 */
package com.misarel.safekeyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click and touch listener for every key except the OK keys, so dispatch in
 * onClick and onTouch is done by comparing view IDs resolved by name.
 */
public class KeyboardDialog extends Dialog implements View.OnClickListener,
		View.OnTouchListener {
	Context mContext = null;
	View.OnClickListener mClickListener = null;
	enum Type {
		ENone,
		ENumber,
		ELetter,
		ESign
	}

	/**
	 * The one field that every keypad writes into; its text is what getInputText returns and what
	 * handleClearButton trims.
	 */
	private EditText mInputText = null;

	/**
	 * The preview popup is created lazily in showPopupWindow and set back to null on finger
	 * release, so each press rebuilds it with the background and size of the keypad active at that
	 * moment.
	 */
	private PopupWindow mPopupWindow = null;
	private View mPopupContentView = null;
	private LinearLayout mLayout = null;
	private View mKeyboardNum = null;
	private View mKeyboardLetter = null;
	private View mKeyboardSign = null;
	/**
	 * Holds the mode button (num, letter or sign) whose keypad is visible, not the keypad view
	 * itself. onClick compares against it to skip redundant switches, and showPopupWindow reads
	 * its ID to pick the popup look.
	 */
	private View mKeyboardActive = null;
	private Button mButtonLetter = null;
	private Button mButtonNum = null;
	private Button mButtonSign = null;

	/**
	 * The digits 0 to 9 in shuffled order; entry i labels the key whose resource name ends in i,
	 * so a key's name does not tell which digit it types.
	 */
	private List<Integer> mNumArray = null;
	/**
	 * The characters of the sign page currently shown, one per key by position.
	 */
	private String mSignArray = null;
	/**
	 * Selects which of the two sign pages initSignArray loads; the more and back keys flip it.
	 */
	private boolean mIsFirstSignPage = true;
	/**
	 * Shift state; initKeypadLetter reads it to choose upper or lower case labels and to set the
	 * shift checkbox.
	 */
	private boolean mIsUpperCase = false;

	/**
	 * The theme is resolved by name from Constants.MOTHER_PKGNAME. The listener is attached only
	 * to the three OK keys, so it fires on confirm and must fetch the text through getInputText.
	 */
	public KeyboardDialog(Context context, View.OnClickListener listener) {
		super(
				context,
				context.getResources()
						.getIdentifier("bangclepay_keyboard_dialog","style", Constants.MOTHER_PKGNAME));
		mContext = context;
		mClickListener = listener;
	}

	/**
	 * Returns false without calling super, so Dialog's default touch handling, which can cancel
	 * the dialog on an outside touch, does not run.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * The buttons are looked up in onCreate, so this must run after the dialog has been created.
	 * Null, empty or unrecognised strings leave the keypads as they are. Each recognised string
	 * leaves only its own mode button clickable and then shows that keypad.
	 */
	public void setInputType(String type) {
		Log.d("MyTag", "setInputType type = " + type);
		if (type == null || "".equals(type)) {
			return;
		}
		if (type.equals("数字")) {
			mButtonNum.setClickable(true);
			// 当Button被设置成Disenable状态时，也要灰色显示
			mButtonLetter.setClickable(false);
			mButtonSign.setClickable(false);
			// Only the digit branch swaps the letter and sign buttons to their gray drawables; the
			// other two branches leave the backgrounds unchanged.
			int grayLetterId = mContext
					.getResources()
					.getIdentifier("bangclepay_keyboard_letter_gray", "drawable",
							Constants.MOTHER_PKGNAME);
			mButtonLetter.setBackgroundResource(grayLetterId);

			int graySignId = mContext.getResources().getIdentifier(
					"bangclepay_keyboard_sign_gray", "drawable",
					Constants.MOTHER_PKGNAME);
			mButtonSign.setBackgroundResource(graySignId);
			// onClick is called directly rather than through performClick, so the switch happens
			// even though setClickable(false) now blocks user taps on the other mode buttons.
			onClick(mButtonNum);
		} else if (type.equals("字母")) {
			mButtonNum.setClickable(false);
			mButtonLetter.setClickable(true);
			mButtonSign.setClickable(false);
			onClick(mButtonLetter);
		} else if (type.equals("符号")) {
			mButtonNum.setClickable(false);
			mButtonLetter.setClickable(false);
			mButtonSign.setClickable(true);
			onClick(mButtonSign);
		}
	}

	/**
	 * A length of zero or less keeps the current filters. A positive length replaces all filters
	 * on the field with a single length cap, which also limits text appended by handleInput.
	 */
	public void setMaxLength(int length) {
		Log.d("MyTag", "setMaxLength");
		Log.d("MyTag", "length ==" + length);
		if (length > 0) {
			mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		}
	}

	public String getInputText() {
		return mInputText.getText().toString();
	}

	/**
	 * Runs when the dialog is first shown; until then every widget field is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout and every view ID are looked up by name in Constants.MOTHER_PKGNAME with
		// getIdentifier, not through generated R constants, so renaming a resource breaks the
		// lookup at runtime rather than at compile time.
		setContentView(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard", "layout",
						Constants.MOTHER_PKGNAME));
		initWidgets();
	}

	/**
	 * Order matters here: the three keypads are inflated detached and added to the main layout
	 * before the initKeypad calls. Those calls use the dialog's findViewById, which only reaches
	 * keys already in the dialog's hierarchy.
	 */
	private void initWidgets() {
		mLayout = (LinearLayout) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_main_layout", "id",
						Constants.MOTHER_PKGNAME));
		mKeyboardLetter = getLayoutInflater().inflate(
				mContext.getResources().getIdentifier("bangclepay_keyboard_letter",
						"layout", Constants.MOTHER_PKGNAME),null);
		
		mKeyboardNum = getLayoutInflater().inflate(
				mContext.getResources().getIdentifier("bangclepay_keyboard_num", "layout",
						Constants.MOTHER_PKGNAME), null);

		mKeyboardSign = getLayoutInflater().inflate(
				mContext.getResources().getIdentifier("bangclepay_keyboard_sign",
						"layout", Constants.MOTHER_PKGNAME), null);

		mInputText = (EditText) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_edittext", "id",
						Constants.MOTHER_PKGNAME));
		mButtonLetter = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_button_letter", "id",
						Constants.MOTHER_PKGNAME));
		mButtonNum = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_button_num", "id",
						Constants.MOTHER_PKGNAME));
		mButtonSign = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_button_sign", "id",
						Constants.MOTHER_PKGNAME));
		mButtonNum.performClick();
		mButtonLetter.setOnClickListener(this);
		mButtonLetter.setOnTouchListener(this);
		mButtonNum.setOnClickListener(this);
		mButtonNum.setOnTouchListener(this);
		mButtonSign.setOnClickListener(this);
		mButtonSign.setOnTouchListener(this);

		// Each keypad fills the width and wraps its height; only one is visible at a time, so the
		// others take no space while GONE.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mLayout.addView(mKeyboardLetter, param);
		mLayout.addView(mKeyboardNum, param);
		mLayout.addView(mKeyboardSign, param);

		initKeypadNum();
		initKeypadLetter();
		initKeypadSign();

		// The number keypad is shown first. mKeyboardActive is set to the num button so that a
		// later tap on it is a no-op in onClick.
		mKeyboardLetter.setVisibility(View.GONE);
		mKeyboardNum.setVisibility(View.VISIBLE);
		mKeyboardSign.setVisibility(View.GONE);
		mKeyboardActive = mButtonNum;
		// Anchors the dialog window to the bottom of the screen at full width.
		WindowManager.LayoutParams wParam = getWindow().getAttributes();
		wParam.gravity = Gravity.BOTTOM;
		wParam.width = LayoutParams.MATCH_PARENT;
		wParam.height = LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wParam);
	}

	/**
	 * Runs once at setup and again on every shift toggle, relabelling the same 26 buttons in
	 * place. Setting the listeners again on those calls only repeats the same assignment.
	 */
	private void initKeypadLetter() {
		int[] id_array = { mContext.getResources().getIdentifier("bangclepay_keyboard_button_a",
				"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_b",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_c",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_d",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_e",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_f",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_g",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_h",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_i",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_j",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_k",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_l",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_m",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_n",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_o",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_p",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_q",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_r",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_s",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_t",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_u",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_v",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_w",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_x",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_y",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button_z",
						"id", Constants.MOTHER_PKGNAME) };
		// 65 and 97 are the ASCII codes of 'A' and 'a'. Key i gets firstLetter + i; for example,
		// in upper case i = 2 gives 67, which is 'C'. This only works while the ID array stays in
		// alphabetical order.
		int firstLetter = mIsUpperCase ? 65 : 97;
		for (int i = 0; i < id_array.length; i++) {
			Button button = (Button) findViewById(id_array[i]);
			button.setOnClickListener(this);
			button.setOnTouchListener(this);
			button.setText(String.valueOf((char) (firstLetter + i)));
		}

		// The checkbox mirrors mIsUpperCase after each rebuild; its clicks reach the shift branch
		// of onClick, which flips the flag and calls back into this method.
		CheckBox checkbox = (CheckBox) findViewById(mContext.getResources()
				.getIdentifier("bangclepay_keyboard_button_shift", "id",
						Constants.MOTHER_PKGNAME));
		checkbox.setOnClickListener(this);
		checkbox.setOnTouchListener(this);
		checkbox.setChecked(mIsUpperCase);

		Button button = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_letter_button_delete", "id",
						Constants.MOTHER_PKGNAME));
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_letter_button_ok", "id",
						Constants.MOTHER_PKGNAME));
		// The OK key gets the external listener instead of this, so onClick's OK branch is not
		// reached by it. It keeps this as touch listener, but isPopupKey excludes it, so it shows
		// no preview.
		button.setOnClickListener(mClickListener);
		button.setOnTouchListener(this);
	}

	/**
	 * The digits are reshuffled on each call. The only call is from initWidgets, so the layout
	 * stays fixed for the life of the dialog.
	 */
	private void initKeypadNum() {
		initNumArray();

		int[] id_array = {
				mContext.getResources().getIdentifier("bangclepay_keyboard_button0",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button1",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button2",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button3",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button4",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button5",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button6",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button7",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button8",
						"id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier("bangclepay_keyboard_button9",
						"id", Constants.MOTHER_PKGNAME) };
		for (int i = 0; i < id_array.length; i++) {
			Button button = (Button) findViewById(id_array[i]);
			button.setOnClickListener(this);
			button.setOnTouchListener(this);
			// Key i shows mNumArray.get(i); for example, a shuffle starting [3, 7, ...] makes
			// button0 show 3 and button1 show 7. handleInput appends the label, so the typed digit
			// is the label, not the key's name.
			button.setText(mNumArray.get(i).toString());
		}

		Button button = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_num_button_delete", "id",
						Constants.MOTHER_PKGNAME));
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_num_button_ok", "id",
						Constants.MOTHER_PKGNAME));
		button.setOnClickListener(mClickListener);
		button.setOnTouchListener(this);
	}

	/**
	 * Called at setup and on each more/back click. It relabels 18 fixed slots from mSignArray: the
	 * first page has exactly 18 characters, and the second has 14, so slots 15 to 18 are hidden on
	 * that page.
	 */
	private void initKeypadSign() {
		Log.d("MyTag", "initKeypadSign");
		initSignArray();

		int[] id_array = {
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign1", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign2", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign3", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign4", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign5", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign6", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign7", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign8", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign9", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign10", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign11", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign12", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign13", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign14", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign15", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign16", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign17", "id", Constants.MOTHER_PKGNAME),
				mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign18", "id", Constants.MOTHER_PKGNAME) };
		int nSignLength = mSignArray.length();
		for (int i = 0; i < id_array.length; i++) {
			Button button = (Button) findViewById(id_array[i]);
			if (i < nSignLength) {
				button.setOnClickListener(this);
				button.setOnTouchListener(this);
				button.setText(mSignArray.substring(i, i + 1));
				button.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the slot's space so the grid does not reflow between pages. An
				// invisible view receives no touches, so a listener left from the first page
				// cannot fire.
				button.setVisibility(View.INVISIBLE);
			}
		}

		Button button = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_sign_button_delete", "id",
						Constants.MOTHER_PKGNAME));
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button = (Button) findViewById(mContext
				.getResources()
				.getIdentifier("bangclepay_keyboard_sign_button_ok", "id",
						Constants.MOTHER_PKGNAME));
		button.setOnClickListener(mClickListener);
		button.setOnTouchListener(this);
		Button buttonMore = (Button) findViewById(mContext.getResources()
				.getIdentifier("bangclepay_keyboard_sign_button_more", "id",
						Constants.MOTHER_PKGNAME));
		Button buttonBack = (Button) findViewById(mContext.getResources()
				.getIdentifier("bangclepay_keyboard_sign_button_back", "id",
						Constants.MOTHER_PKGNAME));
		// more and back get no touch listener, so they never show a preview; isPopupKey would
		// exclude them anyway.
		buttonMore.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		// Exactly one of more or back is shown, depending on the page, and both toggle the same
		// flag in onClick.
		if (mIsFirstSignPage) {
			buttonMore.setVisibility(View.VISIBLE);
			buttonBack.setVisibility(View.GONE);
		} else {
			buttonMore.setVisibility(View.GONE);
			buttonBack.setVisibility(View.VISIBLE);
		}
	}

	private void initNumArray() {
		mNumArray = new ArrayList<Integer>();
		for (int i = 0; i <= 9; i++) {
			mNumArray.add(i);
		}
		// Collections.shuffle randomises the order, so the digit-to-key mapping differs each time
		// the dialog is built.
		Collections.shuffle(mNumArray);
	}

	private void initSignArray() {
		if (mIsFirstSignPage) {
			// In these Java literals, \" and \\ each count as one character, which gives 18
			// characters on the first page and 14 on the second.
			mSignArray = "~!@#$%^&*()_+{}|:\"";
		} else {
			mSignArray = "<>?`-=[]\\;',./";
		}
	}

	/**
	 * Every view that reaches onClick's fallback branch must be a Button, or the cast fails. The
	 * label is appended at the end of the text regardless of the cursor position.
	 */
	private void handleInput(View view) {
		Button button = (Button) view;
		mInputText.append(button.getText().toString());
	}

	/**
	 * Removes the last character and moves the cursor to the new end; for example, "abc" becomes
	 * "ab" with the selection at 2. Empty text is left untouched.
	 */
	private void handleClearButton() {
		String str = mInputText.getText().toString();
		if (str.length() > 0) {
			mInputText.setText(str.substring(0, str.length() - 1));
			mInputText.setSelection(str.length() - 1);
		}
	}

	/**
	 * Returns true for any view whose ID is none of the 12 control IDs listed: mode buttons, OK,
	 * shift, delete, more and back. Only character keys therefore get a preview.
	 */
	private boolean isPopupKey(View view) {
		int viewId = view.getId();
		if (viewId != mContext.getResources().getIdentifier(
				"bangclepay_keyboard_button_letter", "id", Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_num", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_sign", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_num_button_ok", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_letter_button_ok", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_ok", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_button_shift", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_letter_button_delete", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_num_button_delete", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_delete", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_more", "id",
						Constants.MOTHER_PKGNAME)
				&& viewId != mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_back", "id",
						Constants.MOTHER_PKGNAME)) {
			return true;
		}
		return false;
	}

	/**
	 * Background and size are fixed when the popup is created. Because onTouch discards the popup
	 * on release, each press normally creates it again for the active keypad.
	 */
	private void showPopupWindow(View view) {
		Button button = (Button) view;
		int nWidth = 0;
		int nHeight = 0;
		if (mPopupWindow == null) {
			int nID = mContext.getResources().getIdentifier("bangclepay_keyboard_popup",
					"layout", Constants.MOTHER_PKGNAME);
			mPopupContentView = getLayoutInflater().inflate(nID, null);
			// A freshly inflated view that has not been laid out reports 0 for width and height.
			// The branches below replace these with fixed pixel sizes for the three known modes.
			nWidth = mPopupContentView.getWidth();
			nHeight = mPopupContentView.getHeight();
			int activeViewId = mKeyboardActive.getId();
			if (activeViewId == mContext.getResources().getIdentifier(
					"bangclepay_keyboard_button_num", "id", Constants.MOTHER_PKGNAME)) {
				int i = mContext
						.getResources()
						.getIdentifier("bangclepay_keyboard_num_popup", "drawable",
								Constants.MOTHER_PKGNAME);
				mPopupContentView.setBackgroundResource(i);
				nWidth = 105;
				nHeight = 109;
			} else if (activeViewId == mContext.getResources().getIdentifier(
					"bangclepay_keyboard_button_letter", "id",
					Constants.MOTHER_PKGNAME)) {
				int i = mContext
						.getResources()
						.getIdentifier("bangclepay_keyboard_letter_popup",
								"drawable", Constants.MOTHER_PKGNAME);
				mPopupContentView.setBackgroundResource(i);
				nWidth = 74;
				nHeight = 109;
			} else if (activeViewId == mContext.getResources().getIdentifier(
					"bangclepay_keyboard_button_sign", "id",
					Constants.MOTHER_PKGNAME)) {
				int i = mContext
						.getResources()
						.getIdentifier("bangclepay_keyboard_sign_popup",
								"drawable", Constants.MOTHER_PKGNAME);
				mPopupContentView.setBackgroundResource(i);
				nWidth = 85;
				nHeight = 110;
			}
			mPopupWindow = new PopupWindow(mPopupContentView, nWidth, nHeight);
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		// The preview text is the pressed key's label, the same text handleInput would append.
		int resId = mContext.getResources().getIdentifier("popup_text", "id", Constants.MOTHER_PKGNAME);
		TextView tv = (TextView) mPopupContentView.findViewById(resId);
		tv.setText(button.getText().toString());
		
		// The popup is centred horizontally over the key and raised above it. For example, a key
		// at y = 800 with width 95 and height 100, under a 105-wide number popup, gives offsetX =
		// (95 - 105) / 2 = -5 and y = 800 - 100 - 50 = 650.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int offsetX = (view.getWidth() - nWidth) / 2;
		// mButtonLetter serves only as the anchor whose window token places the popup; the
		// position comes from the computed coordinates.
		mPopupWindow.showAtLocation(mButtonLetter, Gravity.NO_GRAVITY,
				location[0] + offsetX, location[1] - view.getHeight() - 50);
		mPopupWindow.setFocusable(false);
	}

	/**
	 * Dispatch compares view IDs in a fixed order, so any view not matched by an earlier branch
	 * falls through to handleInput and is typed as a character.
	 */
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_button_letter", "id", Constants.MOTHER_PKGNAME)) {
			// This is an identity check against the stored mode button, so clicking the mode that
			// is already shown changes nothing.
			if (view != mKeyboardActive) {
				mKeyboardLetter.setVisibility(View.VISIBLE);
				mKeyboardNum.setVisibility(View.GONE);
				mKeyboardSign.setVisibility(View.GONE);
				mKeyboardActive = view;
			}
		} else if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_button_num", "id", Constants.MOTHER_PKGNAME)) {
			if (view != mKeyboardActive) {
				mKeyboardLetter.setVisibility(View.GONE);
				mKeyboardNum.setVisibility(View.VISIBLE);
				mKeyboardSign.setVisibility(View.GONE);
				mKeyboardActive = view;
			}
		} else if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_button_sign", "id", Constants.MOTHER_PKGNAME)) {
			if (view != mKeyboardActive) {
				mKeyboardLetter.setVisibility(View.GONE);
				mKeyboardNum.setVisibility(View.GONE);
				mKeyboardSign.setVisibility(View.VISIBLE);
				mKeyboardActive = view;
			}
		} else if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_num_button_ok", "id", Constants.MOTHER_PKGNAME)
				|| viewId == mContext.getResources().getIdentifier(
						"bangclepay_keyboard_letter_button_ok", "id",
						Constants.MOTHER_PKGNAME)
				|| viewId == mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_ok", "id",
						Constants.MOTHER_PKGNAME)) {
			// OK buttons are handled by mClickListener
		} else if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_button_shift", "id", Constants.MOTHER_PKGNAME)) {
			// Flip first, then rebuild, because initKeypadLetter reads mIsUpperCase to choose the
			// labels.
			mIsUpperCase = !mIsUpperCase;
			initKeypadLetter();
		} else if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_letter_button_delete", "id",
				Constants.MOTHER_PKGNAME)
				|| viewId == mContext.getResources().getIdentifier(
						"bangclepay_keyboard_num_button_delete", "id",
						Constants.MOTHER_PKGNAME)
				|| viewId == mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_delete", "id",
						Constants.MOTHER_PKGNAME)) {
			handleClearButton();
		} else if (viewId == mContext.getResources().getIdentifier(
				"bangclepay_keyboard_sign_button_more", "id", Constants.MOTHER_PKGNAME)
				|| viewId == mContext.getResources().getIdentifier(
						"bangclepay_keyboard_sign_button_back", "id",
						Constants.MOTHER_PKGNAME)) {
			Log.d("MyTag", "more||back");
			// Toggling the page before initKeypadSign makes initSignArray load the other character
			// set and swaps the visibility of the more and back keys.
			mIsFirstSignPage = !mIsFirstSignPage;
			initKeypadSign();
		} else {
			handleInput(view);
		}
	}

	/**
	 * Only ACTION_DOWN and ACTION_UP act. Returning false lets the normal click handling still run
	 * after the touch, so the preview and the typed character both happen.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (isPopupKey(view)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					// Clearing the field makes the next press create a new popup, sized and styled
					// for whichever keypad is active then.
					mPopupWindow = null;
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				showPopupWindow(view);
			}
		}
		return false;
	}
}
