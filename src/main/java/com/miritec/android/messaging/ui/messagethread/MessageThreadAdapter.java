/*
 * Turns a cursor of chat messages into the rows of a RecyclerView, laid out in order as an
 * optional load-more row at the top, one row per message, a seen-by row and, when presences is
 * non-null, a typing-presence row at the end. getItemCount, getItemViewType and getCursorPosition
 * share one position scheme that accounts for the header, the footers and an extra map row after
 * pendingPosition when that field is not -1. onBindViewHolder dispatches on the holder's class to
 * bind methods, and each one first moves the single shared cursor to its own row, because the bind
 * order is not fixed. Bubble drawables and corner radii come from two nested lookup tables built
 * once in the constructor. The adapter owns its cursor: replacing it closes the old one, and
 * swapCursor and insertItems report the row changes to RecyclerView.
 */
package com.miritec.android.messaging.ui.messagethread;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.KeyboardPresence;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.Message;
import com.miritec.android.location.location_sharing.LocationSharingService;
import com.miritec.android.map.models.MapLocation;
import com.miritec.android.messaging.ActivityMessageFormatter;
import com.miritec.android.messaging.ui.ClippedLinearLayout;
import com.miritec.android.messaging.ui.ColoredBitmapDrawable;
import com.miritec.android.messaging.ui.messagethread.viewholders.CheckinViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.EmptyViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.FromViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.MapViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.MessageTextViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.MessageViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.PhotoViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.PlaceReactionViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.PresenceViewHolder;
import com.miritec.android.messaging.ui.messagethread.viewholders.SeenByViewHolder;
import com.miritec.android.places.checkin.CheckinPlacePickerActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.KokoUtils;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.TimeFormatter;
import com.miritec.koko.root.RootActivity;
import com.miritec.kokocore.profile_cell.MapperToMemberViewModel;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.error_handling.Preconditions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Position layout example: 10 cursor rows, a header and presences give 13 items, with the
 * load-more row at 0, messages at 1 to 10, seen-by at 11 and presence at 12.
 */
public class MessageThreadAdapter extends RecyclerView.Adapter
{
	private static final String TAG = "MessageThreadAdapter";
	/**
	 * Taken from the parent in each onCreateViewHolder call and later read by bindLocationItem to
	 * build labels, so it stays null until the first holder has been created.
	 */
	private Context context;

	/**
	 * Callbacks fired from the click handlers set up in bindMessageItem, bindPhotoItem and
	 * onReactionClicked; each call site checks for null first, so leaving this unset just drops
	 * the events.
	 */
	public interface MessageActionListener
	{
		/**
		 * Callback for when the given message is clicked.
		 */
		void onMessageClick(Message message);

		/**
		 * Retry sending the given message.
		 * @param message Message which should be retried for sending.
		 */
		void onRetry(Message message);

		/**
		 * Reaction click listener on the message
		 * @param reaction 0 -> remove reaction. 1 -> reaction
		 */
		void onReaction(Message message, String placeName, int reaction);
	}
	/**
	 * Invoked by ComposePhotoClickListener when the PHOTO action button under a message is tapped.
	 */
	public interface TakePictureListener
	{
		void onTakePicture();
	}

	/**
	 * onBindViewHolder calls this without a null check whenever the load-more header is bound, so
	 * it must be set before a cursor whose first row is not flagged first is shown.
	 */
	public interface LoadMoreListener
	{
		/**
		 * Called when the loading item at the top of the list is bound
		 */
		void onLoadMore();
	}

	/**
	 * View types returned by getItemViewType and switched on in onCreateViewHolder;
	 * EMPTY_LOAD_MORE is only ever returned for the header at position 0.
	 */
	private static final int VIEW_ME_MESSAGE = 0;
	private static final int VIEW_OTHER_MESSAGE = 1;
	private static final int VIEW_MAP = 2;
	private static final int VIEW_SEEN_BY = 3;
	private static final int VIEW_PRESENCE = 4;
	private static final int VIEW_MESSAGE_INTENTION = 5;
	private static final int VIEW_ME_CHECK_IN = 6;
	private static final int VIEW_OTHER_CHECK_IN = 7;
	private static final int VIEW_ME_PLACE_REACTION = 8;
	private static final int VIEW_OTHER_PLACE_REACTION = 9;
	private static final int EMPTY_LOAD_MORE = 10;

	/**
	 * Derived from a message's intentions by getGranularTypes; one message can carry PHOTO_MESSAGE
	 * together with either PLACE_REACTION_MESSAGE or CHECK_IN_MESSAGE, but never both of the last
	 * two.
	 */
	private enum GranularMessageType{
		CHECK_IN_MESSAGE,
		PLACE_REACTION_MESSAGE,
		PHOTO_MESSAGE
	}

	private final Activity activity;
	private final String currentUserId;
	/**
	 * Process-wide CirclesManager instance, queried at bind time for active family members by id.
	 */
	private final CirclesManager memberCache;
	private ActivityMessageFormatter messageFormatter;

	/**
	 * Shared by every bind method and by getItemViewType, each of which moves it, so no code may
	 * assume where it was left by an earlier call.
	 */
	private Cursor cursor;
	/**
	 * Adapter position after which one extra VIEW_MAP row is shown; -1 means there is none, and
	 * swapCursor resets it to -1.
	 */
	private int pendingPosition;
	/**
	 * Mirrors the first flag of the cursor's first row; while it is true there is no load-more
	 * header.
	 */
	private boolean isFirstMessage;
	private int memberCount;
	/**
	 * Null means there is no presence row; any non-null list, even an empty one, adds exactly one
	 * row at the end.
	 */
	private ArrayList<KeyboardPresence> presences;

	private Circle circle;

	private MessageActionListener messageListener;
	private TakePictureListener photoListener;
	private LoadMoreListener loadMoreListener;
	/**
	 * Holds up to 8 photo drawables keyed by message clientId. It is filled after Picasso loads a
	 * photo and used as the placeholder when that photo is bound again, so a rebound row shows its
	 * last image while reloading.
	 */
	private LruCache<String, Drawable> photoCache = new LruCache<String, Drawable>(8);

	/**
	 * Outer key is the grouping style (GROUP_START, GROUP_IN, GROUP_END, SINGLE) and inner key is
	 * the colour (OTHER, ME_ERROR, ME); values are drawable resource ids.
	 */
	private HashMap<String, HashMap<String, Integer>> bubbleBackgrounds;
	/**
	 * Same keys as bubbleBackgrounds; each Rect's left, top, right and bottom fields are passed in
	 * that order to ClippedLinearLayout.setCornerRadii, so they hold four radii, not padding.
	 */
	private HashMap<String, HashMap<String, Rect>> bubblePaddings;

	/**
	 * Pixel sizes converted once from 1, 4 and 18 dp and then used to fill the Rects in
	 * initBubbleStyles.
	 */
	private final int smallCornerRadius, tailCornerRadius, largeCornerRadius;

	/**
	 * Built on first use by getErrorText and reused for every failed photo.
	 */
	private SpannableString errorText;

	/**
	 * Reads the current user id and the active circle once, so bindMessageItem and bindSeenByItem
	 * resolve members against this circle snapshot, while other bind paths query memberCache each
	 * time.
	 */
	public MessageThreadAdapter(Activity activity, int memberCount, Cursor cursor)
	{
		this.isFirstMessage = false;
		this.pendingPosition = -1;
		this.activity = activity;
		// Every me-versus-other decision compares a message's senderId with this id.
		this.currentUserId = UserManager.getInstance(activity).initialize();
		this.memberCache = CirclesManager.getInstance(activity);
		this.circle = memberCache.getActiveCircle();

		this.memberCount = memberCount;
		this.cursor = cursor;

		this.messageFormatter = new ActivityMessageFormatter(activity, currentUserId, false, false);

		this.smallCornerRadius = AppUtils.dpToPx(activity, 1);
		this.tailCornerRadius = AppUtils.dpToPx(activity, 4);
		this.largeCornerRadius = AppUtils.dpToPx(activity, 18);
		// Must run after the three radius fields are assigned, because the tables it builds read
		// them.
		initBubbleStyles();
	}

