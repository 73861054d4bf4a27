/*
 * Spinner adapter with a fixed row scheme for n circles: position 0 is a header, positions 1 to n
 * are circles, n+1 is "create a circle" and n+2 is "enter an invite code", so getCount returns
 * n+3. For example, with 2 circles there are 5 rows: 0 header, 1–2 circles, 3 create, 4 invite.
 * The collapsed view shows the circle or action label for its position, and otherwise the name
 * stored by selectCircle. Drop-down rows are styled by whether their circle matches the active
 * circle id from CirclesManager, and each shows a cached unread count. The circles list is null
 * until setCircles is called; most members then treat it as zero circles.
 */
package com.miritec.android.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.shared.views.BadgeView;
import com.miritec.android.shared.views.CircleIconView;

@Deprecated
public class CircleSpinnerAdapter extends BaseAdapter
{
  /**
   * setCircles only stores the reference; views are redrawn later, through selectCircle or
   * onOtherItemSelected.
   */
  private Circles circles;
  private LayoutInflater inflater;
  private Context context;
  private Spinner spinner;
  /**
   * Text the collapsed spinner shows when its position is neither a circle nor an action row, such
   * as the header at 0.
   */
  private String selectedCircleName = "";

  /**
   * These paddings are pixel sizes read from dimension resources and truncated to int. itemPadding
   * is used for header and action rows, and circleItemPadding for circle rows.
   */
  private int paddingLeft;
  private int paddingRight;
  private int itemPadding;
  private int circleItemPadding;

  /**
   * Subtracted from the screen width to get the drop-down width.
   */
  private final float marginLeft;
  private final float marginRight;
  /**
   * Stays 0 until updateDropDownWidth runs, and is used as each drop-down row's minimum width.
   */
  private int dropDownWidth;

  public CircleSpinnerAdapter(Context context, Spinner spinner)
  {
    // The context is later cast to Activity in updateDropDownWidth, so an Activity is expected
    // here.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;
    this.spinner = spinner;

    Resources resources = this.context.getResources();
    itemPadding = (int)resources.getDimension(R.dimen.spinner_item_padding);
    circleItemPadding = (int) resources.getDimension(R.dimen.spinner_circle_item_padding);
    paddingLeft = (int) resources.getDimension(R.dimen.spinner_padding_left_side);
    paddingRight = (int) resources.getDimension(R.dimen.spinner_padding_right_side);
    marginLeft = resources.getDimension(R.dimen.spinner_list_margin_left);
    marginRight = resources.getDimension(R.dimen.spinner_list_margin_right);

    selectedCircleName = "";
  }

  private void updateDropDownWidth()
  {
    DisplayMetrics metrics = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

    // For example, a 1080-pixel-wide screen with margins of 16 and 16 gives 1048.
    dropDownWidth = (int)(metrics.widthPixels - (marginLeft + marginRight));

    // setDropDownWidth is only available from API 16
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
      spinner.setDropDownWidth(dropDownWidth);

    // Redraws the rows so the new minimum width and the selected name take effect.
    notifyDataSetChanged();
  }

  public boolean isCirclePosition(int position)
  {
    // With 3 circles, positions 1 to 3 are true, while 0 and 4 are false.
    return circles != null && position > 0 && position <= circles.size();
  }


  public Circle getCircle(int position)
  {
    return circles.get(getCircleIndex(position));
  }

  public int getCircleIndex(int position)
  {
    // Turns an adapter position into a list index. Position 2 gives index 1, position 0 gives -1,
    // and any position past n also gives -1.
    return position <= circles.size() ? position - 1 : -1;
  }

  public int getCirclePosition(int circleIndex)
  {
    // Inverse of getCircleIndex: index 0 becomes position 1, and an index at or beyond the list
    // size gives -1.
    return circles != null && circleIndex < circles.size() ? circleIndex + 1 : -1;
  }


  /**
   * Returns true if the position represents the create circle item
   */
  public boolean isCreateCircleItem(int position)
  {
    return circles != null && position == circles.size() + 1;
  }

  public boolean isInviteCodeItem(int position)
  {
    return circles != null && position == circles.size() + 2;
  }

  public void setCircles(Circles circles)
  {
    this.circles = circles;
  }

  public boolean isOutOfRange(int position)
  {
    // Count is size+3, so any position from size+3 upward lies past the last row.
    return circles != null && position >= circles.size() + 3;
  }

  @Override
  public View getView(int position, View view, ViewGroup container)
  {
    // Inflates a new view on every call instead of reusing the supplied one.
    view = inflater.inflate(R.layout.custom_spinner, container, false);
    TextView tv = (TextView)view.findViewById(R.id.actionbar_title);

    // With no circles the count is 0, so positions 1 and 2 still show the two action labels.
    int circleCount = circles != null ? circles.size() : 0;
    if (circleCount + 1 == position)
      tv.setText(view.getResources().getString(R.string.create_a_circle));
    else if (circleCount + 2 == position)
      tv.setText(view.getResources().getString(R.string.enter_an_invite_code));
    else if (isCirclePosition(position))
      tv.setText(circles.get(getCircleIndex(position)).getName());
    else
      tv.setText(selectedCircleName);

    return view;
  }

