/*
 * Draws a line drawable under each visible RecyclerView child, over the items, spanning the
 * parent's width inside its left and right padding. The drawable is loaded once in the constructor
 * and re-bounded for each child.
 */
package com.miritec.android.shared.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;

/*
* Line divider for RecyclerView.
*/

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

  private Drawable divider;

  public LineDividerDecoration(Context context) {
    divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();

    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // The divider starts below the child's bottom margin. For example, a bottom of 120, a margin
      // of 4 and an intrinsic height of 2 give bounds from 124 to 126.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }
}
