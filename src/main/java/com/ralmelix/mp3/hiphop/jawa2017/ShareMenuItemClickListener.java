/*
 * Launches a share target from the provider's submenu: the clicked item's id serves as the
 * target's index in the chooser model, chooseActivity turns that index into a launch intent, and
 * the provider's context starts it.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/** Starts the share target whose model index is the clicked submenu item's id. */
final class ShareMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The model is looked up on each click from the provider's current context and history
        // file name.
        ActivityChooserModel dataModel =
                ActivityChooserModel.get(provider.context, provider.shareHistoryFileName);
        Intent launchIntent = dataModel.chooseActivity(item.getItemId());
        // A null intent starts nothing; the click is reported as handled either way.
        if (launchIntent != null) {
            provider.context.startActivity(launchIntent);
        }
        return true;
    }

    ShareMenuItemClickListener(ShareActionProvider provider) {
        this.provider = provider;
    }

    final ShareActionProvider provider;
}
