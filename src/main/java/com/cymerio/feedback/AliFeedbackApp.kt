/*
 * A component startup hook that initializes the feedback SDK when the application is created; the
 * delayed-create and terminate hooks do nothing.
 */
package com.cymerio.feedback

import android.app.Application
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.cymerio.component.IComponentApp
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData

class AliFeedbackApp : IComponentApp {
    override fun onCreate(context: Application) {
        KLog.info(TAG, "onCreate AliFeedbackApp")
        // The app key and secret are read through getMetaData under these two keys.
        FeedbackAPI.init(context, getMetaData(context, "ALI_APP_KEY"), getMetaData(context, "ALI_APP_SECRET"))
    }

    override fun onDelayCreate(context: Application) {

    }

    override fun onTerminate() {

    }

    companion object {
        private const val TAG = "AliFeedbackApp"
    }
}