	/**
	 * Builds a 4 by 3 table: each grouping style has a drawable and a radius Rect for every colour
	 * key. In every style the ME and ME_ERROR Rects are equal, so the two differ only in their
	 * drawable.
	 */
	private void initBubbleStyles(){
		// define corner radius/padding values
		HashMap<String, Integer> startBubble = new HashMap<>();
		startBubble.put("MESSAGING_2_OTHER", R.drawable.messaging2_text_bubble_others_start_bg);
		startBubble.put("MESSAGING_2_ME_ERROR", R.drawable.messaging2_text_bubble_error_me_start_bg);
		startBubble.put("MESSAGING_2_ME", R.drawable.messaging2_text_bubble_me_start_bg);

		HashMap<String, Rect> startPadding = new HashMap<>();
		// For a run's first bubble one field gets the small radius (bottom for OTHER, right for
		// ME), and the other three stay large.
		startPadding.put("MESSAGING_2_OTHER" , new Rect(largeCornerRadius, largeCornerRadius, largeCornerRadius, smallCornerRadius));
		startPadding.put("MESSAGING_2_ME_ERROR" , new Rect(largeCornerRadius, largeCornerRadius, smallCornerRadius, largeCornerRadius));
		startPadding.put("MESSAGING_2_ME" , new Rect(largeCornerRadius, largeCornerRadius, smallCornerRadius, largeCornerRadius));

		HashMap<String, Integer> inBubble = new HashMap<>();
		inBubble.put("MESSAGING_2_OTHER", R.drawable.messaging2_text_bubble_others_series_bg);
		inBubble.put("MESSAGING_2_ME_ERROR", R.drawable.messaging2_text_bubble_error_me_series_bg);
		inBubble.put("MESSAGING_2_ME", R.drawable.messaging2_text_bubble_me_series_bg);

		HashMap<String, Rect> inPadding = new HashMap<>();
		// Mid-run bubbles have two small fields, one on each side that touches a neighbouring
		// bubble of the same run.
		inPadding.put("MESSAGING_2_OTHER", new Rect(smallCornerRadius, largeCornerRadius, largeCornerRadius, smallCornerRadius));
		inPadding.put("MESSAGING_2_ME_ERROR", new Rect(largeCornerRadius, smallCornerRadius, smallCornerRadius, largeCornerRadius));
		inPadding.put("MESSAGING_2_ME", new Rect(largeCornerRadius, smallCornerRadius, smallCornerRadius, largeCornerRadius));

		HashMap<String, Integer> endBubble = new HashMap<>();
		endBubble.put("MESSAGING_2_OTHER", R.drawable.messaging2_text_bubble_others_end_bg);
		endBubble.put("MESSAGING_2_ME_ERROR", R.drawable.messaging2_text_bubble_error_me_end_bg);
		endBubble.put("MESSAGING_2_ME", R.drawable.messaging2_text_bubble_me_end_bg);

		HashMap<String, Rect> endPadding = new HashMap<>();
		// The last bubble of a run puts tailCornerRadius into the field that uses
		// largeCornerRadius in the start Rect.
		endPadding.put("MESSAGING_2_OTHER", new Rect(smallCornerRadius, largeCornerRadius, largeCornerRadius, tailCornerRadius));
		endPadding.put("MESSAGING_2_ME_ERROR", new Rect(largeCornerRadius, smallCornerRadius, tailCornerRadius, largeCornerRadius));
		endPadding.put("MESSAGING_2_ME", new Rect(largeCornerRadius, smallCornerRadius, tailCornerRadius, largeCornerRadius));

		HashMap<String, Integer> singleBubble = new HashMap<>();
		singleBubble.put("MESSAGING_2_OTHER", R.drawable.messaging2_text_bubble_others_single_bg);
		singleBubble.put("MESSAGING_2_ME_ERROR", R.drawable.messaging2_text_bubble_error_me_single_bg);
		singleBubble.put("MESSAGING_2_ME", R.drawable.messaging2_text_bubble_me_single_bg);

		HashMap<String, Rect> singlePadding = new HashMap<>();
		// A lone bubble keeps three large radii and puts the tail radius in the same field as the
		// group-end Rect.
		singlePadding.put("MESSAGING_2_OTHER" , new Rect(largeCornerRadius, largeCornerRadius, largeCornerRadius, tailCornerRadius));
		singlePadding.put("MESSAGING_2_ME_ERROR" , new Rect(largeCornerRadius, largeCornerRadius, tailCornerRadius, largeCornerRadius));
		singlePadding.put("MESSAGING_2_ME" , new Rect(largeCornerRadius, largeCornerRadius, tailCornerRadius, largeCornerRadius));

		// These keys must match the strings returned by getBubbleStyleKey and getBubbleColorKey; a
		// missing pair makes bindMessageItem unbox a null Integer and throw a
		// NullPointerException.
		bubbleBackgrounds = new HashMap<>();
		bubbleBackgrounds.put("MESSAGING_2_GROUP_START", startBubble);
		bubbleBackgrounds.put("MESSAGING_2_GROUP_IN", inBubble);
		bubbleBackgrounds.put("MESSAGING_2_GROUP_END", endBubble);
		bubbleBackgrounds.put("MESSAGING_2_SINGLE", singleBubble);

		bubblePaddings = new HashMap<>();
		bubblePaddings.put("MESSAGING_2_GROUP_START", startPadding);
		bubblePaddings.put("MESSAGING_2_GROUP_IN", inPadding);
		bubblePaddings.put("MESSAGING_2_GROUP_END", endPadding);
		bubblePaddings.put("MESSAGING_2_SINGLE", singlePadding);
	}

	public void setMessageListener(MessageActionListener messageListener)
	{
		this.messageListener = messageListener;
	}

	public void setPhotoListener(TakePictureListener photoListener)
	{
		this.photoListener = photoListener;
	}

	public void setMemberCount(int memberCount)
	{
		this.memberCount = memberCount;
	}

	/**
	 * The presence row is always last, so index is taken from the count before the field changes.
	 * Example: 10 items with no presences gives index 9 and an insert at 10; going from non-null
	 * to non-null reports a change at the last row, from non-null to null a removal there, and
	 * null to null reports nothing.
	 */
	public void setPresences(ArrayList<KeyboardPresence> presences)
	{
		boolean hadPresences = this.presences != null;
		int index = getItemCount() - 1;
		this.presences = presences;
		if(presences != null)
		{
			if(hadPresences)
			{
				notifyItemChanged(index);
			}
			else
			{
				notifyItemInserted(index + 1);
			}
		}
		else
		{
			if(hadPresences)
			{
				notifyItemRemoved(index);
			}
		}
	}

	public void clearPresences()
	{
		setPresences(null);
	}

