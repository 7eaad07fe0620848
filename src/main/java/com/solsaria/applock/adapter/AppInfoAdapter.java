/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per entry inflated from item_app,
 * with the app name, icon, a lock button and a settings button whose images reflect the entry's
 * lock and custom-settings state. The adapter keeps its own list, filled by the constructor and
 * replaced by updateContents, which redraws every row. Each bind attaches new click listeners that
 * carry the row's AppInfo and a TYPE_CLICK_ code. When clicked, they forward both to the
 * OnItemListener set through setListener; with no listener set, clicks are dropped.
 */
package com.solsaria.applock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsaria.applock.AppLog;
import com.solsaria.applock.R;
import com.solsaria.applock.common.Utility;
import com.solsaria.applock.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_CLICK_START_BUTTON = 1;
    public static final int TYPE_CLICK_ITEM_VIEW = 2;
    public static final int TYPE_CHECK_BOX_ITEM = 3;
    public static final int TYPE_CLICK_SETTINGS = 4;
    public static final int TYPE_CLICK_LOCK = 5;
    /**
     * Owned by the adapter: callers' lists are copied in with addAll, so later changes to a
     * caller's list only show after updateContents.
     */
    private ArrayList<AppInfo> mApps = new ArrayList<>();
    private OnItemListener mListener;
    private boolean isCheck;
    private Context mContext;

    /**
     * A null list gives an empty adapter instead of failing.
     */
    public AppInfoAdapter(Context context, List<AppInfo> apps) {
        if (apps != null) {
            mApps.addAll(apps);
        }
        this.mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null entry skips all binding, so the row's views stay as they were last bound.
        AppInfo app = mApps.get(position);
        if (app != null) {
            viewHolder.name.setText(app.getName());
            // Both branches set both buttons, because recycled rows keep the enabled state and
            // image from the entry they showed before.
            if (app.getIsLocked()) {
                viewHolder.settingsBtn.setEnabled(true);
                if (app.getIsCustomSettings())
                    viewHolder.settingsBtn.setImageResource(R.drawable.custom_enabled);
                else
                    viewHolder.settingsBtn.setImageResource(R.drawable.custom);

                viewHolder.lockBtn.setImageResource(R.drawable.icon_lock_rounded);
            } else {
                viewHolder.settingsBtn.setImageResource(R.drawable.custom_disabled);
                viewHolder.settingsBtn.setEnabled(false);

                viewHolder.lockBtn.setImageResource(R.drawable.icon_lock_rounded_open);
            }
            // Setting null explicitly clears the icon a recycled row may still hold.
            if (app.getIcon() != null) {
                viewHolder.img_icon.setImageDrawable(app.getIcon());
            } else {
                viewHolder.img_icon.setImageDrawable(null);
            }

            // New listeners are made on each bind so a recycled row reports its current entry, not
            // the one it showed earlier.
            viewHolder.lockBtn.setOnClickListener(new OnItemChangeListener(app, TYPE_CLICK_LOCK));
            viewHolder.settingsBtn.setOnClickListener(new OnItemChangeListener(app, TYPE_CLICK_SETTINGS));
            viewHolder.itemView.setOnClickListener(new OnItemChangeListener(app, TYPE_CLICK_ITEM_VIEW));
        }

    }

    @Override
    public int getItemCount() {
        return mApps != null ? mApps.size() : 0;
    }

    /**
     * Stores the flag and rebinds every row.
     */
    public void updateCheckBox(boolean isCheck) {
        this.isCheck = isCheck;
        notifyDataSetChanged();
    }

    /**
     * Clears before copying, so the new list fully replaces the old one; null leaves the adapter
     * empty.
     */
    public void updateContents(List<AppInfo> apps) {
        mApps.clear();
        if (apps != null) {
            mApps.addAll(apps);
        }
        AppLog.d("size:" + mApps.size());
        AppLog.d("update Contents ");
        notifyDataSetChanged();
    }

    /**
     * The listener is read when a click happens, so it may be set or replaced after rows are
     * bound.
     */
    public void setListener(OnItemListener listener) {
        mListener = listener;
    }

    /**
     * Reads a stored boolean keyed by the package name through Utility.getSharePref.
     */
    private boolean isLocked(String packageName) {
        return Utility.getSharePref(mContext, packageName);
    }

    /**
     * From this adapter's bindings, onClick receives TYPE_CLICK_LOCK, TYPE_CLICK_SETTINGS or
     * TYPE_CLICK_ITEM_VIEW.
     */
    public interface OnItemListener {
        void onClick(AppInfo appInfo, int type);

        void onCheckBoxChecked(AppInfo appInfo, boolean isChecked);
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does not search the
     * view tree again.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView name;
        ImageView img_icon, lockBtn, settingsBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            img_icon = itemView.findViewById(R.id.icon_app);
            lockBtn = itemView.findViewById(R.id.btn_lock);
            name = itemView.findViewById(R.id.name_app);
            settingsBtn = itemView.findViewById(R.id.btn_item_settings);
        }
    }

    /**
     * Bound to one entry and one type code; forwards clicks or check changes to mListener only
     * when it is non-null.
     */
    private class OnItemChangeListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        int mType;
        AppInfo mApp;

        public OnItemChangeListener(AppInfo app, int type) {
            this.mType = type;
            this.mApp = app;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(mApp, mType);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mListener != null) {
                mListener.onCheckBoxChecked(mApp, isChecked);
            }
        }
    }
}
