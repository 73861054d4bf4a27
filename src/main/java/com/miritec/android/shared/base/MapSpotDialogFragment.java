/*
 * Dialog fragment whose content view the base class inflates from dialog_map_spot. setup and the
 * three setters fill the icon, title and HTML body by looking up android.R ids in that view. Each
 * setter acts only while the dialog exists and is showing, so calls made before show() are dropped
 * without error; show the dialog first, then call setup.
 */
package com.miritec.android.shared.base;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.DialogPriorityManager;

public class MapSpotDialogFragment extends BaseDialogFragment
{

	private Context mContext;

	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Kept so that setup can resolve a title resource id; that overload therefore needs
		// onCreate to have run.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept because the setters look up their child views in it.
		mView = super.onCreateView(inflater, container, savedInstanceState);

		return mView;
	}

	public void setup(int iconResourceId, int titleResourceId, String htmlContent)
	{
		// Converts the resource id to text and delegates, so both overloads apply the same showing
		// check.
		setup(iconResourceId, mContext.getString(titleResourceId), htmlContent);
	}

	public void setup(int iconResourceId, String title, String htmlContent)
	{
		if(getDialog() != null && getDialog().isShowing())
		{
			setIcon(iconResourceId);

			setTitle(title);

			setHtmlContent(htmlContent);
		}
	}

	public void setIcon(int iconResourceId)
	{
		if(getDialog() != null && getDialog().isShowing())
		{
			((ImageView) mView.findViewById(android.R.id.icon)).setImageDrawable(getActivity().getResources().getDrawable(iconResourceId));
		}
	}

	public void setTitle(String title)
	{
		if(getDialog() != null && getDialog().isShowing())
		{
			((TextView) mView.findViewById(android.R.id.title)).setText(title);
		}
	}

	public void setHtmlContent(String htmlContent)
	{
		if(getDialog() != null && getDialog().isShowing())
		{
			((TextView) mView.findViewById(android.R.id.content)).setText(Html.fromHtml(htmlContent));
		}
	}

	@Override
	public DialogPriorityManager.Category getCategory()
	{
		return null;
	}

	@Override
	protected int getContentViewResourceId()
	{
		return R.layout.dialog_map_spot;
	}

	@Override
	public String getDialogId()
	{
		return null;
	}

}