	/**
	 * Re-reads the first cursor row's first flag and leaves the cursor on row 0. With a null or
	 * empty cursor, isFirstMessage keeps its old value and nothing is reported.
	 */
	private void updateFirstMessageState()
	{
		// Holds the previous isFirstMessage value, not the result of hasHeader(), so the branch
		// below tests whether the flag has just turned true.
		boolean hasHeader = isFirstMessage;
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			Message message = new Message(cursor);
			isFirstMessage = message.first;
			if(!hasHeader && isFirstMessage)
			{
				// The flag turned on, so the load-more row at position 0 goes away.
				notifyItemRemoved(0);
			}
			else
			{
				notifyItemChanged(0);
			}
		}
	}

	/**
	 * Works out how many rows arrived so RecyclerView can animate an insertion instead of doing a
	 * full refresh.
	 */
	public void swapCursor(Cursor cursor)
	{
		int inserted = 0;
		if(this.cursor != null && cursor != null)
		{
			// May be zero or negative, for example when rows were removed or the count did not
			// change, and that case falls through to notifyDataSetChanged.
			inserted = cursor.getCount() - this.cursor.getCount();
		}
		else if(cursor != null)
		{
			// This runs before replaceCursor while this.cursor is still null, so getFooterCount
			// counts only the presence row. Example: 5 new rows and no presences give 5.
			inserted = cursor.getCount() + getFooterCount();
		}

		// A new cursor drops any pending map row, so its positions are not applied to different
		// data.
		pendingPosition = -1;
		replaceCursor(cursor);
		updateFirstMessageState();

		// The header count is taken after replaceCursor and updateFirstMessageState so the
		// insertion starts below the current load-more row; a null new cursor always ends in
		// notifyDataSetChanged.
		if(inserted > 0)
		{
			int position = getHeaderCount();
			notifyItemRangeInserted(position, inserted);
		}
		else
		{
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends count rows after the old cursor's last row. Example: 20 old rows, a header and count
	 * 3 insert at positions 21 to 23.
	 */
	public void insertItems(Cursor cursor, int count)
	{
		int start = this.cursor != null ? this.cursor.getCount() : 0;
		replaceCursor(cursor);
		updateFirstMessageState();

		int position = start + getHeaderCount();
		notifyItemRangeInserted(position, count);
		// When rows existed before, the last message has changed, so the seen-by row, which
		// describes the last message, is refreshed.
		if(position != getHeaderCount())
		{
			notifyItemChanged(getSeenByPosition());
		}
	}

	public void setLoadMoreListener(LoadMoreListener listener)
	{
		loadMoreListener = listener;
	}

	/**
	 * Takes ownership of the new cursor and closes the old one. The identity check keeps the
	 * adapter from closing the cursor it is about to keep using.
	 */
	private void replaceCursor(Cursor cursor)
	{
		if(cursor == this.cursor)
			return;

		if(this.cursor != null)
		{
			this.cursor.close();
		}
		this.cursor = cursor;
	}

	private boolean hasCursorRows()
	{
		return cursor != null && cursor.getCount() > 0;
	}

	private boolean hasPresences()
	{
		return presences != null;
	}

	/**
	 * The seen-by row exists only while the cursor has rows, and the presence row only while
	 * presences is non-null.
	 */
	private int getFooterCount()
	{
		int count = 0;

		if(hasCursorRows())
		{
			count++;
		}

		if(hasPresences())
		{
			count++;
		}
		return count;
	}

	/**
	 * The load-more row is shown only when there are rows and the first one is not flagged as the
	 * start of the thread.
	 */
	private boolean hasHeader()
	{
		return cursor != null && cursor.getCount() > 0 && !isFirstMessage;
	}

	private int getHeaderCount()
	{
		return hasHeader() ? 1 : 0;
	}

	/**
	 * Header, cursor rows, a pending map row (counted only when a cursor exists) and footers.
	 */
	@Override
	public int getItemCount()
	{
		int count = getHeaderCount();
		if(cursor != null)
		{
			count += cursor.getCount();

			if(pendingPosition != -1)
			{
				count += 1;
			}
		}
		return count + getFooterCount();
	}

	/**
	 * Classifies by position in this order: header, footers, pending map row, then the cursor
	 * row's own type.
	 */
	@Override
	public int getItemViewType(int position)
	{
		if(position < getHeaderCount())
		{
			if(position == 0)
			{
				return EMPTY_LOAD_MORE;
			}
		}
		else if(position >= getItemCount() - getFooterCount())
		{
			// Despite its name this holds the total item count, and the pre-decrement turns it
			// into the last position, where the presence row lives.
			int footers = getItemCount();

			if(position == getSeenByPosition())
			{
				return VIEW_SEEN_BY;
			}

			int itemPosition = --footers;
			if(position == itemPosition && presences != null)
			{
				return VIEW_PRESENCE;
			}
		}

		// Guards position 0 because pendingPosition == position - 1 would otherwise be true there
		// whenever pendingPosition is -1, and the first row would be treated as a map row.
		if(position != 0)
		{
			if(pendingPosition == position - 1)
			{
				return VIEW_MAP;
			}
		}

		// Leaves the shared cursor on this row; bind methods reposition it themselves instead of
		// relying on this.
		cursor.moveToPosition(getCursorPosition(position));
		int viewType = getCursorViewType(cursor);
		return viewType;
	}

	/**
	 * Seen-by is the last row, or the second-to-last when the presence row follows it.
	 */
	private int getSeenByPosition()
	{
		return getItemCount() - (presences != null ? 2 : 1);
	}

	/**
	 * Classifies the row the cursor is on. Later checks override earlier ones, so an activity
	 * message is VIEW_MESSAGE_INTENTION whoever sent it; getGranularTypes never returns both
	 * check-in and place reaction.
	 */
	public int getCursorViewType(Cursor cursor)
	{
		Message message = new Message(cursor);

		Set<GranularMessageType> granularTypes = getGranularTypes(message);
		boolean other = !message.senderId.equals(currentUserId);

		int viewType = other ? VIEW_OTHER_MESSAGE : VIEW_ME_MESSAGE;

		if(granularTypes.contains(GranularMessageType.CHECK_IN_MESSAGE))
		{
			viewType = !other ? VIEW_ME_CHECK_IN : VIEW_OTHER_CHECK_IN;
		}

		if(granularTypes.contains(GranularMessageType.PLACE_REACTION_MESSAGE))
		{
			viewType = !other ? VIEW_ME_PLACE_REACTION : VIEW_OTHER_PLACE_REACTION;
		}

		if(Message.isActivityMessageFromCursor(cursor))
		{
			viewType = VIEW_MESSAGE_INTENTION;
		}

		return viewType;
	}

	/**
	 * Undoes the pending map row and the header. Example: header present and pendingPosition 4:
	 * position 3 maps to row 2, position 6 to row 4, and the map row at 5 maps to row 3, the
	 * message just above it.
	 */
	public int getCursorPosition(int position)
	{
		if(pendingPosition != -1 && position > pendingPosition)
		{
			position -= 1;
		}
		return position - getHeaderCount();
	}

	/**
	 * Check-in and place-reaction rows reuse the plain me or other layouts and differ only in the
	 * two flags passed to MessageViewHolder; an unknown type reaches Preconditions.fail.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		context = parent.getContext();
		switch(viewType)
		{
			case VIEW_ME_MESSAGE:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_me, parent, false);

				MessageViewHolder holder = new MessageViewHolder(view, false, false);
				return holder;
			}

			case VIEW_OTHER_MESSAGE:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_other, parent, false);

				MessageViewHolder holder = new MessageViewHolder(view, false, false);
				return holder;
			}

			case VIEW_MAP:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_details, parent, false);

				MapViewHolder holder = new MapViewHolder(view);
				return holder;
			}

			case VIEW_SEEN_BY:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_seenby, parent, false);
				SeenByViewHolder holder = new SeenByViewHolder(view);
				return holder;
			}

			case VIEW_PRESENCE:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message_thread_presence, parent, false);
				PresenceViewHolder holder = new PresenceViewHolder(view);
				return holder;
			}

			case VIEW_MESSAGE_INTENTION:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_activity_item, parent, false);
				MessageTextViewHolder holder = new MessageTextViewHolder(view);
				return holder;
			}
			case VIEW_ME_CHECK_IN:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_me, parent, false);
				MessageViewHolder holder = new MessageViewHolder(view, true, false);
				return holder;
			}

			case VIEW_OTHER_CHECK_IN:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_other, parent, false);
				MessageViewHolder holder = new MessageViewHolder(view, true, false);
				return holder;
			}
			case VIEW_ME_PLACE_REACTION:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_me, parent, false);
				MessageViewHolder holder = new MessageViewHolder(view,false , true);
				return holder;
			}

			case VIEW_OTHER_PLACE_REACTION:
			{
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_other, parent, false);
				MessageViewHolder holder = new MessageViewHolder(view,false, true);
				return holder;
			}
			case EMPTY_LOAD_MORE:
				View view = LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_loading, parent, false);
				return new EmptyViewHolder(view);
		}
		Preconditions.fail();
		return null;
	}

	/**
	 * Dispatch is by holder class, so every view type built on MessageViewHolder, check-ins and
	 * place reactions included, goes through bindMessageItem.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position)
	{
		if(rawHolder instanceof MessageViewHolder)
		{
			MessageViewHolder holder = (MessageViewHolder) rawHolder;
			bindMessageItem(holder, position);
		}
		else if(rawHolder instanceof MessageTextViewHolder)
		{
			MessageTextViewHolder holder = (MessageTextViewHolder) rawHolder;
			bindActivityItem(holder, position);
		}
		else if(rawHolder instanceof MapViewHolder)
		{
			MapViewHolder holder = (MapViewHolder) rawHolder;
			bindDetailsItem(holder, position);
		}
		else if(rawHolder instanceof SeenByViewHolder)
		{
			SeenByViewHolder holder = (SeenByViewHolder) rawHolder;
			bindSeenByItem(holder);
		}
		else if(rawHolder instanceof PresenceViewHolder)
		{
			PresenceViewHolder holder = (PresenceViewHolder) rawHolder;
			// The container is cleared and rebuilt on each bind, with one child per typing
			// presence whose user is found among the active circle's members.
			holder.presenceContainer.removeAllViews();
			for(KeyboardPresence presence : presences)
			{
				if(presence.typing)
				{
					FamilyMember member = memberCache.getActiveFamilyMember(presence.userId);
					if(member != null)
					{
						View memberView = createPresenceView(holder.presenceContainer);
						FromViewHolder memberHolder = (FromViewHolder)memberView.getTag();
						bindPresenceItem(memberHolder, member);
						holder.presenceContainer.addView(memberView);
					}
				}
			}
		}

		else if(rawHolder instanceof EmptyViewHolder)
		{
			// To trigger loading data.
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * Re-derives the view type from the current cursor row, so it must be called while the cursor
	 * is on the message in question; activity messages count as not incoming.
	 */
	private boolean isIncoming(Cursor cursor){
		int viewType = getCursorViewType(cursor);
		return viewType == VIEW_OTHER_MESSAGE || viewType == VIEW_OTHER_CHECK_IN || viewType == VIEW_OTHER_PLACE_REACTION;
	}

	/**
	 * Binds a chat bubble: its text or placeholder, date header, avatar or failure marker, the
	 * bubble shape from neighbouring rows, action buttons, the pending-send tint and retry timer,
	 * granular sub-views and context-menu registration.
	 */
	private void bindMessageItem(final MessageViewHolder holder, final int position)
	{
		final int cursorPosition = getCursorPosition(position);
		cursor.moveToPosition(cursorPosition);

		final Message message = new Message(cursor);
		// Stored so the delayed runnable below can tell whether this holder has since been
		// recycled for a different message.
		holder.messageKey = message.id;

		// Falls back to a member built from the message's own sender name and id when the sender
		// is not in the circle snapshot, so the avatar always has something to show.
		FamilyMember member = circle.getFamilyMember(message.senderId);
		if(member == null)
		{
			member = new FamilyMember(message.senderName, "", message.senderId, null);
		}
		holder.itemView.setVisibility(View.VISIBLE);


		// Whether this message is received from another user or me
		boolean isIncoming = isIncoming(cursor);

		if(message.type == Message.Type.TEXT)
		{
			holder.text.setText(message.text);
			Linkify.addLinks(holder.text, Linkify.ALL);
			// Link colour is black on incoming bubbles and white on the current user's own
			// bubbles.
			holder.text.setLinkTextColor(Color.parseColor(isIncoming ? "#000000" : "#ffffff"));
		}
		else
		{
			// Non-text types show a localized notice instead of content; PHOTO and AUDIO share one
			// string, and any other type keeps the generic one.
			int id = R.string.unsupported_message_type;
			switch(message.type)
			{
				case PHOTO:
					id = R.string.unsupported_message_photo;
					break;
				case VIDEO:
					id = R.string.unsupported_message_video;
					break;
				case AUDIO:
					id = R.string.unsupported_message_photo;
					break;
				case STICKER:
					id = R.string.unsupported_message_sticker;
					break;
			}
			// Parsed with Html.fromHtml, so these string resources may contain markup.
			holder.text.setText(Html.fromHtml(activity.getString(id)));
		}

		// Determine the background for the bubble based on the message's user and its neighbor's users
		boolean sameDayAsPrevious = false;
		boolean sameUserAsPrevious = false;
		boolean samePriorWithinTime = false;
		boolean previousWasActivityMessage = false;
		// On the first row moveToPrevious fails and every flag stays false. Timestamps are in
		// seconds, so they are scaled to milliseconds for the day check; example: previous 1000
		// and this 1050 from the same sender on the same day give a 50 second gap, which is within
		// 60, so samePriorWithinTime is true.
		if(cursor.moveToPrevious())
		{
			long start = Message.getCreatedAt(cursor);
			sameDayAsPrevious = TimeFormatter.isSameDay(message.timestamp * 1000L, start * 1000L);
			sameUserAsPrevious = message.senderId.equals(Message.getSenderId(cursor));
			samePriorWithinTime = sameDayAsPrevious && sameUserAsPrevious && message.timestamp - start <= 60;
			previousWasActivityMessage = Message.isActivityMessageFromCursor(cursor);
		}
		// Needed before moveToNext: if moveToPrevious failed on row 0 the cursor sits before the
		// first row, and moveToNext would land back on this same message.
		cursor.moveToPosition(cursorPosition);

		boolean sameUserAsNext = false;
		boolean sameDayAsNext = false;
		boolean nextWasActivityMessage = false;
		// Fails on the last row, leaving the next-row flags false so the bubble closes the run.
		if(cursor.moveToNext())
		{
			long end = Message.getCreatedAt(cursor);
			sameDayAsNext = TimeFormatter.isSameDay(message.timestamp * 1000L, end * 1000L);
			sameUserAsNext = message.senderId.equals(Message.getSenderId(cursor));
			nextWasActivityMessage = Message.isActivityMessageFromCursor(cursor);
		}

		// The date header appears on the first message of each day, and also on the first row.
		if(!sameDayAsPrevious)
		{
			holder.datetime.setText(formatDate(message.timestamp * 1000L));
			holder.datetime.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.datetime.setVisibility(View.GONE);
		}

		if(isIncoming)
		{
			// Reset first because the holder is recycled; the name is shown again only at the
			// start of a run, and only when the thread has more than one member.
			holder.from.setVisibility(View.GONE);
			// A run restarts after an activity message, a different sender or a new day, and only
			// then is the avatar shown.
			if(previousWasActivityMessage || !sameUserAsPrevious || !sameDayAsPrevious)
			{
				holder.avatar.setFamilyMember(member);
				holder.avatar.setVisibility(View.VISIBLE);

				if(memberCount > 1)
				{
					holder.from.setText(message.senderName);
					holder.from.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				holder.avatar.setVisibility(View.GONE);
			}

		}
		else
		{
			if(message.failedToSend)
			{
				holder.failed.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.failed.setVisibility(View.GONE);
			}
		}

		// Top spacing in dp is 2 when the same sender wrote within 60 seconds on the same day and
		// not right after an activity message, and 16 otherwise.
		int cornerPadding = previousWasActivityMessage ? 16 : (samePriorWithinTime ? 2 : 16);
		// Grouping ignores the 60 second window: same sender and same day are enough, unless the
		// neighbour is an activity message.
		boolean groupedWithPrevious = sameUserAsPrevious && sameDayAsPrevious && !previousWasActivityMessage;
		boolean groupedWithNext = sameUserAsNext && sameDayAsNext && !nextWasActivityMessage;
		// Example: an incoming message grouped with the previous one but not the next picks
		// GROUP_END and OTHER, which is the others end drawable and the endPadding Rect holding
		// the tail radius.
		String bubbleStyle = getBubbleStyleKey(groupedWithPrevious, groupedWithNext);
		String bubbleColor = getBubbleColorKey(isIncoming, message.failedToSend);
		int bgId = bubbleBackgrounds.get(bubbleStyle).get(bubbleColor);
		Rect rect = bubblePaddings.get(bubbleStyle).get(bubbleColor); // left top right bottom
		holder.content.setBackgroundResource(bgId);

		// The corner radii can only be applied through ClippedLinearLayout, so any other content
		// view type fails this check.
		Preconditions.checkState(holder.content instanceof ClippedLinearLayout);
		((ClippedLinearLayout) holder.content).setCornerRadii(rect.left, rect.top, rect.right, rect.bottom);

		List<Message.Action> visibleActions = getActions(message);
		if(visibleActions.size() > 0)
		{
			bindActions(holder, message, visibleActions);
			// Only some layouts have a divider, hence the null checks in both branches.
			if(holder.actionsDivider != null)
			{
				holder.actionsDivider.setVisibility(View.VISIBLE);
			}
			holder.actions.setVisibility(View.VISIBLE);
		}
		else
		{
			if(holder.actionsDivider != null)
			{
				holder.actionsDivider.setVisibility(View.GONE);
			}
			holder.actions.setVisibility(View.GONE);
		}

		// Only the top padding changes, converted from the dp value above; the other sides keep
		// the layout's values.
		holder.container.setPadding(holder.container.getPaddingLeft(), AppUtils.dpToPx(activity, cornerPadding), holder.container.getPaddingRight(), holder.container.getPaddingBottom());
		// Own messages that are neither sent nor failed are drawn at half opacity while pending.
		if(!message.sent && !message.failedToSend && !isIncoming)
		{
			holder.content.setAlpha(0.5f);
		}
		else
		{
			holder.content.setAlpha(1.0f);
		}

		holder.text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If not an unsupported message type then pass the event to the listener
				if(message.type != Message.Type.UNSUPPORTED)
				{
					if(messageListener != null)
					{
						messageListener.onMessageClick(message);
					}
				}
				else
				{
					// If the message is unsupported, then start the update app intent
					activity.startActivity(ConnectivityUtils.getUpdateAppIntent(activity));
				}
			}
		});

		// For an own pending message, a rebind is requested after 60 seconds if the holder still
		// shows the same message id and the captured message is still unsent.
		if(!isIncoming && !message.sent && !message.failedToSend)
		{
			holder.itemView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(holder != null && holder.itemView != null && holder.messageKey.equals(message.id))
					{
						// Diff messages in case it was stuck in a state
						if(!message.sent)
						{
							notifyItemChanged(position);
						}
					}
				}
			}, 60000L);
		}

		// Handle granular messages
		holder.text.setVisibility(View.VISIBLE);
		// Each granular section exists only in some layouts, hence the null checks; showing a
		// photo, check-in or place reaction hides the plain text, which is first made visible
		// again for recycled holders.
		Set<GranularMessageType> granularTypes = getGranularTypes(message);

		if(holder.photoHolder != null)
		{
			if(granularTypes.contains(GranularMessageType.PHOTO_MESSAGE))
			{
				String photoUrl = message.photo != null ? message.photo.url : "no url!";
				new StringBuilder().append("Has photo: ").append(photoUrl).toString();

				holder.photoHolder.itemView.setVisibility(View.VISIBLE);
				holder.text.setVisibility(View.GONE);
				bindPhotoItem(holder.photoHolder, position);
				if(holder.failed != null)
				{
					// A photo shows its own error overlay in bindPhotoItem, so the bubble's
					// failure marker is hidden.
					holder.failed.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.photoHolder.itemView.setVisibility(View.GONE);
			}
		}

		if(holder.checkinHolder != null)
		{
			if(granularTypes.contains(GranularMessageType.CHECK_IN_MESSAGE))
			{
				holder.checkinHolder.itemView.setVisibility(View.VISIBLE);
				bindCheckInItem(holder.checkinHolder, position);
				holder.text.setVisibility(View.GONE);
			}
			else // !granularTypes.contains(CHECK_IN_MESSAGE)
			{
				holder.checkinHolder.itemView.setVisibility(View.GONE);
			}
		}

		if(holder.placeReactionHolder != null)
		{
			if(granularTypes.contains(GranularMessageType.PLACE_REACTION_MESSAGE))
			{
				holder.placeReactionHolder.itemView.setVisibility(View.VISIBLE);
				bindLocationItem(holder.placeReactionHolder, position);
				holder.text.setVisibility(View.GONE);
			}
			else // !granularTypes.contains(PLACE_REACTION_MESSAGE)
			{
				holder.placeReactionHolder.itemView.setVisibility(View.GONE);
			}
		}

		// Context menu
		if(!message.failedToSend || message.hasValidPhotoData())
		{
			if(message.hasValidPhotoData())
			{
				holder.photoHolder.photo.setTag(message);
				activity.registerForContextMenu(holder.photoHolder.photo);
			}
			else
			{
				holder.text.setTag(message);
				activity.registerForContextMenu(holder.text);
			}
		}
		else
		{
			activity.unregisterForContextMenu(holder.text);
		}
	}

	/**
	 * Mutates message.intentions, adding SHOW_MAP for place reactions, then classifies the
	 * actions. Example: actions SHOW_MAP and PHOTO give PLACE_REACTION_MESSAGE, SHOW_MAP alone
	 * gives CHECK_IN_MESSAGE, and IMG alone gives only PHOTO_MESSAGE; activity messages and empty
	 * intentions give an empty set.
	 */
	private Set<GranularMessageType> getGranularTypes(Message message)
	{
		boolean map = false;
		// If this message is user initiated activity message, show map
		if(message.userActivityAction.equals(Message.UserActivityAction.PLACE_REACTION))
		{
			if(!message.intentions.contains(Message.Intention.SHOW_MAP))
			{
				message.intentions.add(Message.Intention.SHOW_MAP);
			}
		}

		Set<GranularMessageType> types = new HashSet<>();
		if(message.intentions != null && message.intentions.size() > 0 && !message.isActivityMessage())
		{
			int actionCount = 0;
			for(Message.Intention intention : message.intentions)
			{
				if(intention.actions != null)
				{
					for(Message.Action action : intention.actions)
					{
						if(Message.Action.SHOW_MAP.equals(action))
						{
							map = true;
						}
						else if(Message.Action.IMG.equals(action))
						{
							types.add(GranularMessageType.PHOTO_MESSAGE);
						}
						else
						{
							actionCount += 1;
						}
					}
				}
			}

			// A map action together with a photo or any other action is a place reaction; a map
			// action on its own is a check-in.
			if(map)
			{
				if(types.contains(GranularMessageType.PHOTO_MESSAGE) || actionCount > 0)
				{
					types.add(GranularMessageType.PLACE_REACTION_MESSAGE);
				}
				else
				{
					types.add(GranularMessageType.CHECK_IN_MESSAGE);
				}
			}
		}
		return types;
	}

	/**
	 * Chooses the action buttons. Buttons need activity receivers or a one-member thread, plus
	 * intentions on a message that is not an activity message. SHOW_MAP and IMG never become
	 * buttons, and an action listed in several intentions is added once per listing.
	 */
	private List<Message.Action> getActions(Message message)
	{
		List<Message.Action> visibleActions = new ArrayList<>();
		// If we have at least one activity receiver (or memberCount is 1) and intentions, show action buttons
		if((message.activityReceivers != null || memberCount == 1) && message.intentions != null && message.intentions.size() > 0)
		{
			if(message.isActivityMessage())
			{
				return visibleActions;
			}

			for(Message.Intention intention : message.intentions)
			{
				if(intention.actions != null)
				{
					// Map and image actions are not shown as buttons
					for(Message.Action action : intention.actions)
					{
						if(Message.Action.SHOW_MAP.equals(action) || Message.Action.IMG.equals(action))
						{
							continue;
						}

						// Check who is the activity receiver
						String activityReceiverId = getActivityReceiverId(message);
						// When the current user is the receiver, non-place-reaction messages show
						// every action; a place reaction at a PLACE shows only PHOTO, at an
						// ADDRESS shows all of them, and in transit or with no address shows none.
						if(!TextUtils.isEmpty(activityReceiverId) && currentUserId.equals(activityReceiverId))
						{
							// Current user is the activity receiver
							if(!message.userActivityAction.equals(Message.UserActivityAction.PLACE_REACTION))
							{
								visibleActions.add(action);
							}
							else // PLACE_REACTION
							{
								MapperToMemberViewModel.ProfileDisplayStatus type = getProfileDisplayStatus(message);
								if(type.equals(MapperToMemberViewModel.ProfileDisplayStatus.PLACE) && action.equals(Message.Action.PHOTO))
								{
									visibleActions.add(action);
								}
								else if(type.equals(MapperToMemberViewModel.ProfileDisplayStatus.ADDRESS))
								{
									visibleActions.add(action);
								}

							}
						}
						else if(TextUtils.isEmpty(activityReceiverId) && !currentUserId.equals(message.senderId))
						{
							// No activity receiver and the current user is not the sender; show the buttons
							visibleActions.add(action);
						}
					}
				}
			}
		}
		return visibleActions;
	}

	/**
	 * Activity rows show the same day-change date header as bubbles, with text built by
	 * ActivityMessageFormatter; the cursor is left on the previous row.
	 */
	private void bindActivityItem(MessageTextViewHolder holder, int position)
	{
		cursor.moveToPosition(getCursorPosition(position));
		Message message = new Message(cursor);

		boolean sameDayAsPrevious = false;
		if(cursor.moveToPrevious())
		{
			long start = Message.getCreatedAt(cursor);
			sameDayAsPrevious = TimeFormatter.isSameDay(message.timestamp * 1000L, start * 1000L);
		}

		if(!sameDayAsPrevious)
		{
			String date = formatDate(message.timestamp * 1000L);
			holder.datetime.setText(date);
			holder.datetime.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.datetime.setVisibility(View.GONE);
		}

		String text = messageFormatter.formatMessage(message);
		holder.text.setText(text);
	}

	/**
	 * Takes milliseconds: today and yesterday give the localized word plus the upper-cased time,
	 * and older days give weekday and date.
	 */
	private String formatDate(long timeMillis){
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(timeMillis);
		if(TimeFormatter.isToday(timeMillis))
		{
			return activity.getString(com.miritec.inapppurchase.R.string.today) + ", " + TimeFormatter.formatTime(timeMillis).toUpperCase();
		}
		else if(TimeFormatter.isYesterday(cal))
		{
			return activity.getString(com.miritec.inapppurchase.R.string.yesterday) + ", " + TimeFormatter.formatTime(timeMillis).toUpperCase();
		}
		else
		{
			return TimeFormatter.formatWeekdayAndDate(timeMillis);
		}
	}
	/**
	 * Reuses existing children by index: the old child is removed, reconfigured by
	 * createActionView and put back at the same index, then any surplus children are removed.
	 * Example: 3 old buttons and 2 actions reuse two views and drop the third.
	 */
	private void bindActions(MessageViewHolder holder, Message message, List<Message.Action> visibleActions)
	{
		int index = 0;
		for(final Iterator<Message.Action> it = visibleActions.iterator(); it.hasNext(); ++index)
		{
			Message.Action action = it.next();
			TextView oldChild = (TextView) holder.actions.getChildAt(index);
			if(oldChild != null)
			{
				holder.actions.removeViewAt(index);
			}
			TextView action_view = createActionView(holder, oldChild, message, action, !it.hasNext());
			holder.actions.addView(action_view, index);
		}
		// Remove any leftover action views
		while(holder.actions.getChildCount() > index)
		{
			holder.actions.removeViewAt(index);
		}
	}

	/**
	 * Inflates only when there is no view to reuse; the last button gets its own background
	 * drawable and the rest a plain white one. Each listener is bound to the message's sender,
	 * except location sharing, which uses one shared listener.
	 */
	private TextView createActionView(MessageViewHolder holder, TextView text, Message message, Message.Action action, boolean isLast)
	{
		if(text == null)
		{
			text = (TextView) LayoutInflater.from(activity).inflate(R.layout.message2_thread_item_action, holder.actions, false);
		}

		if(isLast)
		{
			text.setBackgroundResource(R.drawable.message_action_last);
		}
		else
		{
			text.setBackgroundColor(Color.WHITE);
		}

		switch(action)
		{
			case CHECK_IN:
				text.setText(R.string.check_in_first_letters_cap);
				text.setOnClickListener(new CheckInClickListener(message.senderId));
				break;
			case GET_DIRECTIONS:
				text.setText(R.string.get_directions);
				text.setOnClickListener(new GetDirectionsClickListener(message.senderId));
				break;
			case PHOTO:
				text.setText(R.string.take_a_picture);
				text.setOnClickListener(new ComposePhotoClickListener(photoListener));
				break;
			case CALL:
				text.setText(activity.getString(R.string.call_x, message.senderName));
				text.setOnClickListener(new CallClickListener(message.senderId));
				break;
			case ENABLE_LOCATION_SHARING:
				text.setText(R.string.enable_location_sharing);
				text.setOnClickListener(locationSharingClickListener);

		}
		return text;
	}

	/**
	 * Takes the first key of activityReceivers, so with several keys the choice follows that map's
	 * iteration order; returns an empty string when there is none.
	 */
	private String getActivityReceiverId(Message message)
	{
		String activityReceiverId = "";
		if(message.activityReceivers != null)
		{
			String[] strings = message.activityReceivers.keySet().toArray(new String[0]);
			if(strings.length > 0)
			{
				activityReceiverId = strings[0];
			}
		}
		return activityReceiverId;
	}

	/**
	 * Fills the map row with the details of the message above it (see getCursorPosition):
	 * left-aligned when the message has a location, right-aligned otherwise, and naming the
	 * address only when address1 is non-empty.
	 */
	private void bindDetailsItem(MapViewHolder holder, int position)
	{
		int cursorPosition = getCursorPosition(position);
		cursor.moveToPosition(cursorPosition);

		Message message = new Message(cursor);
		if(message.location != null)
		{
			holder.details.setGravity(Gravity.LEFT);
		}
		else
		{
			holder.details.setGravity(Gravity.RIGHT);
		}
		if(message.location != null && !TextUtils.isEmpty(message.location.address1))
		{
			holder.details.setText(String.format(activity.getString(R.string.sent_near_x_at_x), message.location.address1, message.location.address2, TimeFormatter.formatTime(message.timestamp * 1000L)));
		}
		else
		{
			holder.details.setText(String.format(activity.getString(R.string.sent_at_x), TimeFormatter.formatTime(message.timestamp * 1000L)));
		}
	}

	/**
	 * Binds a place-reaction card: the map shows the activity receiver, not the sender, at the
	 * message's location, and the label appears only when the location has a name.
	 */
	private void bindLocationItem(final PlaceReactionViewHolder holder, int position)
	{
		int cursorPosition = getCursorPosition(position);
		cursor.moveToPosition(cursorPosition);
		Message message = new Message(cursor);
		boolean isIncoming = isIncoming(cursor);

		String activityReceiverId = getActivityReceiverId(message);
		CirclesManager memberCache = CirclesManager.getInstance(activity);
		FamilyMember member = memberCache.getActiveFamilyMember(activityReceiverId);
		if(member != null)
		{
			holder.placeReactionMap.setFamilyMember(member);
		}

		Resources resources = activity.getResources();
		String locationLabel = null;
		if(message.location != null)
		{
			Location location = new Location("message");
			location.setLatitude(message.location.latitude);
			location.setLongitude(message.location.longitude);
			location.setAccuracy(message.location.accuracy);
			holder.placeReactionMap.setLocation(location);

			LatLng loc = UnitConverter.offsetLocation(new LatLng(message.location.latitude, message.location.longitude), 50.0, 180.0);
			MapLocation location2 = new MapLocation();
			location2.setLatitude(loc.latitude);
			location2.setLongitude(loc.longitude);
			location2.setAddress(message.location.address1, message.location.address2);
			if(!TextUtils.isEmpty(message.location.name))
			{
				// The label wording depends on the display status (at, near or moving near) and is
				// built with the context saved in onCreateViewHolder.
				locationLabel = getLocationLabel(getProfileDisplayStatus(message), message.location.name, context);
			}
			else
			{
				L360Log.logError(TAG, "Message object contains empty location.name");
			}
		}
		if(locationLabel != null)
		{
			// The capsule and text colours follow the message direction, with the primary style on
			// incoming cards and the green style on the user's own.
			holder.placeReactionLocation.setBackgroundResource(isIncoming ? R.drawable.rounded_btn_primary : R.drawable.rounded_btn_green);
			holder.placeReactionLocation.setText(locationLabel);
			holder.placeReactionLocation.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.placeReactionLocation.setText("");
			holder.placeReactionLocation.setVisibility(View.GONE);
		}

		holder.placeAction.setVisibility(View.VISIBLE);
		holder.placeAction.setTextColor(isIncoming ? resources.getColor(R.color.grape_color_dark) : resources.getColor(R.color.neutral_000));

		String text = messageFormatter.formatMessage(message);
		holder.placeAction.setText(text);
	}

	/**
	 * In transit wins over everything; otherwise a non-empty name with placeType "named" is PLACE
	 * and with "unnamed" is ADDRESS, and anything else is NO_ADDRESS. Example: activity type
	 * "moving" at a named place gives IN_TRANSIT.
	 */
	static MapperToMemberViewModel.ProfileDisplayStatus getProfileDisplayStatus(Message message)
	{
		String activityType = message.getActivityType();
		// if moving
		boolean isInTransit = !TextUtils.isEmpty(activityType) && activityType.equals("moving");
		boolean isUnnamedPlace = message.location != null && !TextUtils.isEmpty(message.location.name) && message.location.placeType != null && message.location.placeType.equals("unnamed");
		boolean isNamedPlace = message.location != null && !TextUtils.isEmpty(message.location.name) && message.location.placeType != null && message.location.placeType.equals("named");
		return isInTransit ? MapperToMemberViewModel.ProfileDisplayStatus.IN_TRANSIT : isNamedPlace ? MapperToMemberViewModel.ProfileDisplayStatus.PLACE : isUnnamedPlace ? MapperToMemberViewModel.ProfileDisplayStatus.ADDRESS : MapperToMemberViewModel.ProfileDisplayStatus.NO_ADDRESS;
	}

	/**
	 * ADDRESS and NO_ADDRESS both produce the near label; IN_TRANSIT drops the name when it is
	 * empty.
	 */
	static String getLocationLabel(MapperToMemberViewModel.ProfileDisplayStatus profileDisplayStatus, String locationName, Context context){
		switch (profileDisplayStatus)
		{
			case PLACE:
				return context.getString(R.string.at_place_name, locationName);
			case IN_TRANSIT:
				return TextUtils.isEmpty(locationName) ? context.getString(R.string.moving) : context.getString(R.string.moving_near_address, locationName);
			case ADDRESS: //Fallthrough
			default:
				return context.getString(com.miritec.inapppurchase.R.string.near, locationName);
		}
	}

	/**
	 * Binds a check-in card for the sender's location. The place name is the location name, else
	 * the specified address, else empty; the capsule falls back further to the message text and
	 * then to the unknown-address string.
	 */
	private void bindCheckInItem(final CheckinViewHolder holder, int position)
	{
		int cursorPosition = getCursorPosition(position);
		cursor.moveToPosition(cursorPosition);

		Message message = new Message(cursor);
		boolean isIncoming = isIncoming(cursor);
		CirclesManager memberCache = CirclesManager.getInstance(activity);
		FamilyMember member = memberCache.getActiveFamilyMember(message.senderId);
		if(member != null)
		{
			holder.checkinMap.setFamilyMember(member);
		}

		Resources resources = activity.getResources();
		holder.primaryText.setVisibility(View.VISIBLE);
		holder.primaryText.setTextColor(isIncoming ? resources.getColor(R.color.grape_color_dark) : resources.getColor(R.color.neutral_000));
		holder.primaryText.setText(R.string.checkin_reaction_text);

		String placeName = null;
		if(message.location != null)
		{
			Location location = new Location("message");
			location.setLatitude(message.location.latitude);
			location.setLongitude(message.location.longitude);
			location.setAccuracy(message.location.accuracy);
			holder.checkinMap.setLocation(location);

			LatLng loc = UnitConverter.offsetLocation(new LatLng(message.location.latitude, message.location.longitude), 50.0, 180.0);
			MapLocation location2 = new MapLocation();
			location2.setLatitude(loc.latitude);
			location2.setLongitude(loc.longitude);
			location2.setAddress(message.location.address1, message.location.address2);
			if(!TextUtils.isEmpty(message.location.name))
			{
				placeName = message.location.name;
			}
			else if(location2.isAddressSpecified())
			{
				placeName = location2.getAddress();
			}
			else
			{
				placeName = "";
			}

			// Only incoming check-ins with a location get the heart: grey when reaction is 0, red
			// otherwise. Own check-ins use INVISIBLE, so the space stays reserved.
			if(isIncoming)
			{
				holder.reaction.setVisibility(View.VISIBLE);
				holder.reaction.setImageResource(message.reaction == 0 ? R.drawable.reactions_heart_grey_icon : R.drawable.reactions_heart_red_icon);

				// Copied into a final local because the lambda below cannot capture placeName,
				// which is reassigned.
				final String finalPlaceName = placeName;
				final ImageView view = holder.reaction;
				holder.reaction.setOnClickListener((buttonView) -> onReactionClicked(finalPlaceName, message, view, buttonView));
			}
			else
			{
				holder.reaction.setVisibility(View.INVISIBLE);
			}
		}

		if(!TextUtils.isEmpty(placeName))
		{
			holder.checkinCapsule.setText(placeName);
		}
		else if(!TextUtils.isEmpty(message.text))
		{
			holder.checkinCapsule.setText(message.text);
		}
		else
		{
			holder.checkinCapsule.setText(com.miritec.inapppurchase.R.string.unknown_address);
		}
	}

	/**
	 * Toggles the reaction: a 0 sends 1 and shows red, anything else sends 0 and shows grey. The
	 * icon changes even when no event is sent, and message.reaction is read as captured at bind
	 * time and not updated here.
	 */
	private void onReactionClicked(String finalPlaceName, Message message, ImageView imageView, View buttonView)
	{
		if(messageListener != null && !TextUtils.isEmpty(finalPlaceName))
		{
			messageListener.onReaction(message, finalPlaceName, message.reaction == 0 ? 1 : 0);
		}
		imageView.setImageResource(message.reaction == 0 ? R.drawable.reactions_heart_red_icon : R.drawable.reactions_heart_grey_icon);
	}

	/**
	 * Solid-colour drawable of the given size with the no_load_logo resource, used for loading,
	 * error and missing-photo states.
	 */
	private Drawable createPlaceholder(int width, int height, int argbColor)
	{
		return new ColoredBitmapDrawable(activity.getResources(), width, height, argbColor, R.drawable.no_load_logo);
	}

	/**
	 * Two lines, error then retry hint, joined by a newline. Example: a 4-character first line and
	 * a 3-character second line give length 8 and a bold span from 5 to 7, covering the second
	 * line's first two characters.
	 */
	private SpannableString getErrorText()
	{
		if(errorText != null)
		{
			return errorText;
		}
		String errorMessage = activity.getResources().getString(R.string.oops_something_went_wrong);
		String tryAgainMessage = activity.getResources().getString(R.string.tap_to_try_again);
		StringBuilder builder = new StringBuilder();
		builder.append(errorMessage).append("\n").append(tryAgainMessage);
		SpannableString errorText = new SpannableString(builder.toString());
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		// Make the second line bold, up to its last character
		errorText.setSpan(boldSpan, errorMessage.length() + 1, errorText.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.errorText = errorText;
		return this.errorText;
	}

	/**
	 * Binds a photo: click and retry behaviour by direction and send state, then a Picasso load
	 * with cached or neutral placeholders. Without valid photo data it shows a fixed-size
	 * placeholder and returns before any listener is set.
	 */
	private void bindPhotoItem(final PhotoViewHolder holder, final int position)
	{
		int cursorPosition = getCursorPosition(position);
		cursor.moveToPosition(cursorPosition);

		final Message message = new Message(cursor);

		if(!message.hasValidPhotoData())
		{
			holder.photo.setImageDrawable(createPlaceholder(816, 612, 0xccff4e42));
			return;
		}

		String fileName = message.photo.url;

		new StringBuilder().append("Loading image: ").append(fileName).append(" to position= ").append(position).toString();

		final ImageView view = holder.photo;
		final TextView tv = holder.errorText;
		boolean isIncoming = isIncoming(cursor);
		if(!isIncoming)
		{
			if(!message.failedToSend)
			{
				// Tint images whose url is not https
				if(fileName.startsWith("https"))
				{
					view.setColorFilter(null);
				}
				else
				{
					view.setColorFilter(0x80ffffff);
				}
				tv.setVisibility(View.GONE);
				view.setTag(null);

				// Clicking on my image passes the message to the listener
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(messageListener != null)
						{
							messageListener.onMessageClick(message);
						}
					}
				});
			}
			else
			{
				// Show error
				view.setColorFilter(0xccff4e42);
				// The error overlay is limited to the photo's own dimensions so it stays inside
				// the image.
				tv.setMaxWidth(message.photo.width);
				tv.setMaxHeight(message.photo.height);
				tv.setVisibility(View.VISIBLE);
				SpannableString errorText = getErrorText();
				tv.setText(errorText);
				// The tag carries the failed message for the context menu registered in
				// bindMessageItem; the success path clears it.
				view.setTag(message);
				// Clicking on a failed image retries sending it
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(messageListener != null)
						{
							// Replace the error tint with the pending tint and hide the error message
							view.setColorFilter(0x80ffffff);
							tv.setVisibility(View.GONE);
							messageListener.onRetry(message);
						}
					}
				});
			}
		}
		else
		{
			// Clicking on someone else's image passes the message to the listener
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(messageListener != null)
					{
						messageListener.onMessageClick(message);
					}
				}
			});
		}

		// Uses the last successfully loaded drawable for this clientId as the placeholder when
		// there is one; messages without a clientId always get the neutral placeholder.
		Drawable background = null;
		if(message.clientId != null)
		{
			background = photoCache.get(message.clientId);
		}
		if(background == null)
		{
			background = createPlaceholder(message.photo.width, message.photo.height, 0xffdee1e4);
		}

		// Minimum sizes come from the photo's dimensions so the row keeps its size while the image
		// loads.
		view.setMinimumHeight(message.photo.height);
		view.setMinimumWidth(message.photo.width);

		Drawable error = createPlaceholder(message.photo.width, message.photo.height, 0xccff4e42);
		// On success the view's current drawable is cached under the clientId; on failure the
		// error placeholder stays and the position is logged.
		Picasso.get().load(fileName).placeholder(background).error(error).into(view, new com.squareup.picasso.Callback()
		{
			@Override
			public void onSuccess()
			{
				new StringBuilder().append("Photo loaded in position: ").append(position).toString();
				Drawable drawable = view.getDrawable();
				if(drawable != null && message.clientId != null)
				{
					photoCache.put(message.clientId, drawable);
				}
			}

			@Override
			public void onError(Exception e)
			{
				L360Log.logError(TAG, "Photo failed to load in position: " + position);
			}
		});
	}

	/**
	 * Describes the last cursor row, which is why insertItems refreshes this row. With one member
	 * only own messages show a seen time, when everyone has seen it a single phrase is used, and
	 * otherwise first names are listed.
	 */
	private void bindSeenByItem(SeenByViewHolder holder)
	{
		cursor.moveToLast();
		Message message = new Message(cursor);
		boolean isIncoming = isIncoming(cursor);

		String text = null;
		if(message.seenBy != null && message.seenBy.size() > 0)
		{
			if(memberCount == 1)
			{
				if(!isIncoming)
				{
					String time = TimeFormatter.formatRelativeEpochSeconds(activity, message.seenByTimestamp).toLowerCase();
					text = String.format(activity.getString(R.string.seen_x), time);
				}
			}
			else if(memberCount == message.seenBy.size())
			{
				text = activity.getString(R.string.seen_by_everyone);
			}
			else
			{
				StringBuilder members = new StringBuilder();
				// The sender is skipped, along with members missing from the circle snapshot or
				// without a first name. Example: seenBy of sender, A and B builds "A, B, " and the
				// trailing two characters are trimmed.
				for(String memberId : message.seenBy)
				{
					if(!memberId.equals(message.senderId))
					{
						FamilyMember member = circle.getFamilyMember(memberId);
						if(member != null && !TextUtils.isEmpty(member.getFirstName()))
						{
							members.append(member.getFirstName());
							members.append(", ");
						}
					}
				}
				// More than 2 characters means at least one name was added, since each entry adds
				// a non-empty name plus the two-character separator.
				if(members.length() > 2)
				{
					text = String.format(activity.getString(R.string.seen_by_x), members.toString().substring(0, members.length() - 2));
				}
			}
		}

		if(!TextUtils.isEmpty(text))
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.seenBy.getLayoutParams();
			// Aligned left under incoming messages and right under the user's own messages.
			params.gravity = isIncoming ? Gravity.LEFT : Gravity.RIGHT;
			holder.seenBy.setLayoutParams(params);
			holder.seenBy.setText(text);
			holder.seenBy.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the row's height when there is nothing to show.
			holder.seenBy.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The FromViewHolder is stored in the view's tag so onBindViewHolder can read it back right
	 * after creation.
	 */
	private View createPresenceView(ViewGroup parent)
	{
		View itemView = LayoutInflater.from(activity).inflate(R.layout.message2_thread_presence_item, parent, false);
		itemView.setTag(new FromViewHolder(itemView));
		return itemView;
	}

	private void bindPresenceItem(FromViewHolder holder, FamilyMember member)
	{
		// Names are shown only in multi-member threads; otherwise the label stays INVISIBLE,
		// keeping its space.
		if(memberCount > 1)
		{
			holder.from.setText(member.getFirstName());
			holder.from.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.from.setVisibility(View.INVISIBLE);
		}
	}

	// Style methods
	private String getBubbleStyleKey(boolean groupedWithPrevious, boolean groupedWithNext){
		// Maps the two grouping flags to the outer keys of the style tables: both gives GROUP_IN,
		// previous only gives GROUP_END, next only gives GROUP_START, and neither gives SINGLE.
		if(groupedWithPrevious && groupedWithNext){
			return "MESSAGING_2_GROUP_IN";
		}else if(groupedWithPrevious){
			return "MESSAGING_2_GROUP_END";
		}else if(groupedWithNext){
			return "MESSAGING_2_GROUP_START";
		}else {
			return "MESSAGING_2_SINGLE";
		}
	}

	private String getBubbleColorKey(boolean isIncoming, boolean failedToSend){
		// Direction is checked first, so an incoming message never gets the error colour even if
		// its failed flag is set.
		if(isIncoming){
			return "MESSAGING_2_OTHER";
		}else if(failedToSend){
			return "MESSAGING_2_ME_ERROR";
		}else{
			return "MESSAGING_2_ME";
		}
	}

	// Listeners
	private static class ComposePhotoClickListener implements View.OnClickListener
	{

		/**
		 * Captured when the button is bound, so a later setPhotoListener call reaches existing
		 * buttons only after they are rebound.
		 */
		private TakePictureListener listener;

		public ComposePhotoClickListener(TakePictureListener takePictureListener)
		{
			listener = takePictureListener;
		}

		@Override
		public void onClick(View v)
		{
			if(listener != null)
			{
				// The metrics event is recorded only when there is a listener to start the picture
				// flow.
				MetricsApi.trackEvent(v.getContext(), "compose-photo", new Object[]{"triggered", "fromreactions"});
				listener.onTakePicture();
			}
		}
	}

	private class CheckInClickListener implements View.OnClickListener
	{

		private final String senderId;

		private CheckInClickListener(String senderId)
		{
			this.senderId = senderId;
		}

		@Override
		public void onClick(View v)
		{
			// The one-element list of the sender's id is passed only to the place picker; the
			// other path uses just the active circle id.
			ArrayList<String> memberIds = new ArrayList<>(1);
			memberIds.add(senderId);

			// Which screen opens depends on KokoUtils.isKokoEnabled; the picker uses the adapter's
			// circle snapshot, while the other path reads the current active circle id.
			if(KokoUtils.isKokoEnabled(activity)){
				RootActivity.startForCheckIn(activity, memberCache.getActiveCircleId());
			}else {
				CheckinPlacePickerActivity.start(activity, circle.getId(), memberIds);
			}
		}
	}

	private class GetDirectionsClickListener implements View.OnClickListener
	{

		private final String senderId;

		private GetDirectionsClickListener(String senderId)
		{
			this.senderId = senderId;
		}

		@Override
		public void onClick(View v)
		{
			FamilyMember me = CirclesManager.getInstance(activity).getMeFamilyMember();
			FamilyMember you = CirclesManager.getInstance(activity).getActiveFamilyMember(senderId);
			// Directions open to the sender's location only when both the current user and the
			// sender have valid locations; otherwise the tap does nothing.
			if(me != null && me.hasValidLocation() && you != null && you.hasValidLocation())
			{
				AndroidUtils.openMapsDirections(activity, you.location.latitude, you.location.longitude);
			}
		}
	}

	private class CallClickListener implements View.OnClickListener
	{

		private final String senderId;

		private CallClickListener(String senderId)
		{
			this.senderId = senderId;
		}

		@Override
		public void onClick(View v)
		{
			FamilyMember you = CirclesManager.getInstance(activity).getActiveFamilyMember(senderId);
			// Dials only when the sender is an active circle member with a phone number.
			if(you != null && you.getPhoneNumber() != null)
			{
				AppUtils.dialNumber(activity, you.getPhoneNumber().toString());
			}
		}
	}

	/**
	 * One instance is shared by every enable-location-sharing button, and it acts on the adapter's
	 * circle snapshot.
	 */
	private View.OnClickListener locationSharingClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The Handler is created on the thread handling the click, so results are delivered
			// there and the toasts run on it.
			ResultReceiver resultReceiver = new ResultReceiver(new Handler())
			{
				@Override
				public void onReceiveResult(int resultCode, Bundle data)
				{
					// Result code 1 shows the success toast; any other code shows the message
					// stored in the result bundle.
					if(resultCode == 1)
					{
						Toast.makeText(activity, R.string.location_sharing_on, Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(activity, data.getString(".CustomIntent.EXTRA_MESSAGE"), Toast.LENGTH_LONG).show();
					}
				}
			};

			LocationSharingService.enqueueCircleShareLocation(activity, circle, true, resultReceiver);
		}
	};
}
