/*
 * Builds the share view from two image buttons and an ActivityChooserModel. The owner sets the
 * model and provider, then calls initDefaultActionButton and initExpandActivityButton. Clicks go
 * through onClick: the default button launches row 0, and the other button lists rows 1 onward in
 * a popup. Either path ends in start, which asks the model for the launch intent.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

/**
 * The share action view: a button for the model's first activity and a button that opens a list
 * of the others. A chosen activity is started from the provider's context.
 */
class ActivityChooserView extends LinearLayout
        implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private final ImageButton defaultActivityButton;
    private final ImageButton expandActivityButton;
    private ActivityChooserModel dataModel;
    private ShareActionProvider provider;

    ActivityChooserView(Context context) {
        super(context);
        defaultActivityButton = new ImageButton(context);
        expandActivityButton = new ImageButton(context);
        addView(defaultActivityButton);
        addView(expandActivityButton);
    }

    void setActivityChooserModel(ActivityChooserModel dataModel) {
        this.dataModel = dataModel;
    }

    void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandActivityButton.setImageDrawable(drawable);
    }

    void setProvider(ShareActionProvider provider) {
        this.provider = provider;
    }

    /** Shows the first activity's icon, or hides the button when no activity takes the intent. */
    void initDefaultActionButton() {
        // Reads the model, so setActivityChooserModel must come first; with no activity the button
        // is removed and never gets a listener.
        if (dataModel.getActivityCount() > 0) {
            defaultActivityButton.setImageDrawable(
                    dataModel.getActivity(0).loadIcon(getContext().getPackageManager()));
            defaultActivityButton.setOnClickListener(this);
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
    }

    void initExpandActivityButton() {
        expandActivityButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == defaultActivityButton) {
            start(0);
            return;
        }
        // Any view other than the default button is taken as the expand button.
        PopupMenu popup = new PopupMenu(getContext(), view);
        PackageManager packageManager = getContext().getPackageManager();
        for (int i = 1; i < dataModel.getActivityCount(); i++) {
            // The item id and order are the model index, so onMenuItemClick can pass the id
            // straight on; for example, with three activities the popup holds ids 1 and 2.
            popup.getMenu().add(0, i, i, dataModel.getActivity(i).loadLabel(packageManager));
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        start(item.getItemId());
        return true;
    }

    private void start(int index) {
        Intent launchIntent = dataModel.chooseActivity(index);
        // A null intent means the model's listener handled the choice, so nothing is started here.
        if (launchIntent != null) {
            provider.context.startActivity(launchIntent);
        }
    }
}
