/*
 * Passes a share target chosen in the chooser model on to the provider's ShareVisibilityListener,
 * which decides whether it takes over the choice; with no listener set, the method returns false.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Intent;

/** Hands the provider's chosen share target to its ShareVisibilityListener. */
final class ShareChooseActivityListener implements ChooseActivityListener {
    @Override
    public boolean onChooseActivity(ActivityChooserModel host, Intent intent) {
        // The listener field is read on every choice, so one set or cleared on the provider later
        // takes effect at the next choice.
        if (provider.visibilityListener != null) {
            return provider.visibilityListener.onShareTargetSelected(provider, intent);
        }
        return false;
    }

    ShareChooseActivityListener(ShareActionProvider provider) {
        this.provider = provider;
    }

    final ShareActionProvider provider;
}
