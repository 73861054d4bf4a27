/*
 * Shows a sequence of CoachMarkView pages as a full overlay that starts hidden and fades in once
 * it holds at least requiredCount pages and, if requiresActivity is set, after onActivityAttached.
 * Each call to addCoachMark, setRequiredCount or onActivityAttached re-checks those conditions
 * through showIfReady, which runs fadeIn every time they hold. fadeIn also records a display with
 * UsageTracker under dialogId, which isDialogInstalled later reads. Each touch-down advances one
 * page and tells the new page it is shown. A touch on the last page fades the overlay out and
 * notifies the dismiss listener.
 */
package com.miritec.android.coachmarks;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.belroria.android.friendlocator.R;

import com.miritec.utils360.UsageTracker;
import com.miritec.utils360.UsageTracker.Scope;
import com.miritec.utils360.DialogPriorityManager.Category;
import com.miritec.utils360.CoachMarks.CoachMarkHost;
import com.miritec.utils360.CoachMarks.DismissListener;

public class CoachMarkOverlayFlipper
extends ViewFlipper
implements CoachMarkHost
{
	/**
	 * Read from the dialogId xml attribute; when it is null or empty, UsageTracker is neither
	 * written nor read.
	 */
	private String dialogId;
	
	private String continueText;
	
	private boolean activityAttached;
	
	/**
	 * When true, showIfReady also waits for activityAttached; readAttributes starts it false.
	 */
	private boolean requiresActivity;
	
	/**
	 * Minimum number of child pages before fade-in; starting at 0 means the first addCoachMark
	 * already passes the count check unless setRequiredCount was called earlier.
	 */
	private int requiredCount;
	
	private DismissListener dismissListener;
	
	public CoachMarkOverlayFlipper(Context context)
	{
		super(context);
		readAttributes(context, null);
	}
	
	public CoachMarkOverlayFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	//------------------------------------------------------------------------
	// Initialization
	//------------------------------------------------------------------------
	
	/**
	 * Reads any attributes that have been set on the flipper via the
	 * xml layout.
	 * @param context The context to work in.
	 * @param attrs The attributes to get information from.
	 */
	private void readAttributes(Context context, AttributeSet attrs)
	{
		// The TypedArray is recycled in finally so it goes back to the pool even if reading the
		// string throws.
		TypedArray values = context.getTheme().obtainStyledAttributes(attrs,
			R.styleable.CoachMarkOverlayFlipper, 0, 0);
		try {
			dialogId = values.getString(R.styleable.CoachMarkOverlayFlipper_dialogId);
		}
		finally {
			values.recycle();
		}
		
		activityAttached = false;
		requiresActivity = false;
		requiredCount = 0;
		
		// By default the flipper is hidden.
		setVisibility(View.GONE);
	}
	
	//------------------------------------------------------------------------
	// Implement CoachmarkHost Methods
	//------------------------------------------------------------------------
	
	@Override
	public Category getCategory()
	{
		return Category.COACHING;
	}
	
	@Override
	public void setOnDismissListener(DismissListener listener)
	{
		dismissListener = listener;
	}
	
	@Override
	public void onActivityAttached(FragmentActivity activity)
	{
		activityAttached = true;
		showIfReady();
	}
	
	public boolean isDialogInstalled()
	{
		// Without a dialogId this reports false and never queries UsageTracker.
		boolean installed = (!TextUtils.isEmpty(dialogId)) ?
			UsageTracker.getInstance(getContext()).wasDisplayed(dialogId, Scope.INSTALL) : false;
		return installed;
	}
	
	//------------------------------------------------------------------------
	// Public Methods
	//------------------------------------------------------------------------
	
	public void setContinueText(String text)
	{
		continueText = text;
	}
	
	/**
	 * Continue text is copied when the page is added, so setContinueText must be called first;
	 * later calls do not reach existing pages.
	 */
	public void addCoachMark(CoachMarkView coach, int pageNum)
	{
		coach.setVisibility(View.GONE);
		coach.setContinueText(continueText);
		if(pageNum == -1) {
			addView(coach);
		}
		else {
			int count = getChildCount();
			// An index past the end is clamped to append: with 2 children, pageNum 5 becomes 2.
			pageNum = (pageNum > count) ? count : pageNum;
			addView(coach, pageNum);
		}
		showIfReady();
	}
	
	public void setRequiredCount(int count)
	{
		// Set the required count so that we don't show the dialog till it has
		// that many coach marks.
		requiredCount = count;
		
		// Show right away in case there are already enough coach marks.
		showIfReady();
	}
	
	//------------------------------------------------------------------------
	// Helper Methods
	//------------------------------------------------------------------------
	
	private void showIfReady()
	{
		// Example: with requiredCount 3, the first two adds do nothing and the third starts the
		// fade-in.
		if((getChildCount() >= requiredCount) &&
			(!requiresActivity || activityAttached)) {
			fadeIn();
		}
	}
	
	public void fadeIn()
	{
		if(!TextUtils.isEmpty(dialogId)) {
			UsageTracker usageTracker = UsageTracker.getInstance(getContext());
			usageTracker.recordDisplay(dialogId);
		}
		// The alpha goes from 0 to 1 on this view itself; the listener makes it visible only when
		// the animation starts.
		ObjectAnimator dialogFadeIn = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
		dialogFadeIn.addListener(fadeInListener);
		dialogFadeIn.start();
	}
	
	private final Animator.AnimatorListener fadeInListener = new Animator.AnimatorListener()
	{
		
		@Override
		public void onAnimationStart(Animator animation)
		{
			// The view starts as GONE, so it must be made visible or the alpha animation would not
			// be seen.
			setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onAnimationRepeat(Animator animation)
		{
			// do nothing
		}
		
		@Override
		public void onAnimationEnd(Animator animation)
		{
			// do nothing
		}
		
		@Override
		public void onAnimationCancel(Animator animation)
		{
			setVisibility(View.GONE);
		}
	};
	
	private final Animator.AnimatorListener fadeOutListener = new Animator.AnimatorListener()
	{
		
		@Override
		public void onAnimationStart(Animator animation)
		{
			// do nothing
		}
		
		@Override
		public void onAnimationRepeat(Animator animation)
		{
			// do nothing
		}
		
		@Override
		public void onAnimationEnd(Animator animation)
		{
			// Going GONE at the end also stops the overlay from catching touches, since a GONE
			// view receives none.
			setVisibility(View.GONE);
		}
		
		@Override
		public void onAnimationCancel(Animator animation)
		{
			setVisibility(View.GONE);
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Do the default behavior.
		super.onTouchEvent(event);
		
		// When the coachmark is touched, advance to the next panel.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// With 3 pages, touches on pages 0 and 1 advance, and a touch on page 2 (count minus
			// 1) dismisses; with no pages, the first touch dismisses.
			if(getDisplayedChild() < getChildCount() - 1) {
				showNext();
				notifyCurrentPage();
			}
			else {
				animate().alpha(0).setListener(fadeOutListener);
				if(dismissListener != null) {
					dismissListener.onDismiss(this);
				}
			}
		}
		
		// Always consume all touch events.
		return true;
	}
	
	/**
	 * Only pages that are CoachMarkView are told they are shown; other child views are skipped.
	 */
	final void notifyCurrentPage()
	{
		View currentPage = getCurrentView();
		if((currentPage != null) && (currentPage instanceof CoachMarkView)) {
			((CoachMarkView) currentPage).onShown();
		}
	}
}
