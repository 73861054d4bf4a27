/*
 * Shows a horizontal row of one-character EditText cells for entering a fixed-length code, with
 * optional divider views after chosen cell positions. The constructor reads the cell count and a
 * dash string from XML attributes, parses the divider positions and builds the cells through
 * setSize. Listeners on each cell share focusedIndex: typing moves focus forward, a delete
 * key-down moves it back, and a tap on a later cell while every cell is empty is sent to the first
 * cell. getCode returns the joined text only when every cell holds a character, and whether it is
 * null decides the validity reported to the listener.
 */
package com.miritec.android.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.belroria.android.friendlocator.R;
import com.miritec.android.invite.circle_codes.DashIndexParser;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;

import java.util.HashSet;

public class CodeInputView
    extends LinearLayout {

  /**
   * Cell indexes after which a divider is drawn; buildCells ignores the last index, so with size 6
   * and positions {2} the row is three cells, a dash, then three cells.
   */
  protected HashSet<Integer> dividerPositions;

  private int size = 6;
  private int cellWidth;
  private int cellHeight;
  private int spacing;
  private int dividerWidth;
  private int dividerHeight;
  private int cellBackground;

  private EditText[] cells;
  /**
   * Cell the listeners last moved focus to; focusCurrent and selectCurrent act on it, and setSize
   * resets it to 0.
   */
  private int focusedIndex;
  private CodeInputListener listener;


  /**
   * onSubmit fires on an Enter key-down in any cell; onCodeValidityChanged fires after every text
   * change, with true only when all cells are filled.
   */
  public interface CodeInputListener {
    abstract void onSubmit();

    abstract void onCodeValidityChanged(boolean isValid);
  }


  public CodeInputView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Sizes are converted from dp once here and reused each time setSize rebuilds the cells.
    cellWidth = AppUtils.dpToPx(context, 28);
    cellHeight = AppUtils.dpToPx(context, 40);
    spacing = AppUtils.dpToPx(context, 8);
    dividerWidth = AppUtils.dpToPx(context, 9);
    dividerHeight = AppUtils.dpToPx(context, 2);
    cellBackground = R.drawable.circle_code_item_background;

    this.setOrientation(LinearLayout.HORIZONTAL);

    String dashesString = null;
    // Index 1 of the styleable is read as the cell count (default 6) and index 0 as the dash
    // string; the array is recycled in finally even if a read throws.
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, 
        R.styleable.CodeInputView, 0, 0);
    if(null != a) {
      try {
        this.size = a.getInt(1, 6);
        dashesString = a.getString(0);
      }
      finally {
        a.recycle();
      }
    }

    // Parsed before setSize because buildCells calls contains on dividerPositions for each cell.
    dividerPositions = DashIndexParser.parseDashIndexes(dashesString);
    setSize(context, size);
  }


  /**
   * Removes every child, dividers included, so any typed text is lost; the array must be allocated
   * before buildCells fills it.
   */
  public void setSize(Context context, int size) {
    this.size = size;
    focusedIndex = 0;
    cells = new EditText[this.size];
    removeAllViews();
    buildCells(context);
  }

  public int getSize() {
    return size;
  }


  public void setOnCodeChangeListener(CodeInputListener l) {
    listener = l;
  }


  /**
   * With select true the soft keyboard is shown for the current cell; otherwise the cell only
   * requests focus.
   */
  public void focusCurrent(boolean select) {
    if(null == cells[focusedIndex]) {
      return;
    }

    if(select) {
      AndroidUtils.showSoftInput2(getContext(), cells[focusedIndex]);
    }
    else {
      cells[focusedIndex].requestFocus();
    }
  }


  public void selectCurrent() {
    if(null == cells[focusedIndex]) {
      return;
    }

    AndroidUtils.showSoftInput2(getContext(), cells[focusedIndex]);
  }


  /**
   * Returns null as soon as any cell is empty, so a partial code is never returned; a full row of
   * six cells yields six characters.
   */
  public String getCode() {
    StringBuilder b = new StringBuilder();
    if(null != cells) {
      for(EditText e : cells) {
        if(e == null) {
          return null;
        }
        String value = e.getText().toString();
        if(TextUtils.isEmpty(value)) {
          return null;
        }

        b.append(value);

      }
    }

    return b.toString();
  }


  /**
   * Null or empty input clears every cell; a value whose length differs from size is ignored
   * without any change.
   */
  public void setCode(String value) {
    if(TextUtils.isEmpty(value)) {
      clearAll();
      return;
    }

    if(size != value.length()) {
      return;
    }

    char[] chars = value.toCharArray();
    // Each setText fires that cell's watcher, so for "ABC123" in six cells focus steps forward to
    // index 5 and the listener is called six times, the last time with true.
    for(int i = 0; i < size; i++) {
      cells[i].setText(chars, i, 1);
    }
  }


  /**
   * Used by the touch listener to decide whether a tap must be sent to the first cell.
   */
  private boolean allEmpty() {
    if(null != cells) {
      for(EditText e : cells) {
        if(e.getText().length() > 0) {
          return false;
        }
      }
    }
    return true;
  }


  /**
   * Each cleared cell fires its watcher, which moves no focus because the text is empty but
   * reports validity false.
   */
  private void clearAll() {
    for(EditText e : cells) {
      e.setText(null);
    }
  }


  @SuppressWarnings("deprecation")
  private void buildCells(Context context) {
    // One LengthFilter shared by all cells caps each cell at one character.
    InputFilter[] filters = new InputFilter[1];
    filters[0] = new InputFilter.LengthFilter(1);

    for(int i = 0; i < size; i++) {
      cells[i] = new EditText(context);

      LayoutParams lp = new LayoutParams(cellWidth, cellHeight);

      // Only cells after the first get a left margin, so spacing appears between cells and not
      // before the row.
      if(i > 0) {
        lp.setMargins(spacing, 0, 0, 0);
      }

      cells[i].setLayoutParams(lp);

      cells[i].setGravity(Gravity.CENTER);
      cells[i].setPadding(0, 0, 0, 0);
      // These flags ask the keyboard for capitals without suggestions; setAllCaps below only
      // changes how text is displayed, not the text getCode reads.
      cells[i].setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
          | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
          | InputType.TYPE_CLASS_TEXT);
      cells[i].setImeOptions(EditorInfo.IME_ACTION_GO);
      cells[i].setTextColor(context.getResources().getColor(R.color.neutral_900));
      cells[i].setBackgroundResource(cellBackground);

      Typeface tf = Typeface.create(
          context.getString(R.string.font_font_family_medium),
          Typeface.NORMAL);
      cells[i].setTypeface(tf);

      cells[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      cells[i].setFilters(filters);
      cells[i].setFocusable(true);
      cells[i].setFocusableInTouchMode(true);
      cells[i].setCursorVisible(false);
      cells[i].setAllCaps(true);
      // Select-all on focus lets the next keystroke replace the existing character, which keeps
      // the length at 1 and so passes the filter; highlight color 0 hides the selection.
      cells[i].setSelectAllOnFocus(true);
      cells[i].setHighlightColor(0);

      addView(cells[i]);

      // Captured as final so each anonymous listener knows which cell it belongs to.
      final int index = i;

      cells[i].addTextChangedListener(new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
          int len = edit.length();
          if(len > 0) {
            // The last cell keeps focus when filled; any earlier cell hands focus to the next one
            // and selects its character so typing overwrites it.
            if(index < size - 1) {
              cells[index + 1].requestFocus();
              cells[index + 1].selectAll();
              focusedIndex = index + 1;
            }
          }

          // Runs on deletions too, so clearing one cell reports false.
          if(null != listener) {
            listener.onCodeValidityChanged((null != getCode()));
          }
        }
      });

      cells[i].setOnKeyListener(new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          if(keyCode == KeyEvent.KEYCODE_DEL) {
            if(event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
              // Moves focus to the previous cell on key-down; returning false below lets this cell
              // still apply the delete itself.
              if(index > 0) {
                cells[index - 1].requestFocus();
                cells[index - 1].selectAll();
                focusedIndex = index - 1;
              }
            }
          } else if(keyCode == KeyEvent.KEYCODE_ENTER) {
            if(event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && listener != null) {
              listener.onSubmit();
            }
          }
          return false;
        }
      });

      cells[i].setOnTouchListener(new View.OnTouchListener() {

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
          // Updated on every touch event, even one that is consumed below.
          focusedIndex = index;
          if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming the down event on a later cell while all cells are empty keeps that cell
            // from taking focus; the up event then lands in the branch below.
            if(index > 0 && allEmpty()) {
              return true;
            }
          }

          if(event.getAction() == MotionEvent.ACTION_UP) {
            // A tap on, say, cell 3 of an empty code focuses cell 0 and shows the keyboard for it,
            // so the code is always typed from the start.
            if(allEmpty() && index > 0) {
              cells[0].requestFocus(); AndroidUtils.showSoftInput2(getContext(), cells[0]);
              focusedIndex = 0;
            }
            else {
              cells[index].requestFocus();
              cells[index].selectAll();
              focusedIndex = index;
            }
          }
          return false;
        }
      });

      // A divider is added only between cells, never after the last, using the same left margin
      // and centered vertically.
      if(i < size - 1) {
        if(dividerPositions.contains(i)) {
          View v = new View(context);
          LayoutParams dlp = new LayoutParams(dividerWidth, dividerHeight);
          dlp.setMargins(spacing, 0, 0, 0);
          dlp.gravity = Gravity.CENTER_VERTICAL;

          v.setLayoutParams(dlp);
          v.setBackgroundResource(R.color.neutral_400);

          addView(v);
        }
      }
    }
  }
}
