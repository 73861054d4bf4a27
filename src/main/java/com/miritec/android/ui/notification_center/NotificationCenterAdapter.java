/*
 * Feeds a RecyclerView of notification cards from a database Cursor, choosing one of seven card
 * kinds (view types 0 to 6) from each notification's type and filling its text, map, graphic,
 * table or to-do list and its action buttons. Rows are read by moving the one shared cursor to a
 * raw index, found by stepping past indexes listed in hiddenPositions, so getItemViewType and
 * getNotification each leave the cursor on the row they last read. Starting an action marks a card
 * pending, which dims it and shows a spinner. A CardActionResultReceiver then either animates the
 * card to its consumed form and records it as dismissed, or clears the pending state and shows an
 * error toast. Pending and dismissed ids live only in this adapter, are wiped whenever swapCursor
 * installs new data, and the methods that change them assert they run on the UI thread.
 */
package com.miritec.android.ui.notification_center;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.models.PushNotificationType;
import com.miritec.android.core.models.gson.Circle;
import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.core.models.gson.MessageThread;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.ui.views.AvatarView;
import com.miritec.android.ui.views.CardDetailsTextView;
import com.miritec.android.shared.views.GifView;
import com.miritec.android.ui.views.StaticMapView;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.android.shared.utils.CloneableHashMap;
import com.miritec.android.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationCenterAdapter extends RecyclerView.Adapter<NotificationCenterAdapter.NotificationViewHolder>
{
	/**
	 * The rows being shown. The adapter owns it and closes it when swapCursor replaces it. Its
	 * read position is shared by getItemViewType and getNotification.
	 */
	private Cursor cursor;
	/**
	 * Ids of cards whose action is in flight; a bound card whose id is here is drawn at 0.6 alpha
	 * with its progress bar showing. An ArrayList allows duplicates, and remove drops only the
	 * first match.
	 */
	private final ArrayList<String> pendingIds;
	/**
	 * Raw cursor indexes left out of the list: getItemCount subtracts their number, and
	 * adjustPosition skips them when mapping an adapter position to a cursor row.
	 */
	final ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();
	/**
	 * Ids dismissed in this session; isDismissed treats them like notifications already consumed,
	 * so rebinding such a card hides its main container.
	 */
	private final ArrayList<String> dismissedIds;
	/**
	 * Serves as the Context for resources, strings, layout inflation, toasts and the manager
	 * lookups.
	 */
	final androidx.appcompat.app.AppCompatActivity activity;
	/**
	 * Told about each successful card action by CardActionResultReceiver; it may stay null, which
	 * is checked before the call.
	 */
	CardActionListener listener;

	/**
	 * Receives the id and the CardView of a card whose action succeeded.
	 */
	public interface CardActionListener
	{
		public void onCardAction(String id, View view);
	}
	
	public NotificationCenterAdapter(androidx.appcompat.app.AppCompatActivity activity)
	{
		this.activity = activity;
		this.pendingIds = new ArrayList<String>();
		this.dismissedIds = new ArrayList<String>();
	}
	
	public void setListener(CardActionListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Takes ownership of the new cursor and closes the old one, so callers must not use the old
	 * cursor afterwards. The three lists are cleared because their indexes and ids describe the
	 * old rows. A null cursor is accepted and makes getItemCount return 0.
	 */
	public void swapCursor(Cursor cursor)
	{
		if(this.cursor != null)
			this.cursor.close();
		
		this.cursor = cursor;
		
		hiddenPositions.clear();
		pendingIds.clear();
		dismissedIds.clear();
	}
	
	@Override
	public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Only view type 0 gets the instructions layout; every other type inflates the common card
		// layout, whose optional sub-views stay hidden until a holder subclass shows one.
		int layoutId = R.layout.notification_center_item;
		switch(viewType)
		{
		case 0:
			layoutId = R.layout.notification_center_item_instructions;
			break;
		}
		
		View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		NotificationViewHolder viewHolder = null;
		
		// Types 0 and 1 share ContentViewHolder; each other type gets the holder that shows its
		// own sub-view.
		switch(viewType)
		{
			case 0:
			case 1:
				viewHolder = new ContentViewHolder(v);
				break;
			case 2:
				viewHolder = new GraphicViewHolder(v);
				break;
			case 3:
				viewHolder = new GifViewHolder(v);
				break;
			case 4:
				viewHolder = new MapViewHolder(v);
				break;
			case 5:
				viewHolder = new TableViewHolder(v);
				break;
			case 6:
				viewHolder = new TodoListViewHolder(v);
				break;
		}
		
		return viewHolder;
	}
	
	@Override
	public void onBindViewHolder(NotificationViewHolder holder, int position)
	{
		bindCard(position, holder);
	}
	
	@Override
	public int getItemCount()
	{
		// For example, 10 cursor rows with 2 hidden indexes give 8 items.
		return cursor != null ? cursor.getCount() - hiddenPositions.size() : 0;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Converts to a raw cursor index, then moves the cursor only when it is not already there,
		// leaving it on this row for a following getNotification call.
		position = adjustPosition(position);
		
		if(cursor.getPosition() != position)
			cursor.moveToPosition(position);
		
		return viewTypeFor(position, Notification.getType(cursor));
	}

	/**
	 * Maps a notification type to a view type: 0 instructional, 1 text only, 2 graphic, 3 gif, 4
	 * map, 5 table, 6 to-do list. These numbers must match the cases in onCreateViewHolder and the
	 * map case in bindCard. Types not listed keep -1, and the position argument does not change
	 * the result.
	 */
	public int viewTypeFor(int position, PushNotificationType type)
	{
		int viewType = -1;
		switch(type)
		{
			case TYPE_MESSAGE:
			case TYPE_REQUEST_CHECKIN:	
			case TYPE_PENDING_INVITE:					
			case TYPE_LIST_DELETED:
			case TYPE_REMINDER_REMIND:
			case TYPE_REMINDER_COMPLETED:
			case TYPE_MARKETING_ADD_PLACE:
			case TYPE_MARKETING_CREATE_CIRCLE:
			case TYPE_MARKETING_NEW_INVITE:
			case TYPE_MARKETING_ADD_PICTURE:
			case TYPE_MARKETING_MESSAGE:
			case TYPE_NUDGE:
			case TYPE_LOCATION_SHARING_ON:
			case TYPE_LOCATION_SERVICES_OFF:
				viewType = 1;
				break;
			case TYPE_WELCOME:
				viewType = 3;
				break;
			case TYPE_NEW_CIRCLE_MEMBER:	
			case TYPE_LIST_CREATED:
			case TYPE_REMINDER_CREATED:				
			case TYPE_SHARE_LOCATION_REQUEST:	
			case TYPE_USER_LOCATE_FAILED:				
			case TYPE_CIRCLE_INVITE:				
				viewType = 2;
				break;
			case TYPE_GEOFENCE_VIOLATION_IN:
			case TYPE_GEOFENCE_VIOLATION_OUT:
				viewType = 5;
				break;
			case TYPE_CHECKIN:
			case TYPE_USER_LOCATED:
			case TYPE_GEOFENCE_CREATED:
			case TYPE_PANIC:
				viewType = 4;
				break;
			case TYPE_LIST_UPDATED:
				viewType = 6;
				break;
			case TYPE_INSTRUCTIONAL:
				viewType = 0;
				break;
		}
		
		return viewType;
	}
	
	/**
	 * Base holder that looks up every optional sub-view of the card layouts once; subclasses only
	 * make their own sub-view visible, and binding fills them. notificationId records which card
	 * the holder currently shows, so later callbacks can tell whether it was recycled for another
	 * card.
	 */
	public static class NotificationViewHolder extends RecyclerView.ViewHolder
	{
		public final RelativeLayout container;
		public final CardView card;
		public final View panicBackground;
		public final AvatarView avatar;
		public final TextView name;
		public final CardDetailsTextView details;
		public final StaticMapView map;
		public final ImageView graphic;
		public final GifView gif;
		public final TextView content;
		public final LinearLayout table;
		public final LinearLayout todoList;
		public final TextView primaryAction;
		public final TextView secondaryAction;
		public final ProgressBar progressBar;
		public final RelativeLayout consumedContainer;
		public final TextView consumedContent;
		public String notificationId; //Notification id.

		public NotificationViewHolder(View v)
		{
			super(v);

			container = (RelativeLayout) v.findViewById(R.id.container);
			card = (CardView) v.findViewById(R.id.card);
			// Elevation is 2 dp converted to pixels for the device's density.
			card.setCardElevation(DensityUtils.dpToPx(v.getResources(), 2));
			panicBackground = v.findViewById(R.id.panic_background);
			avatar = (AvatarView) v.findViewById(R.id.avatar);
			name = (TextView) v.findViewById(R.id.name);
			details = (CardDetailsTextView) v.findViewById(R.id.details);
			
			map = (StaticMapView) v.findViewById(R.id.map);			
			graphic = (ImageView) v.findViewById(R.id.graphic);		
			gif = (GifView) v.findViewById(R.id.gif);
			
			content = (TextView) v.findViewById(R.id.content);			
			table = (LinearLayout) v.findViewById(R.id.table);
			todoList = (LinearLayout) v.findViewById(R.id.todo_list);
			
			primaryAction = (TextView) v.findViewById(R.id.primary_action);
			secondaryAction = (TextView) v.findViewById(R.id.secondary_action);
			
			progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

			consumedContainer = (RelativeLayout) v.findViewById(R.id.container_consumed);
			consumedContent = (TextView) v.findViewById(R.id.content_consumed);				
		}
	}
	
	/**
	 * Shows the text content view; the graphic, map, gif and to-do list holders extend this class,
	 * so they show text as well as their own sub-view.
	 */
	public static class ContentViewHolder extends NotificationViewHolder
	{
		public ContentViewHolder(View v)
		{
			super(v);
			
			content.setVisibility(View.VISIBLE);	
		}
	}
	
	/**
	 * Adds the illustration image used by view type 2.
	 */
	public static class GraphicViewHolder extends ContentViewHolder
	{		
		public GraphicViewHolder(View v)
		{
			super(v);
			graphic.setVisibility(View.VISIBLE);	
		}
	}

	/**
	 * Adds the static map used by view type 4.
	 */
	public static class MapViewHolder extends ContentViewHolder
	{		
		public MapViewHolder(View v)
		{
			super(v);
			map.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Adds the gif view used by view type 3.
	 */
	public static class GifViewHolder extends ContentViewHolder
	{		
		public GifViewHolder(View v)
		{
			super(v);			
			gif.setVisibility(View.VISIBLE);		
		}
	}
	
	/**
	 * Adds the to-do list container used by view type 6.
	 */
	public static class TodoListViewHolder extends ContentViewHolder
	{		
		public TodoListViewHolder(View v)
		{
			super(v);			
			todoList.setVisibility(View.VISIBLE);		
		}
	}
	
	/**
	 * Extends the base holder directly, so only the table is made visible, and the content view
	 * keeps whatever visibility the layout gives it.
	 */
	public static class TableViewHolder extends NotificationViewHolder
	{		
		public TableViewHolder(View v)
		{
			super(v);			
			table.setVisibility(View.VISIBLE);		
		}
	}
	
	/**
	 * Posts a RefreshRunnable for the position to a Handler on the calling thread's looper, so it
	 * runs after the current UI work returns rather than at once.
	 */
	public void scheduleRefresh(final int position)
	{
    	DensityUtils.assertUiThread();
    	
		new Handler().post(new RefreshRunnable(this, position));
	}
	
    /**
     * Dims the card and shows its spinner right away, and records the id so that rebinding any
     * holder for this card restores the same pending look.
     */
    public void markPending(String cardId, NotificationViewHolder viewHolder)
    {
    	DensityUtils.assertUiThread();
    	
		viewHolder.card.setAlpha(0.6f);
		viewHolder.progressBar.setVisibility(View.VISIBLE);
		pendingIds.add(cardId);
    }
        
    public void clearPending(String cardId, NotificationViewHolder viewHolder)
    {
    	DensityUtils.assertUiThread();
        
    	// An id that is not pending leaves the holder untouched.
    	if(!isPending(cardId))
    		return;
    	
		// The holder may have been recycled to show another card while the action ran, so its
		// views are reset only if it still shows this card.
		if(cardId.equals(viewHolder.notificationId))
    	{
			viewHolder.progressBar.setVisibility(View.GONE);		
			viewHolder.card.setAlpha(1f);
    	}
    	
    	// The id is removed whether or not the holder still matched.
    	pendingIds.remove(cardId);
    }
    
	/**
	 * Shrinks a card to its consumed form over 300 ms when the holder still shows that card.
	 * Whether or not it does, the id then moves from pending to dismissed, so later binds hide the
	 * main container.
	 */
	public void animateDismiss(String cardId, final NotificationViewHolder viewHolder)
	{
    	DensityUtils.assertUiThread();
    	
		if(cardId.equals(viewHolder.notificationId))
		{
			// Swaps the container's layout height, which may be a wrap or match constant, for its
			// current pixel height so the height animator starts from a real size. The old value
			// is saved and passed to DismissAnimatorListener.
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)viewHolder.container.getLayoutParams();
			final int savedFlpHeight = flp.height;
			flp.height = viewHolder.container.getHeight();
			viewHolder.container.setLayoutParams(flp);
			
			final RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams)viewHolder.card.getLayoutParams();
			final int savedRlpHeight = rlp.height;		
			// The animation ends at the consumed container's current height; for example, a 400 px
			// container animates down to a 120 px consumed view.
			final int targetHeight = viewHolder.consumedContainer.getHeight();
			
			final AnimatorSet animatorSet = new AnimatorSet();
			
			ValueAnimator heightAnimator = ValueAnimator.ofInt(flp.height, targetHeight);
			heightAnimator.addUpdateListener(new DismissUpdateListener(this, cardId, viewHolder, rlp, animatorSet));
			
			animatorSet.addListener(new DismissAnimatorListener(this, cardId, viewHolder, flp, savedFlpHeight, rlp, savedRlpHeight));

			// Three animations run together: the height change, the main container fading from 1
			// to 0, and the card's alpha rising from its current value, such as 0.6 while pending,
			// to 1.
			animatorSet.playTogether(heightAnimator,
					ObjectAnimator.ofFloat(viewHolder.container, "alpha", 1f, 0f),
					ObjectAnimator.ofFloat(viewHolder.card, "alpha", 1f));
			animatorSet.setDuration(300L).start();
		}
			
		// Done outside the id check so that a recycled holder still leaves this card recorded as
		// dismissed.
		pendingIds.remove(cardId);
		dismissedIds.add(cardId);
	}	

	/**
	 * Builds the notification for an adapter position from the cursor row, using the same position
	 * mapping and cursor move as getItemViewType.
	 */
	public Notification getNotification(int position)
	{
		position = adjustPosition(position);
		
		if(cursor.getPosition() != position)
			cursor.moveToPosition(position);
		
		return new Notification(cursor);
	}
	
	private boolean isPending(String cardId)
	{
    	DensityUtils.assertUiThread();
    	
		return pendingIds.contains(cardId);
	}
	
	/**
	 * True when the stored status is consumed or the id was dismissed in this session.
	 */
	private boolean isDismissed(String cardId, Notification.MessageStatus messageStatus)
	{
    	DensityUtils.assertUiThread();
    	
		return messageStatus == Notification.MessageStatus.consumed || dismissedIds.contains(cardId);
	}
	
	/**
	 * Maps an adapter position to a raw cursor index by stepping past hidden indexes. Each hidden
	 * index at or below the running value pushes it up by one, which gives the right row when the
	 * list is in ascending order: with hidden [1, 3], position 2 becomes 3 after index 1 and 4
	 * after index 3, so the visible rows are raw 0, 2 and 4.
	 */
	private int adjustPosition(int position)
	{
		int adjusted = position;
		
		for(int i : hiddenPositions)
		{
			if(i <= adjusted)
				adjusted++;
		}
		
		return adjusted;
	}
	
	/**
	 * Binds in fixed stages: common state, the pending look, panic styling, then for live cards
	 * the header, map and button visibility, and last the per-type method that fills texts and
	 * click listeners.
	 */
	private void bindCard(int position, NotificationViewHolder viewHolder)
	{		
		final Notification notification = getNotification(position);
		viewHolder.notificationId = notification.id;		
		// The tag points back to the holder, so code given only the card view can reach it.
		viewHolder.card.setTag(viewHolder);
		viewHolder.card.setVisibility(View.VISIBLE);
		// Tracking runs on every bind, including rebinds of the same card.
		Analytics.trackNotificationType(notification.getNotificationType());
		
        // Instructional cards use their own layout and stop here, skipping the pending, styling
        // and action steps.
        if(PushNotificationType.TYPE_INSTRUCTIONAL.equals(notification.getNotificationType()))                               
        	return;
        
        // Clears any horizontal offset left on a recycled card view.
        viewHolder.card.setTranslationX(0);
		
		boolean isPending = isPending(notification.id);
		// The pending look is reapplied on every bind because holders are reused across cards.
		viewHolder.card.setAlpha(isPending ? 0.6f : 1f);		
		viewHolder.progressBar.setVisibility(isPending ? View.VISIBLE : View.GONE);		
		
		// Both branches set the text styles, so a holder reused after a panic card loses the panic
		// styling.
		switch(notification.getNotificationType())
		{
		case TYPE_PANIC:
			viewHolder.panicBackground.setVisibility(View.VISIBLE);
			viewHolder.name.setTextAppearance(activity, R.style.GrapeCardPanicPersonName);		
			viewHolder.details.setTextAppearance(activity, R.style.GrapeCardPanicDetails);            		
			break;
			
		default:
			viewHolder.panicBackground.setVisibility(View.GONE);
			viewHolder.name.setTextAppearance(activity, R.style.GrapeCardPersonName);		
			viewHolder.details.setTextAppearance(activity, R.style.GrapeCardDetails);
			break;
		}
		
		// A dismissed or consumed card hides its main container; the per-type methods below still
		// set consumedContent for those cards.
		if(!isDismissed(notification.id, notification.messageStatus))
		{
			viewHolder.container.setVisibility(View.VISIBLE);				
			CirclesManager circleStore = CirclesManager.getInstance(activity);
			
			FamilyMember familyMember = circleStore.getActiveFamilyMember(notification.relevantUserId);
			
			// The avatar is set only when the member is found in the active circle.
			if(familyMember != null)
				viewHolder.avatar.setFamilyMember(familyMember);
			
			viewHolder.name.setText(notification.relevantUserName);
			viewHolder.details.clear();
			viewHolder.details.setTimestamp(notification.created);
			
			// Only map cards (view type 4) get a location, built from the extras' latitude,
			// longitude and accuracy.
			int type = viewTypeFor(position, notification.getNotificationType());
			switch(type)
			{
			case 4:
				Location location = new Location("Life360");
				location.setLatitude(notification.extras.latitude);
				location.setLongitude(notification.extras.longitude);
				location.setAccuracy(notification.extras.accuracy);
				
				viewHolder.map.setLocation(location);			
				break;				
			}
			
			// Chooses which of the two action buttons show: one, both, or, for a pending invite,
			// the second only when the current user's own member record is an admin. Types not
			// listed, such as a plain marketing message, show neither.
			switch(notification.getNotificationType())
			{
			case TYPE_LOCATION_SHARING_ON:
			case TYPE_LOCATION_SERVICES_OFF:
			case TYPE_MARKETING_ADD_PLACE:
			case TYPE_MARKETING_CREATE_CIRCLE:
			case TYPE_MARKETING_NEW_INVITE:
			case TYPE_MARKETING_ADD_PICTURE:
			case TYPE_NUDGE:
			case TYPE_LIST_DELETED:
			case TYPE_SHARE_LOCATION_REQUEST:
			case TYPE_USER_LOCATE_FAILED:		
			case TYPE_LIST_CREATED:
			case TYPE_CHECKIN:				
			case TYPE_USER_LOCATED:
			case TYPE_GEOFENCE_CREATED:				
				viewHolder.primaryAction.setVisibility(View.VISIBLE);
				viewHolder.secondaryAction.setVisibility(View.GONE);
				break;
				
			case TYPE_MESSAGE:				
			case TYPE_REQUEST_CHECKIN:	
			case TYPE_REMINDER_REMIND:
			case TYPE_REMINDER_COMPLETED:
			case TYPE_NEW_CIRCLE_MEMBER:						
			case TYPE_REMINDER_CREATED:
			case TYPE_WELCOME:
			case TYPE_PANIC:
			case TYPE_GEOFENCE_VIOLATION_IN:
			case TYPE_GEOFENCE_VIOLATION_OUT:
			case TYPE_LIST_UPDATED:				
				viewHolder.primaryAction.setVisibility(View.VISIBLE);
				viewHolder.secondaryAction.setVisibility(View.VISIBLE);
				break;			
				
			case TYPE_PENDING_INVITE:	
				viewHolder.primaryAction.setVisibility(View.VISIBLE);
								
				FamilyMember user = circleStore.getMeFamilyMember();
				
				viewHolder.secondaryAction.setVisibility(user != null && user.isAdmin  ? View.VISIBLE : View.GONE);					
				break;
				
			default:
				viewHolder.primaryAction.setVisibility(View.GONE);
				viewHolder.secondaryAction.setVisibility(View.GONE);
				break;
			}
		}
		else
		{
			viewHolder.container.setVisibility(View.GONE);
		}
		
		// Runs for dismissed cards too; the per-type methods that test isDismissed then only set
		// the consumed text.
		switch(notification.getNotificationType())
		{
		case TYPE_LOCATION_SHARING_ON: 
			bindLocationSharingOn(notification, viewHolder);
			break;
			
		case TYPE_LOCATION_SERVICES_OFF: 
			bindLocationServicesOff(notification, viewHolder);
			break;
			
		case TYPE_MESSAGE: 
			bindMessage(notification, viewHolder);
			break;
			
		case TYPE_REQUEST_CHECKIN:
			bindCheckinRequest(notification, viewHolder);
			break;
			
        case TYPE_PENDING_INVITE: 
        	bindPendingInvite(notification, viewHolder);        		
        	break;
        	
		case TYPE_LIST_CREATED: 
			bindListCreated(notification, viewHolder);
			break;
			
		case TYPE_LIST_DELETED: 
			bindListDeleted(notification, viewHolder);        		
			break;
			
		case TYPE_REMINDER_CREATED: 
			bindReminderCreated(notification, viewHolder);
			break;	
			
		case TYPE_REMINDER_REMIND: 
			bindReminderRemind(notification, viewHolder);        		
			break;
			
        case TYPE_REMINDER_COMPLETED: 
        	bindReminderCompleted(notification, viewHolder);        		
        	break;
        	
        case TYPE_MARKETING_ADD_PLACE: 
        	bindMarketingAddPlace(notification, viewHolder);        		
        	break;
        	
        case TYPE_MARKETING_ADD_PICTURE: 
        	bindMarketingAddPicture(notification, viewHolder);        		
        	break;
        	
        case TYPE_MARKETING_CREATE_CIRCLE: 
        	bindMarketingCreateCircle(notification, viewHolder);        		
        	break;
        	
        case TYPE_MARKETING_NEW_INVITE: 
        	bindMarketingNewInvite(notification, viewHolder);        		
        	break;
        	
        case TYPE_MARKETING_MESSAGE: 
        	bindMarketingMessage(notification, viewHolder);        		
        	break;
        	
        case TYPE_NUDGE: 
        	bindNudge(notification, viewHolder);        		
        	break;
        	
        case TYPE_NEW_CIRCLE_MEMBER: 
        	bindNewCircleMember(notification, viewHolder);        		
        	break;
        	
        case TYPE_SHARE_LOCATION_REQUEST: 
        	bindLocationRequest(notification, viewHolder);        		
        	break;
        	
        case TYPE_USER_LOCATE_FAILED: 
        	bindLocateFailed(notification, viewHolder);        		
        	break;
        	
        case TYPE_WELCOME: 
        	bindWelcome(notification, viewHolder);        		
        	break;
        	
        case TYPE_CHECKIN: 
        	bindCheckin(notification, viewHolder);        		
        	break;
        	
        case TYPE_PANIC: 
        	bindPanic(notification, viewHolder);        		
        	break;
        	
        case TYPE_GEOFENCE_CREATED: 
        	bindGeofenceCreated(notification, viewHolder);        		
        	break;
        	
        case TYPE_USER_LOCATED: 
        	bindUserLocated(notification, viewHolder);        		
        	break;
        	
		case TYPE_GEOFENCE_VIOLATION_IN: 
		case TYPE_GEOFENCE_VIOLATION_OUT: 
			bindGeofenceViolation(notification, viewHolder);
			break;
			
		case TYPE_LIST_UPDATED:
			bindListUpdated(notification, viewHolder);
			break;
		}
		
        viewHolder.card.invalidate();       	
	}
	
	/**
	 * Wires the check-in and message actions only while the card is live; the consumed text and
	 * check-in illustration are always set, so the consumed view is ready once the card is
	 * dismissed.
	 */
	private void bindWelcome(final Notification notification, NotificationViewHolder viewHolder)
	{
		if(!isDismissed(notification.id, notification.messageStatus))
		{
			viewHolder.content.setText(R.string.welcome_card_message);
			
			viewHolder.primaryAction.setText(activity.getString(R.string.check_in_all_caps));		
			viewHolder.primaryAction.setOnClickListener(new WelcomeCheckInClickListener(this, notification, viewHolder));
	        
			viewHolder.secondaryAction.setText(R.string.message_all_caps);		
			viewHolder.secondaryAction.setOnClickListener(new WelcomeMessageClickListener(this, notification));
		}
		
		viewHolder.consumedContent.setText(activity.getString(R.string.you_checked_in));
		viewHolder.consumedContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_illustration_check_in_complete, 0, 0, 0);
	}
	
	/**
	 * The details line lists the message participants, given the sender's id; Linkify turns
	 * addresses, phone numbers and URLs in the message into links.
	 */
	private void bindMessage(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.details.setParticipants(notification.extras.participants, notification.relevantUserId);
		viewHolder.content.setText(notification.extras.message);
		Linkify.addLinks(viewHolder.content, Linkify.ALL);
			
		viewHolder.primaryAction.setText(R.string.reply_all_caps);
		viewHolder.primaryAction.setOnClickListener(new ReplyClickListener(this, notification));
        
		// With groupUnreadCount 3 the label is the "x new" string formatted with 3; at 1 or less
		// the plain view-thread label is used.
		viewHolder.secondaryAction.setText(notification.groupUnreadCount > 1 ? String.format(activity.getString(R.string.view_thread_x_new_all_caps), notification.groupUnreadCount) : activity.getString(R.string.view_thread_all_caps));				
		viewHolder.secondaryAction.setOnClickListener(new ViewThreadClickListener(this, notification));				
	}
	
	/**
	 * Builds a MessageThread from the notification's thread id and circle id and a map of
	 * participant names keyed by user id.
	 */
	MessageThread buildThread(Notification notification)
	{
		TextUtils.isEmpty(notification.extras.threadId);
		
		String currentUserId = UserManager.getInstance(activity).getUserId();
		
		CloneableHashMap<String, MessageThread.Participant> participants = new CloneableHashMap<String, MessageThread.Participant>();
		
		// The current user is left out of the thread's participants.
		for(Notification.Participant participant : notification.extras.participants)			
			if(!participant.id.equals(currentUserId))
				participants.put(participant.id, new MessageThread.Participant(participant.name));
		
		return new MessageThread(notification.extras.threadId, notification.circleId, participants);
	}
	
	/**
	 * The text names the active circle, not the circle given by notification.circleId.
	 */
	private void bindNewCircleMember(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.graphic.setImageResource(R.drawable.card_illustration_new_circle_member);
		
		CirclesManager circleStore = CirclesManager.getInstance(activity);
		Circle circle = circleStore.getActiveCircle();
		
		String circleName = circle.getName();			        	
		viewHolder.content.setText(String.format(activity.getString(R.string.joined_the_x_circle), circleName));	
		
		viewHolder.primaryAction.setText(R.string.message_all_caps);
		viewHolder.primaryAction.setOnClickListener(new NewMemberMessageClickListener(this, notification));
        
		viewHolder.secondaryAction.setText(R.string.view_profile_all_caps);
        
		viewHolder.secondaryAction.setOnClickListener(new ViewProfileClickListener(this, notification));
	}
	
	/**
	 * The share action is wired only while the card is live, and the consumed text naming the
	 * active circle is always set.
	 */
	private void bindLocationRequest(final Notification notification, NotificationViewHolder viewHolder)
	{
		CirclesManager circleStore = CirclesManager.getInstance(activity);
		Circle circle = circleStore.getActiveCircle();
		
		if(!isDismissed(notification.id, notification.messageStatus))
		{				
			viewHolder.graphic.setImageResource(R.drawable.card_illustration_location_sharing_request);
			viewHolder.content.setText(String.format(activity.getString(R.string.id_like_you_to_share_your_location), circle.getName()));
			viewHolder.primaryAction.setText(R.string.share_location_all_caps);
			viewHolder.primaryAction.setOnClickListener(new ShareLocationClickListener(this, notification, viewHolder, circle));
		}
		
		viewHolder.consumedContent.setText(String.format(activity.getString(R.string.you_are_now_sharing_your_location_with_x_circle), circle.getName()));
		viewHolder.consumedContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_illustration_location_sharing_on, 0, 0, 0);
	}
	
	/**
	 * Names the active circle and offers a single message action.
	 */
	private void bindLocationSharingOn(final Notification notification, NotificationViewHolder viewHolder)
	{
		CirclesManager circleStore = CirclesManager.getInstance(activity);
		Circle circle = circleStore.getActiveCircle();
		
		viewHolder.content.setText(String.format(activity.getString(R.string.is_now_sharing_their_location_with), circle.getName()));
		viewHolder.primaryAction.setText(R.string.message_all_caps);
		
		viewHolder.primaryAction.setOnClickListener(new LocationSharingMessageClickListener(this, notification));		
	}
	
	/**
	 * Builds HTML with grey labels: a heading, two address lines, then the accuracy formatted by
	 * UnitConverter as a distance. Html.fromHtml turns the tags into styled text.
	 */
	private void bindCheckin(final Notification notification, NotificationViewHolder viewHolder)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<font color=\"#b1b2b2\">");
		sb.append(activity.getString(R.string.checked_in_at_colon));
		sb.append("</font>");
		sb.append("<br/>");
		sb.append(notification.extras.address1);
		sb.append("<br/>");
		sb.append(notification.extras.address2);
		sb.append("<br/>");
		sb.append("<font color=\"#b1b2b2\">");
		sb.append(activity.getString(R.string.accuracy_colon));
		sb.append(" ");
		sb.append(UnitConverter.formatDistance(activity, notification.extras.accuracy));
		sb.append("</font>");
		
		viewHolder.content.setText(Html.fromHtml(sb.toString()));
		
		viewHolder.primaryAction.setText(R.string.message_all_caps);
		
		viewHolder.primaryAction.setOnClickListener(new CheckinMessageClickListener(this, notification));		
	}
	
	/**
	 * Uses the same layout as the check-in card, headed by a needs-help line naming the sender and
	 * an empty line, and adds a call action.
	 */
	private void bindPanic(final Notification notification, NotificationViewHolder viewHolder)
	{
		StringBuilder sb = new StringBuilder();

		sb.append(String.format(activity.getString(R.string.x_needs_help_exclamation), notification.relevantUserName));
		sb.append("<br/>");
		sb.append("<br/>");
		sb.append("<font color=\"#b1b2b2\">");
		sb.append(activity.getString(R.string.panic_sent_from_colon));
		sb.append("</font>");
		sb.append("<br/>");
		sb.append(notification.extras.address1);
		sb.append("<br/>");
		sb.append(notification.extras.address2);
		sb.append("<br/>");
		sb.append("<font color=\"#b1b2b2\">");
		sb.append(activity.getString(R.string.accuracy_colon));
		sb.append(" ");
		sb.append(UnitConverter.formatDistance(activity, notification.extras.accuracy));
		sb.append("</font>");
		
		viewHolder.content.setText(Html.fromHtml(sb.toString()));
		
		viewHolder.primaryAction.setText(R.string.message_all_caps);
		
		viewHolder.primaryAction.setOnClickListener(new PanicMessageClickListener(this, notification));
		
		viewHolder.secondaryAction.setText(activity.getString(R.string.call_all_caps));
		
		viewHolder.secondaryAction.setOnClickListener(new PanicCallClickListener(this, notification));		
	}
	
	/**
	 * While the card is live it offers check-in and need-help actions; the consumed text is always
	 * set for after a dismissal.
	 */
	private void bindCheckinRequest(final Notification notification, NotificationViewHolder viewHolder)
	{
		if(!isDismissed(notification.id, notification.messageStatus))
		{
			viewHolder.content.setText(activity.getString(R.string.requesting_a_check_in));			
			viewHolder.primaryAction.setText(activity.getString(R.string.check_in_all_caps));
	        
			viewHolder.primaryAction.setOnClickListener(new CheckinRequestClickListener(this, notification, viewHolder));
	        
	        viewHolder.secondaryAction.setText(activity.getString(R.string.i_need_help_all_caps));
	        
	        viewHolder.secondaryAction.setOnClickListener(new NeedHelpClickListener(this, notification));
		}
		
		viewHolder.consumedContent.setText(activity.getString(R.string.you_checked_in));
		viewHolder.consumedContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_illustration_check_in_complete, 0, 0, 0);
	}
	
	/**
	 * The place name fills the first line and the two address lines follow in grey.
	 */
	private void bindGeofenceCreated(final Notification notification, NotificationViewHolder viewHolder)
	{
		StringBuilder sb = new StringBuilder();		
		sb.append(String.format(activity.getString(R.string.added_x), notification.extras.placeName));	        
		sb.append("<br/>");
		sb.append("<font color=\"#b1b2b2\">");
		sb.append(notification.extras.address1);
		sb.append("<br/>");
		sb.append(notification.extras.address2);
		sb.append("</font>");
		
		viewHolder.content.setText(Html.fromHtml(sb.toString()));
		
		viewHolder.primaryAction.setText(R.string.view_place_all_caps);
		viewHolder.primaryAction.setOnClickListener(new ViewPlaceClickListener(this, notification));
	}
	
	/**
	 * Rebuilds the one-row table on every bind; removeAllViews keeps rows from piling up when a
	 * holder is reused.
	 */
	private void bindGeofenceViolation(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.table.removeAllViews();
		View v = LayoutInflater.from(activity).inflate(R.layout.notification_center_table_row, viewHolder.table, false);
		
		TextView column1 = (TextView)v.findViewById(R.id.column1);
		TextView column2 = (TextView)v.findViewById(R.id.column2);
			
		String placeName = notification.extras.placeName;
		String content = null;
		
		// Only an exact IN type selects the arrived text; any other value, including OUT, selects
		// the left text.
		if(notification.extras.type == PushNotificationType.TYPE_GEOFENCE_VIOLATION_IN)	
			content = String.format(activity.getString(R.string.arrived_at_x), placeName); 
		else
			content = String.format(activity.getString(R.string.left_x), placeName); 
		
		column1.setText(content);
		
		// The timestamp is in seconds and is multiplied by 1000 into milliseconds, so 90 becomes
		// 90000. The 1000L factor makes the product a long, so large second counts do not overflow
		// int. The formatted time is upper-cased in the default locale.
		String timeString = TimeFormatter.formatTime(activity, notification.extras.timestamp * 1000L).toUpperCase(Locale.getDefault());        		
		column2.setText(timeString);
		
		viewHolder.table.addView(v);
		
		viewHolder.primaryAction.setText(R.string.view_history_all_caps);        		
		viewHolder.primaryAction.setOnClickListener(new ViewHistoryClickListener(this, notification));
        		        		
		viewHolder.secondaryAction.setText(R.string.edit_alerts_all_caps);
		viewHolder.secondaryAction.setOnClickListener(new EditAlertsClickListener(this, notification));
	}
	
	/**
	 * Shows the located address and accuracy in the same HTML form as a check-in.
	 */
	private void bindUserLocated(final Notification notification, NotificationViewHolder viewHolder)
	{
		StringBuilder sb = new StringBuilder();		       
		sb.append("<font color=\"#b1b2b2\">");
		sb.append(activity.getString(R.string.has_been_located_colon));
		sb.append("</font>");
		sb.append("<br/>");
		sb.append(notification.extras.address1);
		sb.append("<br/>");
		sb.append(notification.extras.address2);
		sb.append("<br/>");
		sb.append("<font color=\"#b1b2b2\">");
		sb.append(activity.getString(R.string.accuracy_colon));
		sb.append(" ");
		sb.append(UnitConverter.formatDistance(activity, notification.extras.accuracy));
		sb.append("</font>");
		
		viewHolder.content.setText(Html.fromHtml(sb.toString()));
		
		viewHolder.primaryAction.setText(R.string.message_all_caps);
		
		viewHolder.primaryAction.setOnClickListener(new UserLocatedMessageClickListener(this, notification));		
	}
	
	/**
	 * Shows a failure illustration and a troubleshooting action.
	 */
	private void bindLocateFailed(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.graphic.setImageResource(R.drawable.card_illustration_location_update_fail);
		
		viewHolder.content.setText(R.string.could_not_be_located);
		
		viewHolder.primaryAction.setText(R.string.go_to_troubleshooting_all_caps);
		
		viewHolder.primaryAction.setOnClickListener(new TroubleshootingClickListener(this, notification));		
	}
	
	/**
	 * Offers a single action opening the location settings.
	 */
	private void bindLocationServicesOff(Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.content.setText(R.string.looks_like_your_location_settings_are_off);
		
		viewHolder.primaryAction.setText(R.string.settings_all_caps);
		
		viewHolder.primaryAction.setOnClickListener(new LocationSettingsClickListener(this));		
	}
	
	/**
	 * Everything depends on finding the circle by notification.circleId and the invited member in
	 * it; if either lookup returns null, no text or listener is set here.
	 */
	private void bindPendingInvite(final Notification notification, NotificationViewHolder viewHolder)
	{
		CirclesManager circleStore = CirclesManager.getInstance(activity);
		Circle circle = circleStore.getCircle(notification.circleId);
		
		if(circle != null)
		{
			FamilyMember pendingMember = circle.getFamilyMember(notification.relevantUserId);

			if(pendingMember != null)
			{
				if(!isDismissed(notification.id, notification.messageStatus))
				{            
					viewHolder.content.setText(String.format(activity.getString(R.string.x_was_invited_to_join_x_circle_but), pendingMember.getFirstName(), circle.getName()));
					viewHolder.primaryAction.setText(R.string.send_reminder_all_caps);
	        		
					viewHolder.primaryAction.setOnClickListener(new SendReminderClickListener(this, notification, viewHolder, pendingMember));
	        		
					viewHolder.secondaryAction.setText(R.string.edit_invitation_all_caps);
	        		
					viewHolder.secondaryAction.setOnClickListener(new EditInvitationClickListener(this, notification));
				}
				
				viewHolder.consumedContent.setText(String.format(activity.getString(R.string.you_resent_an_invitation_to_x_to_join), pendingMember.getFirstName(), circle.getName()));
				viewHolder.consumedContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.card_illustration_invitation_sent, 0, 0, 0);
			}        	
		}
	}
	
	/**
	 * Shows the list name and a grey prompt to add items, with a view-list action.
	 */
	private void bindListCreated(final Notification notification, NotificationViewHolder viewHolder)
	{       	
		viewHolder.graphic.setImageResource(R.drawable.notification_new_list);
		
		StringBuilder sb = new StringBuilder();		        
		sb.append(String.format(activity.getString(R.string.created_the_new_list_x), notification.extras.listName));
		sb.append("<br/>");	        
		sb.append("<font color=\"#b1b2b2\">");	        
		sb.append(activity.getString(R.string.chip_in_by_adding_or_checking));
		sb.append("</font>");
		
		viewHolder.content.setText(Html.fromHtml(sb.toString()));
		
		viewHolder.primaryAction.setText(R.string.view_list_all_caps);
    		
		viewHolder.primaryAction.setOnClickListener(new ViewNewListClickListener(this, notification));		
	}
	
	/**
	 * Adds one row for each nonzero count, in the order added, edited, completed, deleted; counts
	 * of 1 added and 2 completed give two rows.
	 */
	private void bindListUpdated(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.todoList.removeAllViews();
		
		viewHolder.content.setText(String.format(activity.getString(R.string.updated_x), notification.extras.listName));
		
		if(notification.extras.added > 0)
		{
			// getQuantityString picks the plural form for the count, and format then inserts the
			// same count, so 1 gives the singular form reading 1.
			String text = String.format(activity.getResources().getQuantityString(R.plurals.added_x_items, notification.extras.added), notification.extras.added);
			viewHolder.todoList.addView(createTodoRow(viewHolder, text));
		}
		
    	if(notification.extras.modified > 0)
		{
			String text = String.format(activity.getResources().getQuantityString(R.plurals.edited_x_items, notification.extras.modified), notification.extras.modified);
			viewHolder.todoList.addView(createTodoRow(viewHolder, text));
		}
    	
    	if(notification.extras.completed > 0)
		{
			String text = String.format(activity.getResources().getQuantityString(R.plurals.completed_x_items, notification.extras.completed), notification.extras.completed);
			viewHolder.todoList.addView(createTodoRow(viewHolder, text));
		}

    	if(notification.extras.deleted > 0)
		{
			String text = String.format(activity.getResources().getQuantityString(R.plurals.deleted_x_items, notification.extras.deleted), notification.extras.deleted);
			viewHolder.todoList.addView(createTodoRow(viewHolder, text));
		}
    	
		viewHolder.primaryAction.setText(R.string.view_list_all_caps);
    		
		viewHolder.primaryAction.setOnClickListener(new ViewUpdatedListClickListener(this, notification));
		
        viewHolder.secondaryAction.setText(R.string.message_all_caps);
		
        viewHolder.secondaryAction.setOnClickListener(new ListUpdatedMessageClickListener(this, notification));
	}
	
	/**
	 * Inflated with the to-do list as parent only to get its layout params; the caller attaches
	 * the row.
	 */
	private View createTodoRow(NotificationViewHolder viewHolder, String text)
	{
		TextView row = (TextView)LayoutInflater.from(activity).inflate(R.layout.notification_center_todolist_row, viewHolder.todoList, false);
		row.setText(text);
		return row;	
	}
	
	/**
	 * Names the deleted list and offers a message action.
	 */
	private void bindListDeleted(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.content.setText(String.format(activity.getString(R.string.deleted_the_list_x), notification.extras.listName));
		viewHolder.primaryAction.setText(R.string.message_all_caps);
		viewHolder.primaryAction.setOnClickListener(new ListDeletedMessageClickListener(this, notification));
	}
	
	private void bindReminderRemind(final Notification notification, NotificationViewHolder viewHolder)
	{
		// getString with an argument formats the reminder name straight into the text.
		viewHolder.content.setText(activity.getString(R.string.reminder_notify_with_title, notification.extras.reminderName));
		
		viewHolder.primaryAction.setText(R.string.view_reminder_all_caps);        		
		viewHolder.primaryAction.setOnClickListener(new ViewReminderClickListener(this, notification));
        
		viewHolder.secondaryAction.setText(R.string.message_all_caps);
		viewHolder.secondaryAction.setOnClickListener(new ReminderMessageClickListener(this, notification));
	}
	
	/**
	 * Shows an illustration and the new reminder's name, with view and message actions.
	 */
	private void bindReminderCreated(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.graphic.setImageResource(R.drawable.nc_new_reminder);
		
		viewHolder.content.setText(activity.getString(R.string.reminder_notify_created_with_title, notification.extras.reminderName));
		
		viewHolder.primaryAction.setText(R.string.view_reminder_all_caps);        		
		viewHolder.primaryAction.setOnClickListener(new ViewCreatedReminderClickListener(this, notification));
        
		viewHolder.secondaryAction.setText(R.string.message_all_caps);
		viewHolder.secondaryAction.setOnClickListener(new ReminderCreatedMessageClickListener(this, notification));
	}
	
	private void bindReminderCompleted(final Notification notification, NotificationViewHolder viewHolder)
	{
		StringBuilder sb = new StringBuilder();				
		sb.append(activity.getString(R.string.reminder_notify_completed));
		// Offset where the reminder name starts; a 10-character prefix and a 4-character name give
		// a span from 10 to 14.
		int strikeStart = sb.length();
		sb.append(notification.extras.reminderName);
		StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
    		
		// The reminder's name is shown struck through.
		viewHolder.content.setText(sb.toString(), TextView.BufferType.SPANNABLE);
		((Spannable)viewHolder.content.getText()).setSpan(strikethroughSpan, strikeStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		viewHolder.primaryAction.setText(R.string.view_reminder_all_caps);
		viewHolder.primaryAction.setOnClickListener(new ViewCompletedReminderClickListener(this, notification));
        
		viewHolder.secondaryAction.setText(R.string.message_all_caps);
		viewHolder.secondaryAction.setOnClickListener(new ReminderCompletedMessageClickListener(this, notification));
	}
	
	/**
	 * Presents the card as coming from the app itself: the avatar uses the member found under a
	 * fixed id, the name comes from the app-name string, and links in the message are made
	 * clickable.
	 */
	private void bindMarketingMessage(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.avatar.setFamilyMember(CirclesManager.getInstance(activity).getActiveFamilyMember("Life360"));
    	viewHolder.name.setText(activity.getString(R.string.life360));
    	viewHolder.content.setText(notification.extras.message);
		Linkify.addLinks(viewHolder.content, Linkify.ALL);
	}
	
	/**
	 * The marketing variants reuse bindMarketingMessage for the header and text, then set their
	 * own primary action.
	 */
	private void bindMarketingAddPlace(final Notification notification, NotificationViewHolder viewHolder)
	{
		bindMarketingMessage(notification, viewHolder);		
		
		viewHolder.primaryAction.setText(R.string.add_place_all_caps);
		viewHolder.primaryAction.setOnClickListener(new AddPlaceClickListener(this));        		
	}
	
	private void bindMarketingCreateCircle(final Notification notification, NotificationViewHolder viewHolder)
	{
		bindMarketingMessage(notification, viewHolder);
		
		viewHolder.primaryAction.setText(R.string.create_circle_all_caps);
		viewHolder.primaryAction.setOnClickListener(new CreateCircleClickListener(this));        	
	}
	
	private void bindMarketingNewInvite(final Notification notification, NotificationViewHolder viewHolder)
	{
		bindMarketingMessage(notification, viewHolder);
		
		viewHolder.primaryAction.setText(R.string.invite_all_caps);
		viewHolder.primaryAction.setOnClickListener(new InviteClickListener(this, notification));
	}
	
	private void bindMarketingAddPicture(final Notification notification, NotificationViewHolder viewHolder)
	{
		bindMarketingMessage(notification, viewHolder);
		
		viewHolder.primaryAction.setText(R.string.add_picture_all_caps);
		viewHolder.primaryAction.setOnClickListener(new AddPictureClickListener(this, notification));
	}
	
	/**
	 * The button label comes from the notification's deepLinkActionCopy; unlike marketing
	 * messages, no links are added to the text.
	 */
	private void bindNudge(final Notification notification, NotificationViewHolder viewHolder)
	{
		viewHolder.avatar.setFamilyMember(CirclesManager.getInstance(activity).getActiveFamilyMember("Life360"));
    	viewHolder.name.setText(activity.getString(R.string.life360));
    	viewHolder.content.setText(notification.extras.message);
		
		viewHolder.primaryAction.setText(notification.extras.deepLinkActionCopy);
		viewHolder.primaryAction.setOnClickListener(new NudgeActionClickListener(this, notification));        		
	}
	
    /**
     * Returns whether the user is still in the circle, showing a long toast when not.
     */
    boolean isMemberOfCircle(String circleId, String userId)
    {
		if(CirclesManager.getInstance(activity).getFamilyMember(circleId, userId) == null)
		{
			Toast.makeText(activity.getApplicationContext(), R.string.this_user_isnt_part_of_this_circle_anymore, Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
    }
    
    /**
     * A missing circle counts as a missing place; either case shows a long toast and returns
     * false.
     */
    boolean doesPlaceExist(String placeId, String circleId)
    {
		Circle circle = CirclesManager.getInstance(activity).getCircle(circleId);
	        
		if(circle == null || circle.getPlace(placeId) == null)
		{
			Toast.makeText(activity.getApplicationContext(), R.string.this_place_doesnt_exist_anymore, Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
    }
    
	/**
	 * Receives the outcome of one card action for a given notification and the holder that started
	 * it.
	 */
	class CardActionResultReceiver extends ResultReceiver
	{
		private Notification notification;
		private NotificationViewHolder viewHolder;

		public CardActionResultReceiver(Notification notification, NotificationViewHolder viewHolder)
		{
			// Results arrive through a Handler bound to the constructing thread's looper, so
			// building the receiver on the UI thread keeps the calls below on the thread they
			// assert.
			super(new Handler());
			this.notification = notification;
			this.viewHolder = viewHolder;
		}
		
		@Override
		protected void onReceiveResult(final int resultCode, Bundle resultData)
		{	
			super.onReceiveResult(resultCode, resultData);

			// Result code 1 means success; any other code is handled as a failure.
			if(resultCode == 1)
			{
				// A card already dismissed or consumed is skipped, so a repeated success neither
				// animates nor notifies twice.
				if(!isDismissed(notification.id, notification.messageStatus))
				{
					animateDismiss(notification.id, viewHolder);
							
					if(listener != null)
						listener.onCardAction(notification.id, viewHolder.card);
				}
			}
			else
			{
				// A failure first restores the card's normal look, if the holder still shows it.
				clearPending(notification.id, viewHolder);
				
		        //Toast the error message, if any.
		        String msg = null;
				
		        if(resultData != null)
		        	msg = resultData.getString(".CustomIntent.EXTRA_MESSAGE");		        
		        
				// A missing bundle or an empty message falls back to the generic server-failure
				// string.
				if(TextUtils.isEmpty(msg))
					msg = activity.getString(R.string.server_fail);
				
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
