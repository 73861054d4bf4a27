/*
 * A row of single-character EditText fields that together hold one code, with divider views
 * between groups. The constructor reads the field count from XML attributes, builds the divider
 * positions and then creates the fields; setCodeLength rebuilds them from scratch. Per-field
 * listeners move focus forward after a character is typed and back on delete, keep focusedIndex on
 * the field being edited, and report after every text change whether all fields are filled.
 * getCode joins the fields only when none is empty.
 */
package com.miritec.koko.circlecode.circlecodejoin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashSet;

import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.koko.R2;

public class CodeInputView extends LinearLayout {

	/* ------------------------------------------------------------------------------------------ */
	// size of the 'code'
	private int codeLength = 6;
	// view index of currently focused edittext
	private int focusedIndex;
	// total input fields in the code field, as opposed to 'dividers'
	private EditText[]                editTexts;
	/**
	 * Indices of fields after which a divider is drawn; filled once in the constructor and reused
	 * whenever the fields are rebuilt.
	 */
	protected HashSet<Integer>        dividerPositions;
	private OnCodeChangeListener     codeChangeListener;

	/**
	 * Field initializers run after the LinearLayout constructor returns, so getContext() is
	 * already set when these sizes are computed.
	 */
	private int fieldWidth = dpToPx(getContext(), 28);
	private int fieldHeight = dpToPx(getContext(), 40);
	private int fieldMargin = dpToPx(getContext(), 8);
	private int dividerWidth = dpToPx(getContext(),9);
	private int dividerHeight = dpToPx(getContext(),2);
	/**
	 * Read by addInputFields for each new field, so a change here also applies to fields created
	 * later.
	 */
	private int fieldBackground = R2.drawable.circlecode_join_codeinputview_bg;

	public void setLightBackground() {
		fieldBackground = R2.drawable.circlecode_join_codeinputview_light_bg;

		// Only the existing fields need updating here; later rebuilds pick up the new background
		// from fieldBackground.
		for (int i = 0 ; i < codeLength; i++) {
			editTexts[i].setBackgroundResource(fieldBackground);
		}
	}

