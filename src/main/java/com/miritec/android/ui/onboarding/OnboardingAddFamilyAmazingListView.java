package com.miritec.android.ui.onboarding;

import android.content.Context;
import android.util.AttributeSet;

import com.foound.widget.AmazingListView;

public class OnboardingAddFamilyAmazingListView extends AmazingListView {

	public OnboardingAddFamilyAmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes the value on with the header views subtracted.
	 */
	@Override
	public void a(int dY) {
		// With two header views, a value of 10 is passed on as 8.
		super.a(dY - this.getHeaderViewsCount());
	}
}
