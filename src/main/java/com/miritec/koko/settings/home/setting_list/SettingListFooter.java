/*
 * The last row of a settings section, showing the app's version name and version code. The
 * constructor builds a key from a constant plus the header's identifier. The adapter creates a
 * SettingFooterHolder for the setting_list_footer layout. On each bind, that holder reads the
 * package info and writes the formatted text. Equality and hashing use only the key, so all
 * footers built for one header compare equal.
 */
package com.miritec.koko.settings.home.setting_list;

import com.miritec.koko.R;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miritec.koko.R2;
import com.miritec.koko.base_list.model.AbstractListItemWithModel;
import com.miritec.koko.base_list.model.ListItem;
import com.miritec.koko.base_list.model.ListItemWrapper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import lombok.NonNull;

public class SettingListFooter extends AbstractListItemWithModel {

    protected final ListItem.ItemKey model;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        SettingFooterHolder holder = (SettingFooterHolder) viewHolder;
        bindHolder(adapter, holder, position, payloads);
    }

    public RecyclerView.ViewHolder b(View view, FlexibleAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public ListItem.ItemKey getKey() {
        return model;
    }

    public SettingListFooter(@NonNull ListItemWrapper<SettingListHeader> header) {
        super(header.getItem());
        this.setSelectable(true);
        // The first part of the key is constant, so the header identifier is the only thing that
        // tells footers apart.
        this.model = new ListItem.ItemKey("SettingListFooter", header.getItem().getKey().getIdentifier());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SettingListFooter) {
            SettingListFooter inst = (SettingListFooter) o;
            // getKey returns model, the same field that hashCode uses, so the two stay consistent.
            return getKey().equals(inst.getKey());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return model != null ? model.hashCode() : 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.setting_list_footer;
    }

    public SettingFooterHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SettingFooterHolder(view, adapter);
    }

    public void bindHolder(FlexibleAdapter adapter, SettingFooterHolder holder, int position, List payloads) {
        holder.showBuildInfo();
    }

    public class SettingFooterHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        @BindView(R.id.settings_footer)
        TextView textView;

        Context context;

        SettingFooterHolder(final View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ButterKnife.bind(this, view);
            // Kept so showBuildInfo can reach the package manager and string resources.
            context = view.getContext();
        }

        /**
         * Reads the package info again on every bind, formats version name and code into
         * build_info, then nests that result inside app_build_info.
         */
        public void showBuildInfo() {

            String buildInfo;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                int buildNum = pInfo.versionCode;
                buildInfo = context.getString(R.string.build_info, version, buildNum);
            } catch (PackageManager.NameNotFoundException e) {
                buildInfo = context.getString(R.string.invalid_build);
            }

            textView.setText(context.getString(R.string.app_build_info, buildInfo));
        }
    }
    }
