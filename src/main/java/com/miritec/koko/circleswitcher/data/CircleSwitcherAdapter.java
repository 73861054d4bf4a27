/*
 * Lists circles as RecyclerView rows, marks the row whose id matches selectedCircleId and reports
 * clicks on other rows to an OnCircleSelectedListener. setCircles and setSelectedCircleId each
 * redraw every row through notifyDataSetChanged, but only when the value actually changes. Each
 * ViewHolder reads the adapter's current selection both when binding and when clicked.
 */
package com.miritec.koko.circleswitcher.data;

import com.miritec.koko.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.kokocore.utils.GroupAvatarWithNumberView;

import java.util.ArrayList;

public class CircleSwitcherAdapter extends RecyclerView.Adapter {
  private ArrayList<CircleData> circles;

  private String selectedCircleId;

  private OnCircleSelectedListener listener;

  /**
   * These hold colour resource ids, resolved to colours with ContextCompat when a row binds.
   */
  private static int selectedColor = R.color.grey_200;

  private static int unselectedColor = R.color.white;

  public CircleSwitcherAdapter(OnCircleSelectedListener listener) {
    super();
    this.circles = new ArrayList<>();
    this.listener = listener;
  }

  public boolean hasCircles() {
    return circles != null && !circles.isEmpty();
  }

  public boolean hasSelectedCircle() {
    return selectedCircleId != null;
  }

  public void setCircles(ArrayList<CircleData> circles) {
    // Comparison uses CircleData.equals, so a list equal in order, ids, names and avatars causes
    // no redraw. A changed list is copied, and later changes to the caller's list do not reach the
    // adapter.
    if (this.circles == null || !this.circles.equals(circles)) {
      this.circles = new ArrayList<>(circles);
      notifyDataSetChanged();
    }
  }

  public void setSelectedCircleId(String selectedCircleId) {
    // While no id is stored the check always passes, so passing null twice notifies twice. With an
    // id stored, only a different value redraws, and a null argument then clears the selection.
    if (this.selectedCircleId == null || !this.selectedCircleId.equals(selectedCircleId)) {
      this.selectedCircleId = selectedCircleId;
      notifyDataSetChanged();
    }
  }

  public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_switcher_row_view, parent, false);
    return new ViewHolder(view);
  }

  public void bindViewHolder(ViewHolder holder, int position) {
    holder.bind(circles.get(position));
  }

  @Override
  public int getItemCount() {
    return circles.size();
  }

  @Override
  public long getItemId(int position) {
    // The item id is the int hashCode of the circle's id string widened to long, so it depends
    // only on the id.
    return circles.get(position).getId().hashCode();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((ViewHolder)holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.circle_avatar)
    GroupAvatarWithNumberView circleAvatar;

    @BindView(R.id.circle_row)
    View circleRow;

    @BindView(R.id.ic_selected)
    View iconSelected;

    @BindView(R.id.circle_name)
    TextView circleName;

    @BindView(R.id.selection_indicator)
    View selectionIndicator;

    private Context context;

    public ViewHolder(View v) {
      super(v);
      // The context is kept for resolving the background colours in bind.
      context = v.getContext();
      ButterKnife.bind(this, v);
    }

    public void bind(final CircleData data) {
      circleName.setText(data.getName());
      // A null avatar list leaves the avatar view as it was.
      if (data.getAvatars() != null) {
        circleAvatar.setAvatars(data.getAvatars());
      }
      // When no circle is selected, every row shows the unselected icon, indicator and background.
      if (selectedCircleId != null) {
        if (data.getId().equals(selectedCircleId)) {
          iconSelected.setVisibility(View.VISIBLE);
          selectionIndicator.setVisibility(View.VISIBLE);
          circleRow.setBackgroundColor(ContextCompat.getColor(context, selectedColor));
        } else {
          iconSelected.setVisibility(View.INVISIBLE);
          selectionIndicator.setVisibility(View.INVISIBLE);
          circleRow.setBackgroundColor(ContextCompat.getColor(context, unselectedColor));
        }
      } else {
        iconSelected.setVisibility(View.INVISIBLE);
        selectionIndicator.setVisibility(View.INVISIBLE);
        circleRow.setBackgroundColor(ContextCompat.getColor(context, unselectedColor));
      }
      itemView.setOnClickListener(new View.OnClickListener() {
        // selectedCircleId is read when the click happens, not when the row was bound, and while
        // no selection is stored no click is reported.
        @Override
        public void onClick(View view) {
          // Only report a switch to a circle other than the selected one
          if (listener != null && selectedCircleId != null && !data.getId().equals(selectedCircleId)) {
            listener.onCircleSelected(data);
          }
        }
      });
    }
  }

  public interface OnCircleSelectedListener {
    void onCircleSelected(CircleData data);
  }
}
