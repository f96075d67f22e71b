/*
 * Provides a share action for an ActionBarSherlock menu, backed by the ActivityChooserModel that
 * ActivityChooserModel.get returns for the current history file name. Every method that needs the
 * model looks it up again by shareHistoryFileName, so renaming the file sends later calls to
 * another model. onCreateActionView builds an ActivityChooserView with the theme's share icon.
 * onPrepareSubMenu rebuilds a submenu of share targets, capped at maxVisibleActivities, with a
 * see-all submenu for the rest. All menu items share one click listener.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

public class ShareActionProvider extends ActionProvider {

    private final ShareMenuItemClickListener menuItemClickListener =
            new ShareMenuItemClickListener(this);
    /**
     * Cap on targets listed directly in the submenu; with 6 targets, 4 are listed and a see-all
     * submenu holds all 6.
     */
    private int maxVisibleActivities = 4;
    private ChooseActivityListener chooseListener;
    ShareVisibilityListener visibilityListener;
    final Context context;
    String shareHistoryFileName = "share_history.xml";


    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public final void setShareIntent(Intent shareIntent) {
        ActivityChooserModel dataModel = ActivityChooserModel.get(context, shareHistoryFileName);
        dataModel.setIntent(shareIntent);
    }

    /**
     * Stores the name for later lookups. Only when visibilityListener is set does it also create
     * the choose listener (once) and attach it to the model for the new name.
     */
    public final void setShareHistoryFileName(String shareHistoryFile) {
        shareHistoryFileName = shareHistoryFile;

        if (visibilityListener == null) {
            return;
        }

        if (chooseListener == null) {
            chooseListener = new ShareChooseActivityListener(this);
        }

        ActivityChooserModel dataModel = ActivityChooserModel.get(context, shareHistoryFileName);
        dataModel.setOnChooseActivityListener(chooseListener);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserModel dataModel = ActivityChooserModel.get(context, shareHistoryFileName);
        ActivityChooserView activityChooserView = new ActivityChooserView(context);
        activityChooserView.setActivityChooserModel(dataModel);
        TypedValue outTypedValue = new TypedValue();

        // Passing true resolves attribute references, so resourceId names the drawable itself
        // rather than another attribute.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true
        );

        Drawable drawable = context.getResources().getDrawable(outTypedValue.resourceId);
        activityChooserView.setExpandActivityOverflowButtonDrawable(drawable);
        activityChooserView.setProvider(this);
        activityChooserView.initDefaultActionButton();
        activityChooserView.initExpandActivityButton();
        return activityChooserView;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Runs each time the submenu is shown, so it is emptied first to avoid duplicated items.
        subMenu.clear();

        ActivityChooserModel dataModel = ActivityChooserModel.get(context, shareHistoryFileName);
        PackageManager packageManager = context.getPackageManager();
        final int activityCount = dataModel.getActivityCount();
        // With 3 targets, collapseCount is 3 and no see-all entry is added; with 10 targets it is
        // 4.
        final int collapseCount = Math.min(activityCount, maxVisibleActivities);

        for (int i = 0; i < collapseCount; i++) {
            ResolveInfo activity = dataModel.getActivity(i);

            subMenu.add(0, i, i, activity.loadLabel(packageManager)).setIcon(
                    activity.loadIcon(packageManager)).setOnMenuItemClickListener(
                    menuItemClickListener);
        }

        if (collapseCount < activityCount) {
            // Its id collapseCount follows the ids 0 to collapseCount-1 used above, so it does not
            // clash with them.
            SubMenu expandedSubMenu = subMenu.addSubMenu(0, collapseCount, collapseCount,
                    context.getString(R.string.activity_chooser_view_see_all)
            );

            // The see-all list repeats every target, including the ones already shown directly.
            for (int i = 0; i < activityCount; i++) {
                ResolveInfo activity = dataModel.getActivity(i);

                expandedSubMenu.add(0, i, i, activity.loadLabel(packageManager)).setIcon(
                        activity.loadIcon(packageManager)).setOnMenuItemClickListener(
                        menuItemClickListener);
            }
        }
    }
}