	public CodeInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.HORIZONTAL);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R2.styleable.CodeInputView, 0, 0);
		String dividerPattern;
		if (a != null) {
			try {
				// The size attribute defaults to 6 when absent; the divider pattern is this fixed
				// string whatever the attributes hold.
				codeLength = a.getInt(R2.styleable.CodeInputView_size, 6);
				dividerPattern = "xxx-xxx";
			} finally {
				// recycle sits in finally so the TypedArray is returned even if reading the size
				// throws.
				a.recycle();
			}
		} else {
			// With no attributes there is no pattern, so parseDividers returns an empty set and no
			// dividers are drawn.
			dividerPattern = null;
		}
		dividerPositions = parseDividers(dividerPattern);

		// Must follow parseDividers, since addInputFields reads dividerPositions.
		setCodeLength(context,codeLength);
	}

	/* ------------------------------------------------------------------------------------------ */
	public interface OnCodeChangeListener {
		void onCodeChanged(boolean isFilled);
		void onEnterPressed();
	}

	/* ------------------------------------------------------------------------------------------ */
	public void setCodeLength(Context context, int numFields) {
		codeLength = numFields;
		// A new array replaces the old one and all child views, dividers included, are removed
		// before fields are rebuilt, so any text already entered is lost.
		editTexts = new EditText[codeLength];

		// remove fields
		removeAllViews();
		// regenerate fields
		addInputFields(context);
	}

	/* ------------------------------------------------------------------------------------------ */
	public int getSize() {
		return codeLength;
	}
	/* ------------------------------------------------------------------------------------------ */
	public void setOnCodeChangeListener(OnCodeChangeListener listener) {
		this.codeChangeListener = listener;
	}

	/**
	 * With highlight the current field's text is selected; without it the field only asks for
	 * focus.
	 */
	public void focusField(boolean highlight) {
		if (editTexts[focusedIndex] == null)
			return;

		if (highlight) {
			AndroidUtils.selectAllText(editTexts[focusedIndex]);
		} else {
			editTexts[focusedIndex].requestFocus();
		}
	}

	public void focusCurrent() {
		if (editTexts[focusedIndex] == null)
			return;

		AndroidUtils.selectAllText(editTexts[focusedIndex]);
	}

	/* ------------------------------------------------------------------------------------------ */
	public String getCode() {
		// Returns null as soon as any field is missing or empty, so a partial code is never
		// returned; with no field array it returns an empty string. Example: fields holding A, B,
		// C, 1, 2, 3 give "ABC123".
		StringBuilder code = new StringBuilder();
		if (editTexts != null) {
			for (EditText edit : editTexts) {
				if (edit == null)
					return null;

				String t = edit.getText().toString();
				if (TextUtils.isEmpty(t))
					return null;

				code.append(t);
			}
		}
		return code.toString();
	}

	/* ------------------------------------------------------------------------------------------ */
	public void setCode(String code) {
		if (TextUtils.isEmpty(code)) {
			clearCode();
			return;
		}
		// A code whose length differs from the field count is ignored and the current text stays;
		// a 5-character code on a 6-field view does nothing.
		if (codeLength != code.length()) {
			return;
		}
		char[] characters = code.toCharArray();
		for (int i = 0; i < codeLength; i++) {
			// Character i goes into field i, one each; every setText also fires that field's
			// watcher and so the change listener.
			editTexts[i].setText(characters, i, 1);
		}
	}

	/* ------------------------------------------------------------------------------------------ */
	private boolean isEmpty() {
		// With no field array the view counts as empty.
		if (editTexts != null) {
			for (EditText edit : editTexts) {
				if (edit.getText().length() > 0) {
					return false;
				}
			}
		}
		return true;
	}

	/* ------------------------------------------------------------------------------------------ */
	private void clearCode() {
		for (EditText edit : editTexts) {
			edit.setText(null);
		}
	}

	/* ------------------------------------------------------------------------------------------ */
	private void addInputFields(Context context) {
		// One shared length filter caps every field at a single character.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(1);
		for (int i = 0 ; i < codeLength; i++) {
			// generate digit entry field
			editTexts[i] = new EditText(context);
			EditText editText = editTexts[i];
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fieldWidth, fieldHeight);
			// set margin after first field, so they don't butt up against each other
			if (i > 0) {
				// Only the gaps between fields get a left margin, so the first field sits flush
				// with the view's start.
				params.setMargins(fieldMargin, 0, 0, 0);
			}
			editText.setLayoutParams(params);
			editText.setGravity(Gravity.CENTER);
			// remove padding
			editText.setPadding(0, 0, 0, 0);
			// allow more than numbers
			editText.setInputType(
					InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
							InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
			editText.setTextColor(context.getResources().getColor(R2.color.grey_900));
			editText.setBackgroundResource(fieldBackground);
			editText.setTypeface(Typeface.create("Roboto-Medium", Typeface.BOLD));
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			editText.setFilters(filterArray);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			// hide flashing cursor
			editText.setCursorVisible(false);
			editText.setAllCaps(true);
			// Select-all on focus lets a newly typed character replace the field's existing one,
			// which the one-character filter would otherwise block.
			editText.setSelectAllOnFocus(true);
			editText.setHighlightColor(Color.TRANSPARENT);

			addView(editText);

			// A fixed copy of the loop index, so each listener below knows which field it belongs
			// to.
			final int viewIndex = i;
			// need to set this as final otherwise inner class can't get at the variable
			// set listener that will go forwards and back
			editText.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// when text length is non zero, go forward until, until we're at end of fields
					if (s.length() > 0) {
						// The last field keeps focus after it is filled. Example: typing into
						// field 2 of 6 focuses and selects field 3 and sets focusedIndex to 3.
						if (viewIndex < codeLength - 1) {
							editTexts[viewIndex + 1].requestFocus();
							editTexts[viewIndex + 1].selectAll();
							focusedIndex = viewIndex + 1;
						}
					}
					if (codeChangeListener != null) {
						// The listener is told after every change, clearing included, whether the
						// whole code is now filled.
						codeChangeListener.onCodeChanged((getCode() != null));
					}
				}
				public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void  onTextChanged(CharSequence s, int start, int before, int count) {}
			});

			editText.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// if pressing backspace, go back a field
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						// Delete only moves focus back one field; returning false below lets the
						// EditText still handle the key itself.
						if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
							if (viewIndex > 0) {
								editTexts[viewIndex - 1].requestFocus();
								editTexts[viewIndex - 1].selectAll();
								focusedIndex = viewIndex - 1;
							}
						}
					} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Enter is reported only on key down, so one press is reported once rather
						// than also on key up.
						if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && codeChangeListener != null) {
							codeChangeListener.onEnterPressed();
						}
					}
					return false;
				}
			});

			editText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// while the code is empty, taps on later fields are consumed
					focusedIndex = viewIndex;
					// focusedIndex has already been moved to this field for every touch event,
					// including those consumed below.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (viewIndex > 0) {
							// While all fields are empty, a press on any field but the first is
							// consumed so that later field does not take focus.
							if (isEmpty()) {
								return true;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// when the code is empty, always start from the first field
						if (isEmpty() && viewIndex > 0) {
							// On release over a later field with an empty code, the cursor goes to
							// the first field instead, so entry always starts there.
							AndroidUtils.placeCursorAtEnd(editTexts[0]);
							return false;
						}
						// set focus at the position where user has tapped
						editTexts[viewIndex].requestFocus();
						// Otherwise focus and selection move to the tapped field, so typing
						// replaces its character.
						editTexts[viewIndex].selectAll();
						focusedIndex = viewIndex;
					}
					// return false so we let android act on the click too
					return false;
				}
			});

			// if there is a divider after this spot, put one in and continue
			if (i < codeLength - 1 && dividerPositions.contains(i)) {
				// A divider is only added between two fields, never after the last; with the
				// pattern "xxx-xxx" and six fields it sits between the third and fourth.
				View v = new View(context);
				LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(dividerWidth, dividerHeight);
				divParams.setMargins(fieldMargin, 0, 0, 0);
				divParams.gravity = Gravity.CENTER_VERTICAL;
				v.setLayoutParams(divParams);
				v.setBackgroundResource(R2.color.grey_400);
				addView(v);
			}
		}
	}

	// converts dp to pixels, rounded to nearest
	private int dpToPx(Context context, int dp) {
		// Adds 0.5 before truncating to round to the nearest pixel: 9 dp at density 1.5 is 13.5,
		// plus 0.5 gives 14.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	private HashSet<Integer> parseDividers(String pattern) {
		HashSet<Integer> results = new HashSet<>();
		if (!TextUtils.isEmpty(pattern)) {
			char[] chars = pattern.toCharArray();

			// Starting at -1 keeps the counter equal to the index of the last field seen. Trace
			// "xxx-xxx": the first three x's take it to 0, 1, 2, the dash records 2, and the
			// remaining x's only advance it to 5.
			int startingWeight = -1;
			for (char currChar : chars) {
				if (currChar == '-') {
					// A leading dash would record -1, which no field index matches, so no divider
					// is drawn for it.
					results.add(startingWeight);
				} else {
					startingWeight++;
				}
			}
		}
		return results;
	}
}
