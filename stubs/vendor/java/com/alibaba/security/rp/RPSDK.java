// Stand-in for Alibaba's real-person identity check SDK (RPSDK): no Maven registry serves it.
// There is no identity service here: start answers the listener at once, on the calling thread,
// with the result a test set through setResult (AUDIT_NOT, "not passed", until then).
package com.alibaba.security.rp;

import android.content.Context;

public final class RPSDK {
    /** Outcome of an identity check; the app tells these three apart. */
    public enum AUDIT {
        AUDIT_PASS,
        AUDIT_FAIL,
        AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String auditMessage);
    }

    private static volatile Context appContext;
    private static volatile AUDIT result = AUDIT.AUDIT_NOT;
    private static volatile String resultMessage;

    private RPSDK() {
    }

    /** Test entry: the result (may be null) and message that later start calls answer with. */
    public static void setResult(AUDIT audit, String message) {
        result = audit;
        resultMessage = message;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void start(String verifyToken, Context context, RPCompletedListener listener) {
        if (listener != null) {
            listener.onAuditResult(result, resultMessage);
        }
    }
}
