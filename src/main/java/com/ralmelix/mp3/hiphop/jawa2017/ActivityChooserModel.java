/*
 * Keeps one shared list of the activities that resolve an intent for each history file name. get
 * returns the shared model and rebinds it to the application context. setIntent fills the list, so
 * it must come before the count and index methods. chooseActivity builds the launch intent for one
 * row and lets an optional listener take it over.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that take an intent, for ShareActionProvider and its ActivityChooserView. There is
 * one model per history file name, so every part that looks the model up by that name shares it.
 */
class ActivityChooserModel {

    /**
     * Guarded by its own monitor in get; entries are never removed, so a model lives as long as
     * the process.
     */
    private static final Map<String, ActivityChooserModel> models = new HashMap<>();

    private Context context;
    private Intent intent;
    private final List<ResolveInfo> activities = new ArrayList<>();
    private ChooseActivityListener chooseListener;

    static ActivityChooserModel get(Context context, String historyFileName) {
        synchronized (models) {
            ActivityChooserModel model = models.get(historyFileName);
            if (model == null) {
                model = new ActivityChooserModel();
                models.put(historyFileName, model);
            }
            // Rebound on every get, and to the application context, so the static map holds no
            // activity.
            model.context = context.getApplicationContext();
            return model;
        }
    }

    /** Lists the activities that take the intent. */
    void setIntent(Intent intent) {
        this.intent = intent;
        // Cleared first, so a null intent leaves an empty list rather than the old one.
        activities.clear();
        if (intent != null) {
            activities.addAll(context.getPackageManager().queryIntentActivities(intent, 0));
        }
    }

    void setOnChooseActivityListener(ChooseActivityListener listener) {
        chooseListener = listener;
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index);
    }

    /**
     * The intent aimed at the activity at index, or null when the choose listener takes the
     * choice over.
     */
    Intent chooseActivity(int index) {
        ActivityInfo info = activities.get(index).activityInfo;
        Intent choice = new Intent(intent).setComponent(new ComponentName(info.packageName, info.name));
        // The listener gets a copy, so whatever it changes does not reach the intent returned
        // here.
        if (chooseListener != null && chooseListener.onChooseActivity(this, new Intent(choice))) {
            return null;
        }
        return choice;
    }
}
