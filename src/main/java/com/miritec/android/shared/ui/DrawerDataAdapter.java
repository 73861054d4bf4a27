/*
 * Feeds a navigation drawer's RecyclerView from a flat list of DrawerListItem rows, which
 * rebuildItems discards and rebuilds whenever the circle data, the active circle or the expansion
 * state changes. Each public mutator rebuilds first and then sends RecyclerView change
 * notifications, either for the whole data set or for single rows located through positions saved
 * while the rows were built. getItemViewType maps each row to one of six view types,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the row and
 * from live state read through CirclesManager, CircleCodeManager and MessagingHelper. With the
 * circle switcher feature on, circle rows replace the single header row, and in switcher mode
 * tapping the active circle's row expands or collapses the list. Clicks are forwarded to
 * DrawerActionListener.
 */
package com.miritec.android.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.Circles;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.driver_behavior.DriverBehaviorService;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.messaging.data.MessagingHelper;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.views.BadgeView;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.utils360.error_handling.Preconditions;

import java.util.ArrayList;

/** Adapter for the RecyclerView of the navigation drawer. */
public class DrawerDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Constants for specifying view types
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_SUBHEADER = 1;
    private static final int VIEW_TYPE_CIRCLE_ITEM = 2;
    private static final int VIEW_TYPE_ITEM = 3;
    private static final int VIEW_TYPE_SEPARATOR = 4;
    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them, so each must
     * stay distinct.
     */
    private static final int VIEW_TYPE_CIRCLE_ACTIONS = 5;

    /** Callbacks from views managed by this adapter. */
    public interface DrawerActionListener {
        /* User clicked on a drawer item of the specified type */
        void onItemClicked(DrawerManager.DrawerListItemType item);
        /* User clicked on a circle item with the specified ID */
        void onCircleClicked(String circleId);
        /* User clicked button for creating a Circle */
        void onCreateCircleClicked();
        /* User clicked button for joining a Circle */
        void onJoinCircleClicked();
    }

    /**
     * Used for string resources, layout inflation and the manager singletons that are consulted on
     * every bind.
     */
    private Context context;
    /**
     * May be null. The view holders then install no click callbacks of their own, but the active
     * row's expand/collapse handler is still set.
     */
    private DrawerActionListener listener;

    /** Display state for the Circle Switcher feature. */
    private boolean circleSwitcherEnabled;
    /** {@code true} if the Circle Switcher feature should be active for the current layout. */
    protected boolean circleSwitcherActive;
    /** {@code true} if the Circle list should be displayed in an expanded ("popup" menu) style. */
    protected boolean circleListExpanded;
    /** {@link Circle} list used by the Circle Switcher feature. */
    private Circles circles;

    /** Data for items displayed in the drawer. */
    protected ArrayList<DrawerManager.DrawerListItem> items = new ArrayList<>();
    /**
     * Position of the active circle within circles (not within items). Set to -1 by
     * buildCircleItems when CirclesManager reports no active circle, and compared against each
     * circle row's stored index to mark it selected.
     */
    protected int activeCircleIndex;
    /** Index in {@link #items} of the row corresponding to the active {@link Circle}. */
    protected int activeCircleItemPosition = -1;
    /**
     * messagesIndex, premiumIndex and driverBehaviorIndex are row positions recorded by
     * buildItems, so refreshActiveItems can redraw just those rows.
     */
    private int messagesIndex;
    private int premiumIndex;
    /**
     * Set to -1 when the driving row is left out, so refreshActiveItems skips it.
     */
    private int driverBehaviorIndex;

    /**
     * Order matters: updateCircleSwitcherState must run before rebuildItems, because buildItems
     * reads circleSwitcherEnabled and buildCircleItems reads circleSwitcherActive.
     */
    public DrawerDataAdapter(Context c, Circles circles, DrawerActionListener listener) {
        context = c;
        if (circles != null) {
            // The caller's list is wrapped in a new Circles instance, and later updates replace
            // the field through setCircles.
            this.circles = new Circles(circles);
        }
        this.listener = listener;
        updateCircleSwitcherState();
        rebuildItems();
    }

    /** Update display state flags for the Circle Switcher feature. */
    private void updateCircleSwitcherState() {
        // Switcher mode needs the feature flag and more than two circles. Example: with 3 circles
        // it is active; with 2 the circles are listed flat, one row each.
        circleSwitcherEnabled = Features.isEnabledForAnyCircle(context, "sideMenuCircleSwitcher");
        if (circleSwitcherEnabled) {
            if (circles != null && circles.size() > 2) {
                circleSwitcherActive = true;
            } else {
                circleSwitcherActive = false;
            }
        }
    }

    /** Build elements to show for each Circle. */
    private void buildCircleItems(Circles circles) {
        // buildItems passes the field itself, so this assignment leaves circles pointing at the
        // same object.
        this.circles = circles;
        if (this.circles != null) {
            // The active circle is matched against the list by ID rather than by object identity.
            // If IDs repeat, the last match wins.
            Circle circle = CirclesManager.getInstance(context).getActiveCircle();
            // The subheader always comes first, so in the flat layout circle i lands at row i + 1.
            items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_subheader,
                    context.getString(R.string.my_circles_allcaps), 0, null));
            if (circle != null) {
                for (int i = 0; i < this.circles.size(); i++) {
                    if (this.circles.get(i).getId().equals(circle.getId())) {
                        activeCircleIndex = i;
                    }
                }
            } else {
                AppLog.logError("DrawerDataAdapter", "Unable to identify active circle in Circles object");
                // -1 tells the switcher branch below that no active row can be shown.
                activeCircleIndex = -1;
            }
            // In switcher mode the active circle's row comes first. Collapsed shows only that row;
            // expanded also lists the other circles after it.
            if (circleSwitcherActive) {
                if (circle != null && activeCircleIndex > -1) {
                    // The row's data holds the Integer index into circles, which onBindViewHolder
                    // reads back to fetch the Circle.
                    items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_circle_name,
                            circle.getName(), R.drawable.check_round_unchecked_background, new Integer(activeCircleIndex)));
                    // Example: the subheader sits at position 0 and this row at position 1, so
                    // activeCircleItemPosition becomes 1.
                    activeCircleItemPosition = items.size() - 1;
                } else {
                    AppLog.logError("DrawerDataAdapter", "Unable to identify item for active circle");
                    activeCircleItemPosition = -1;
                    // Forcing the expanded state means every circle still gets a row even though
                    // no active row is shown.
                    circleListExpanded = true;
                }
                if (circleListExpanded) {
                    // The remaining circles follow in list order, skipping the active one.
                    // Example: with 4 circles and active index 2, the rows are for circles 2, 0,
                    // 1, 3. This is why toggleCircleList inserts circles.size() - 1 rows right
                    // after the active row.
                    for (int i = 0; i < this.circles.size(); i++) {
                        if (i != activeCircleIndex) {
                            Circle ci = this.circles.get(i);
                            items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_circle_name,
                                    ci.getName(), R.drawable.check_round_unchecked_background, new Integer(i)));
                        }
                    }
                }
            } else {
                // Flat layout: one row per circle, including the active one. Example: with active
                // index 2, the subheader is at 0 and the active row is at position 3.
                for (int i = 0; i < this.circles.size(); i++) {
                    Circle ci = this.circles.get(i);
                    items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_circle_name,
                            ci.getName(), R.drawable.check_round_unchecked_background, new Integer(i)));
                    // Save the index of the current circle item for use by notifyItemChanged methods.
                    if (i == activeCircleIndex) {
                        activeCircleItemPosition = items.size() - 1;
                    }
                }
            }
        }
    }

    /** Build drawer items list. */
    private void buildItems() {
        // When the feature is on, the circle rows and the create/join actions row take the place
        // of the header row. Either way, the common rows that follow are the same.
        if (circleSwitcherEnabled) {
            // Add circle list.
            buildCircleItems(circles);
            // Add circle management actions.
            items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_circle_actions));
        } else {
            // Add legacy circle header.
            items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_header));
        }

        // Add rest of drawer items.
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_separator));
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_messages,
                context.getString(R.string.messages_title), R.drawable.img_icon_drawer_messages, null));
        // Recorded right after the add so that it points at the messages row, whose badge
        // refreshActiveItems redraws.
        messagesIndex = items.size() - 1;
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_help_alert,
                context.getString(R.string.drawer_item_help_alert), R.drawable.ic_panic, null));
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_premium,
                context.getString(R.string.premium_title), R.drawable.img_icon_drawer_premium, null));
        // Recorded so refreshActiveItems can redraw the premium pill, which depends on the active
        // circle.
        premiumIndex = items.size() - 1;
            items.add(new DrawerManager.DrawerListItem(
                    DrawerManager.DrawerListItemType.drawer_item_location_sharing,
                    context.getString(R.string.drawer_item_location_sharing),
                    R.drawable.img_icon_drawer_location_sharing,
                    null));

        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_separator));

        // The alerts section is introduced by its own subheader row, which has no icon.
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_subheader,
                context.getString(R.string.alerts), 0, null));
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_places,
                context.getString(R.string.places_title), R.drawable.img_icon_drawer_places, null));
        // This row exists only while drive analysis is enabled, so it shifts the battery row and
        // everything after it by one position.
        if (DriverBehaviorService.isDriveAnalysisEnabled(context)) {
            items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_driver_behavior,
                    context.getString(R.string.drawer_item_driving), R.drawable.ic_driver_notifications, null));
            driverBehaviorIndex = items.size() - 1;
        } else {
            driverBehaviorIndex = -1;
        }
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_battery,
                context.getString(R.string.drawer_item_battery), R.drawable.ic_menu_battery, null));

        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_separator));

        // An icon resource of 0 leaves the text without a compound drawable.
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_settings,
                context.getString(R.string.settings), 0, null));
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_help,
                context.getString(R.string.faq), 0, null));
        items.add(new DrawerManager.DrawerListItem(DrawerManager.DrawerListItemType.drawer_item_share,
                context.getString(R.string.drawer_item_share), 0, null));
    }

    /** Rebuild the drawer items list corresponding to current state. */
    private void rebuildItems() {
        // Every saved position is recomputed from scratch here. Callers must send RecyclerView
        // notifications afterwards, because the adapter does not report the change itself.
        items.clear();
        buildItems();
    }

    /** Expand/collapse the circle list (in drawer items). */
    private void toggleCircleList() {
        // Reached only from the active row's click handler, which onBindViewHolder installs in
        // switcher mode. It flips the state, rebuilds, and then sends targeted notifications
        // instead of a full refresh.
        circleListExpanded = !circleListExpanded;
        rebuildItems();
        if (circles != null && activeCircleItemPosition > -1) {
            // Row for active circle at index activeCircleItemPosition.
            if (circleListExpanded) {
                // The active row is redrawn so its caret flips. Example: with 4 circles and the
                // active row at 1, expanding inserts 3 rows at positions 2 to 4.
                notifyItemChanged(activeCircleItemPosition);
                if (circles.size() > 1) {
                    // Additional rows for newly displayed items in expanded list.
                    notifyItemRangeInserted(activeCircleItemPosition + 1, circles.size() - 1);
                }
            } else {
                // Collapsing removes the same circles.size() - 1 rows that expanding inserted
                // after the active row.
                notifyItemChanged(activeCircleItemPosition);
                if (circles.size() > 1) {
                    // Collapse list by removing rows for items that are now hidden.
                    notifyItemRangeRemoved(activeCircleItemPosition + 1, circles.size() - 1);
                }
            }
        }
    }

    /**
     * Collapse the circle list (in drawer items) if the Circle selection feature is active
     * @see #circleSwitcherActive
     */
    public void collapseCircleList() {
        // Does nothing unless switcher mode is on and the list is expanded. In that case it
        // notifies the whole data set rather than a range.
        if (circleSwitcherActive && circleListExpanded) {
            circleListExpanded = false;
            rebuildItems();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The guard covers an empty list. Otherwise position must be a valid index into items.
        int numItems = 0 + items.size();
        if (numItems > 0) {
            DrawerManager.DrawerListItem item = items.get(position);
            // Header, subheader, circle name, separator and circle actions rows each get their own
            // type; every other row type shares the standard item layout.
            if (item.type == DrawerManager.DrawerListItemType.drawer_item_header) {
                return VIEW_TYPE_HEADER;
            } else if (item.type == DrawerManager.DrawerListItemType.drawer_item_subheader) {
                return VIEW_TYPE_SUBHEADER;
            } else if (item.type == DrawerManager.DrawerListItemType.drawer_item_circle_name) {
                return VIEW_TYPE_CIRCLE_ITEM;
            } else if (item.type == DrawerManager.DrawerListItemType.drawer_item_separator) {
                return VIEW_TYPE_SEPARATOR;
            } else if (item.type == DrawerManager.DrawerListItemType.drawer_item_circle_actions) {
                return VIEW_TYPE_CIRCLE_ACTIONS;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Use LayoutInflater to inflate the appropriate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate with attachToRoot false takes the parent's layout parameters while leaving the
        // attaching to RecyclerView.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.drawer_list_header, parent, false));
            case VIEW_TYPE_SEPARATOR:
                return new SeparatorViewHolder(inflater.inflate(R.layout.drawer_list_item_separator, parent, false));
            case VIEW_TYPE_SUBHEADER:
                return new SubheaderViewHolder(inflater.inflate(R.layout.drawer_list_subheader, parent, false));
            case VIEW_TYPE_CIRCLE_ITEM:
                return new CircleNameViewHolder(inflater.inflate(R.layout.drawer_list_circle_switcher_name_item, parent, false));
            case VIEW_TYPE_CIRCLE_ACTIONS:
                return new CircleActionsViewHolder(inflater.inflate(R.layout.drawer_circle_actions_item, parent, false));
            default:
            // Any unknown view type falls through to the standard item layout.
            case VIEW_TYPE_ITEM:
                return new DrawerItemViewHolder(inflater.inflate(R.layout.drawer_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returns early so items.get below is never called on an empty list.
        if (items.size() == 0) {
            return;
        }
        DrawerManager.DrawerListItem item = items.get(position);
        // The type is recomputed from the same row, so each cast matches the holder that
        // onCreateViewHolder created for it.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                String circleName = null;
                String inviteCodeText = null;
                // The header shows live data from CirclesManager rather than from the row. With no
                // active circle, bind is skipped and a recycled holder keeps its previous text.
                Circle circle = CirclesManager.getInstance(context).getActiveCircle();
                if (circle != null) {
                    circleName = circle.getName();
                    CircleCodeInfo cachedCodeInfo = CircleCodeManager.getInstance(context).getCachedInfo(circle.getId());
                    if (cachedCodeInfo != null && !TextUtils.isEmpty(cachedCodeInfo.code)) {
                        int length = cachedCodeInfo.code.length();
                        // The hyphen splits the code at its midpoint. Example: "ABCDEF" becomes
                        // "ABC-DEF"; a 7-character code gets the hyphen after 3 characters.
                        int dividerPosition = length / 2;
                        StringBuilder code = new StringBuilder(cachedCodeInfo.code);
                        code.insert(dividerPosition, '-');
                        inviteCodeText = context.getString(R.string.invite_code_token, code.toString());
                    }
                    ((HeaderViewHolder) holder).bind(circleName, inviteCodeText);
                }
                break;
            case VIEW_TYPE_ITEM:
                ((DrawerItemViewHolder) holder).bind(context, item.iconRes, item.title, item.type, listener);
                break;
            case VIEW_TYPE_SUBHEADER:
                ((SubheaderViewHolder) holder).setTitle(item.title);
                break;
            case VIEW_TYPE_CIRCLE_ITEM:
                if (circles != null) {
                    // The stored index refers to the circles list as it was when the rows were
                    // built, and the check requires it to be below the current size.
                    int circleIndex = ((Integer) item.data).intValue();
                    Preconditions.check(circleIndex < circles.size());
                    Circle ci = circles.get(circleIndex);
                    if (ci != null) {
                        ((CircleNameViewHolder) holder).bind(context, ci, circleIndex == activeCircleIndex,
                                circleSwitcherActive, circleListExpanded, listener);
                        // This must run after bind, because bind clears the click listener on a
                        // selected row whenever a listener is set; the toggle handler then
                        // replaces that cleared state.
                        if (circleSwitcherActive && circleIndex == activeCircleIndex) {
                            // Provide callback for expanding/collapsing the list when
                            // the active circle item is clicked.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleCircleList();
                                }
                            });
                        }
                    }
                }
                break;
            // Separators carry no data, so nothing is bound.
            case VIEW_TYPE_SEPARATOR:
                // no-op
                break;
            case VIEW_TYPE_CIRCLE_ACTIONS:
                ((CircleActionsViewHolder) holder).bind(listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is exactly the size of items; no extra rows are added.
        return 0 + items.size();
    }

    /** Update drawer contents for the specified {@link Circle} list */
    public void setCircles(Circles circles) {
        // A null list is allowed and produces a drawer without circle rows.
        if (circles != null) {
            this.circles = new Circles(circles);
        } else {
            this.circles = null;
        }
        // The circle count may have crossed the switcher threshold, so the mode is recomputed
        // before rebuilding. The full refresh follows because any position may have moved.
        updateCircleSwitcherState();
        rebuildItems();
        notifyDataSetChanged();
    }

    public void onActiveCircleChanged() {
        // Swaps the stored entry whose ID matches the manager's active circle for a new Circle
        // built from it, so the rebuilt rows show its current data.
        Circle circle = CirclesManager.getInstance(context).getActiveCircle();
        if (circle != null) {
            for (int i = 0; i < circles.size(); i++) {
                if (circles.get(i).getId().equals(circle.getId())) {
                    Circle circlecopy = new Circle(circle);
                    circles.set(i, circlecopy);
                }
            }
        } else {
            AppLog.logError("DrawerDataAdapter", "onActiveCircleUpdated -- CirclesManager got null as ActiveCircle!");
        }
        rebuildItems();
        // No insert/remove/move ranges occur w.r.t. the data, but the whole views need to be updated.
        notifyDataSetChanged();
    }

    /** Update state for items to reflect current active circle and other "refreshable" drawer items. */
    public void refreshActiveItems() {
        // Collapse circle list to reset state, if needed.
        boolean wasExpanded = circleListExpanded;
        // In switcher mode the list is reset to collapsed. wasExpanded records whether extra rows
        // have to be reported as removed.
        if (circleSwitcherActive) {
            circleListExpanded = false;
        }

        // Build list again and notify once relevant changes applied.
        rebuildItems();
        // activeCircleItemPosition here comes from the list just rebuilt.
        if (circles != null && activeCircleItemPosition > -1) {
            if (circleSwitcherActive) {
                // Example: with 4 circles, the active row at 1 and wasExpanded true, row 1 is
                // redrawn and rows 2 to 4 are reported removed.
                notifyItemChanged(activeCircleItemPosition);
                if (wasExpanded && circles.size() > 1) {
                    notifyItemRangeRemoved(activeCircleItemPosition + 1, circles.size() - 1);
                }
            } else {
                // Flat layout: two rows are redrawn, starting at the active row when it is the
                // first circle and otherwise one row earlier. Example: active index 2 at position
                // 3 redraws positions 2 and 3.
                if (circles.size() > 1 && activeCircleIndex > -1) {
                    if (activeCircleIndex == 0) {
                        notifyItemRangeChanged(activeCircleItemPosition, 2);
                    } else {
                        notifyItemRangeChanged(activeCircleItemPosition - 1, 2);
                    }
                }
            }
        }
        // Redraws the messages and premium rows so the unread badge and the pill re-read current
        // values from their managers.
        notifyItemChanged(messagesIndex);
        notifyItemChanged(premiumIndex);
        if (driverBehaviorIndex != -1) {
            notifyItemChanged(driverBehaviorIndex);
        }
    }

    /**
     * Binds the create and join buttons to the listener. When the listener is null, the buttons
     * keep whatever handlers they already had.
     */
    private static class CircleActionsViewHolder extends RecyclerView.ViewHolder {

        private View createButton;
        private View joinButton;

        public CircleActionsViewHolder(View itemView) {
            super(itemView);
            createButton = itemView.findViewById(R.id.create_circle_button);
            joinButton = itemView.findViewById(R.id.join_circle_button);
        }

        public void bind(final DrawerActionListener listener) {
            if (listener == null) {
                return;
            }
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCreateCircleClicked();
                }
            });
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onJoinCircleClicked();
                }
            });
        }
    }

    private static class CircleNameViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the selection marker, check icon, name and caret views, looked up once per
         * inflated row.
         */
        private final View selectionIndicator;
        private final ImageView selectedIcon;
        private final TextView circleName;
        private final ImageView expandCaret;

        public CircleNameViewHolder(View itemView) {
            super(itemView);
            selectionIndicator = itemView.findViewById(R.id.selection_indicator);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected_icon);
            circleName = (TextView) itemView.findViewById(R.id.circle_name);
            expandCaret = (ImageView) itemView.findViewById(R.id.expand_caret);
        }

        /**
         * Because holders are recycled, each branch sets the visibility, image and background of
         * every view explicitly. spinnerActive shows the caret, pointing up when expanded and down
         * when collapsed, but only on the selected row.
         */
        public void bind(Context context, final Circle circle, boolean selected, boolean spinnerActive, boolean spinnerExpanded, final DrawerActionListener listener) {
            circleName.setText(circle.getName());
            if (selected) {
                selectionIndicator.setVisibility(View.VISIBLE);
                selectedIcon.setImageResource(R.drawable.check_green_round);
                itemView.setBackgroundResource(R.color.neutral_100);
                if (spinnerActive) {
                    expandCaret.setVisibility(View.VISIBLE);
                    if (spinnerExpanded) {
                        expandCaret.setImageResource(R.drawable.caret_up);
                    } else {
                        expandCaret.setImageResource(R.drawable.caret_down);
                    }
                } else {
                    expandCaret.setVisibility(View.GONE);
                }
            } else {
                selectionIndicator.setVisibility(View.INVISIBLE);
                selectedIcon.setImageResource(R.drawable.check_round_unchecked_background);
                // The theme's selectableItemBackground is resolved to a resource ID and the
                // TypedArray is recycled before use. If the attribute is missing, getResourceId
                // yields 0 and setBackgroundResource(0) removes the background.
                TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.selectableItemBackground});
                int selectableBackground = a.getResourceId(0, 0);
                a.recycle();
                itemView.setBackgroundResource(selectableBackground);
                expandCaret.setVisibility(View.GONE);
            }
            if (listener != null) {
                // Only unselected rows report a circle ID; the selected row's listener is cleared
                // here.
                if (!selected) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onCircleClicked(circle.getId());
                        }
                    });
                } else {
                    itemView.setOnClickListener(null);
                }
            }
        }
    }

    private static class DrawerItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the label, unread badge and premium pill views of a standard row.
         */
        private final TextView navText;
        private final BadgeView badge;
        private final TextView premiumPill;

        public DrawerItemViewHolder(View itemView) {
            super(itemView);
            navText = (TextView) itemView.findViewById(R.id.nav_list_item);
            badge = (BadgeView) itemView.findViewById(R.id.badge);
            premiumPill = (TextView) itemView.findViewById(R.id.premium_pill);
        }

        public void bind(Context context, int iconRes, String title, final DrawerManager.DrawerListItemType type, final DrawerActionListener listener) {
            // Icon on the left side only; an iconRes of 0 shows no icon.
            navText.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            navText.setText(title);
            navText.setTextAppearance(context, R.style.NavListItemText);
            if (type == DrawerManager.DrawerListItemType.drawer_item_messages) {
                // The badge count is the cached unread count for the active circle's ID. A count
                // of 0 or below hides the badge.
                String circleId = CirclesManager.getInstance(context).getActiveCircleId();
                int unreadMessageCount = MessagingHelper.getInstance(context).getCachedUnreadCount(circleId);
                badge.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
                badge.setCount(unreadMessageCount);
            } else {
                badge.setVisibility(View.GONE);
            }
            // The pill starts as basic. With an active circle, skuId picks the text and color: "3"
            // and "4"/"5" each have their own, and any other non-null value shows active on the
            // default color. A null skuId keeps basic on a neutral background. With no active
            // circle, the background is left as it was.
            if (type == DrawerManager.DrawerListItemType.drawer_item_premium) {
                premiumPill.setVisibility(View.VISIBLE);
                premiumPill.setText(R.string.basic);
                Circle activeCircle = CirclesManager.getInstance(context).getActiveCircle();
                if (activeCircle != null) {
                    String skuId = activeCircle.getSkuId();
                    if (skuId != null) {
                        int pillColor = R.color.primary_main_grape_500;
                        if ("1".equals(skuId)) {
                            premiumPill.setText(R.string.active);
                        } else if ("2".equals(skuId)) {
                            premiumPill.setText(R.string.active);
                        } else if ("3".equals(skuId)) {
                            pillColor = R.color.prem_tier1_light;
                            premiumPill.setText(R.string.premium_plus);
                        } else if ("4".equals(skuId) || "5".equals(skuId)) {
                            pillColor = R.color.main_kiwi_500;
                            premiumPill.setText(R.string.premium_driver_protect);
                        } else {
                            premiumPill.setText(R.string.active);
                        }
                        AndroidUtils.setViewBackgroundColor(context.getResources(), premiumPill, pillColor);
                    } else {
                        AndroidUtils.setViewBackgroundColor(context.getResources(), premiumPill, R.color.neutral_400);
                    }
                }
            } else {
                premiumPill.setVisibility(View.GONE);
            }
            // The click reports the row's type, captured at bind time, so recycled holders report
            // their current row.
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClicked(type);
                    }
                });
            }
        }
    }

    private static class SubheaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public SubheaderViewHolder(View itemView) {
            super(itemView);
            // Subheaders reuse the standard item's text view ID inside their own layout.
            titleView = (TextView) itemView.findViewById(R.id.nav_list_item);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    private static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        /**
         * Separator rows are static layout with nothing to bind.
         */
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView codeView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.circle_name);
            codeView = (TextView) itemView.findViewById(R.id.circle_code);
        }

        /**
         * The code line is hidden when the code text is null or empty, so circles without a cached
         * invite code show only the name.
         */
        public void bind(String circleName, String circleCode) {
            nameView.setText(circleName);
            if (!TextUtils.isEmpty(circleCode)) {
                codeView.setText(circleCode);
                codeView.setVisibility(View.VISIBLE);
            } else {
                codeView.setVisibility(View.GONE);
            }
        }
    }

}
