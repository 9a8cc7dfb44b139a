// Stand-in for the Ali feedback SDK's FeedbackAPI: no Maven registry serves it. It keeps the
// settings the app passes (keys, user nick, extra info, back icon, host activity) and hands out
// one androidx Fragment as the feedback page: the SDK page's title bar (a back icon with the id
// title_back and a title with the id title, both from the app's merged resources) over an empty
// body; there is no feedback service or web page behind it. setFeedbackFragment answers at once, on the calling thread: the success
// callable when init has been given a non-empty app key, the failure callable otherwise.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.concurrent.Callable;

public final class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";

    /** The activity hosting the feedback page; cleared by cleanActivity. */
    public static Activity activity;

    private static Application application;
    private static String appKey;
    private static String appSecret;
    private static String userNick;
    private static JSONObject appExtInfo;
    private static int backIcon;
    private static Fragment feedbackFragment;

    private FeedbackAPI() {
    }

    public static void init(Application app, String key, String secret) {
        application = app;
        appKey = key;
        appSecret = secret;
    }

    public static String getUserNick() {
        return userNick;
    }

    public static JSONObject getAppExtInfo() {
        return appExtInfo;
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    /** The same fragment until cleanFeedbackFragment. */
    public static synchronized Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new FeedbackFragment();
        }
        return feedbackFragment;
    }

    public static void setFeedbackFragment(Callable<Object> onSuccess, Callable<Object> onFailure) {
        boolean ready = appKey != null && !appKey.isEmpty();
        Callable<Object> answer = ready ? onSuccess : onFailure;
        if (answer == null) {
            return;
        }
        try {
            answer.call();
        } catch (Exception e) {
            Log.w(TAG, "feedback fragment callback failed", e);
        }
    }

    public static synchronized void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }

    /** The feedback page: its title bar over an empty body. */
    public static final class FeedbackFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            android.content.Context context = inflater.getContext();
            String pkg = context.getPackageName();
            LinearLayout bar = new LinearLayout(context);
            ImageView back = new ImageView(context);
            back.setId(context.getResources().getIdentifier("title_back", "id", pkg));
            if (backIcon != 0) back.setImageResource(backIcon);
            TextView title = new TextView(context);
            title.setId(context.getResources().getIdentifier("title", "id", pkg));
            title.setText("意见反馈");
            bar.addView(back);
            bar.addView(title);
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(bar);
            return page;
        }
    }
}
