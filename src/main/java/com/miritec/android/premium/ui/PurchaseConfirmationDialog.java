package com.miritec.android.premium.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.base.BasePromoDialogFragment;

/**
 * Purchase confirmation dialog that fills in the image, title, body and button text of the base
 * promo dialog. A boolean argument chooses between the item-tracker message and the general
 * message. The button only dismisses the dialog, and every dismissal calls an optional finish
 * listener.
 */
public class PurchaseConfirmationDialog extends BasePromoDialogFragment
{
	public static final String TAG = "PurchaseConfirmationDialogTag";
	public static final String BUNDLE_ARG_SHOW_ITEM_TRACKER_MESSAGE = "BUNDLE_ARG_SHOW_ITEM_TRACKER_MESSAGE";
	private static final String ID = "PurchaseConfirmationDialogId";

	private View.OnClickListener mFinishOnClickListener;
	/**
	 * False when there are no arguments or the key is absent.
	 */
	private boolean mShowItemTrackerMessage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			mShowItemTrackerMessage = getArguments().getBoolean(BUNDLE_ARG_SHOW_ITEM_TRACKER_MESSAGE, false);
		}
	}

	public void setFinishOnClickListener(View.OnClickListener clickListener)
	{
		this.mFinishOnClickListener = clickListener;
	}

	@Override
	protected int getIllustrationImageResource()
	{
		return R.drawable.premium_icon_dark;
	}

	@Override
	protected String getTitleText()
	{
		// These getters use getActivity(), so they need the fragment to be attached.
		return getActivity().getResources().getString(R.string.purchase_confirm_title);
	}

	@Override
	protected String getBodyText()
	{
		return mShowItemTrackerMessage ?
			   getActivity().getResources().getString(R.string.purchase_confirm_message_item_tracker) :
			   getActivity().getResources().getString(R.string.purchase_confirm_message);
	}

	@Override
	protected String getButtonText()
	{
		return getActivity().getResources().getString(R.string.close);
	}

	@Override
	public String getDialogId()
	{
		return ID;
	}

	@Override
	public void onActionButtonClick()
	{
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// onDismiss runs for every dismissal, not only for the button. The listener gets a null
		// view, so it must not use its argument.
		if (mFinishOnClickListener != null)
		{
			mFinishOnClickListener.onClick(null);
		}
	}
}