  public void selectCircle(int position)
  {
    // The argument is an index into the circles list, not an adapter position, since no offset is
    // applied.
    Circle circle = circles.get(position);
    if (circle == null)
      return;

    selectedCircleName = circle.getName();
    // Also recalculates the drop-down width and refreshes the rows.
    updateDropDownWidth();
  }

  /**
   * A row that is neither a circle nor an action (the header) changes nothing; the spinner is
   * redrawn with the selected circle.
   */
  public void onOtherItemSelected(int position)
  {
    notifyDataSetChanged();
  }

  @Override
  public boolean isEnabled(int position)
  {
    // The header at 0 is never selectable, nor is a position of size+3. With no circles, no row is
    // enabled.
    return circles != null && position != 0 && position != circles.size() + 3;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    // False because the header row is disabled.
    return false;
  }

  @Override
  public View getDropDownView(int position, View view, ViewGroup container)
  {
    Resources resources = context.getResources();

    view = inflater.inflate(R.layout.spinner_drop_item, container, false);

    TextView tv = (TextView) view.findViewById(R.id.spinner_item_text);
    CircleIconView icon = (CircleIconView) view.findViewById(R.id.circle_icon);
    BadgeView badge = (BadgeView) view.findViewById(R.id.count_badge);

    if (circles != null)
    {
      if (position == 0)
      {
        // Header row: grey subtitle styling, and the row is made inert so it cannot be picked.
        styleSubtitle(view, tv, R.string.circles_caps);
        disableItem(view);
        view.setPadding(paddingLeft, itemPadding, paddingRight, itemPadding);
      }
      else if (position <= circles.size())
      {
        Circle circle = circles.get(position - 1);
        tv.setText(circle.getName());
        tv.setTextAppearance(context, R.style.SpinnerItemText);

        icon.setCircle(circle);

        // Compares ids ignoring case. The result picks the text colour, icon style, badge
        // background and row background.
        boolean activeCircle = circle.getId().equalsIgnoreCase(CirclesManager.getInstance(context).getActiveCircleId());
        if (activeCircle)
        {
          tv.setTextColor(resources.getColor(R.color.spinner_active_list_item_text));
        }
        else
        {
          tv.setTextColor(resources.getColor(R.color.spinner_list_item_text));
        }
        icon.setStyle(activeCircle ? CircleIconView.Style.DARK : CircleIconView.Style.LIGHT);
        // Reads the cached count only; the badge shows whatever value is cached.
        int unreadCount = MessagingHelper.getInstance(context).getCachedUnreadCount(circle.getId());
        badge.setCount(unreadCount);
        badge.setLightBackground(!activeCircle);
        badge.setVisibility(View.VISIBLE);

        int drawable = activeCircle ? (R.drawable.spinner_list_active_background) :
                                      (R.drawable.spinner_list_item_background);

        view.setBackgroundDrawable(resources.getDrawable(drawable));

        view.setPadding(paddingLeft, circleItemPadding, paddingRight, circleItemPadding);
      }
      else if (circles.size() + 1 == position)
      {
        tv.setText(R.string.create_a_circle);
        tv.setTextAppearance(context, R.style.SpinnerItemText);
        // Action rows carry no compound drawables.
        tv.setCompoundDrawables(null, null, null, null);
        view.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner_list_item_background));
        view.setPadding(paddingLeft, itemPadding, paddingRight, itemPadding);
      }
      else if (circles.size() + 2 == position)
      {
        tv.setText(R.string.enter_an_invite_code);
        tv.setTextAppearance(context, R.style.SpinnerItemText);
        tv.setCompoundDrawables(null, null, null, null);
        view.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner_list_item_background));
        view.setPadding(paddingLeft, itemPadding, paddingRight, itemPadding);
      }

      // Show or hide icon
      icon.setVisibility(position == 0 || circles.size() + 1 == position
                         || circles.size() + 2 == position ? View.GONE : View.VISIBLE);
    }

    // Before selectCircle has run, dropDownWidth is still 0, so no minimum width applies.
    view.setMinimumWidth(dropDownWidth);
    return view;
  }

  private void styleSubtitle(View view, TextView tv, int stringRes)
  {
    view.setBackgroundColor(context.getResources().getColor(R.color.spinner_subtitle_background));
    tv.setText(stringRes);
    tv.setTextAppearance(context, R.style.SpinnerSubtitle);
  }

  /**
   * Used only for the header row.
   */
  private void disableItem(View view)
  {
    // Make the first position not clickable
    view.setEnabled(false);
    view.setClickable(false);
    view.setFocusable(false);
    view.setSoundEffectsEnabled(false);
  }

  @Override
  public int getCount()
  {
    // Three extra rows, for the header and the two actions, are always present, even when circles
    // is null.
    return (circles == null ? 0 : circles.size()) + 3;
  }

  @Override
  public Object getItem(int position)
  {
    // Returns a Circle only for circle rows, and null for the header and action rows.
    return isCirclePosition(position) ? circles.get(position - 1) : null;
  }

  @Override
  public long getItemId(int position)
  {
    // The id is just the position, so it changes whenever the circle list changes.
    return position;
  }
}
