/*
 * The user's privacy consent. Nothing that needs consent runs before getPrivacyAgreeState() is
 * true. Unless the config says the game asks itself (ConfigTask.isShowPrivacyDialog false), the
 * SDK asks once the config is synced, on the activity in front: a RemindDialog whose agree button
 * calls agreePrivacy. Agreeing is saved, held reports are sent and the registered tasks hear
 * onPrivacyAgree. A game that asks consent itself calls agreePrivacy when its user agrees.
 */
package com.kwai.common.permission;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ResUtil;

public class PermissionRemindManager {

    private static final String KEY_PRIVACY_AGREE = "privacy_agree";
    private static final PermissionRemindManager INSTANCE = new PermissionRemindManager();

    public static PermissionRemindManager getInstance() {
        return INSTANCE;
    }

    private RemindDialog mDialog;

    private boolean mInit;

    private PermissionRemindManager() {
    }

    /** Installs the consent request: after the config sync, on the activity in front (AllInApplication.onCreate). */
    public synchronized void init() {
        if (mInit) {
            return;
        }
        mInit = true;
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                askIfDue(activity);
            }
        });
        TaskDespatchManager.registerTask(new TaskDespatchManager.Task() {
            @Override
            public void onConfigSync() {
                askIfDue(ActivityLifeCycleManager.getInstance().getLastActivity());
            }
        });
    }

    private void askIfDue(Activity activity) {
        if (activity == null || activity.isFinishing() || !TaskDespatchManager.isConfigSynced()
                || !ConfigTask.isShowPrivacyDialog() || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        mDialog = showPrivacyDialog(activity);
    }

    public RemindDialog getPrivacyDialog() {
        return mDialog;
    }

    public boolean getPrivacyAgreeState() {
        Context context = GlobalData.getContext();
        return context != null && PreferenceUtil.getBoolean(context, KEY_PRIVACY_AGREE, false);
    }

    /** Records the user's consent and starts what waited for it; a second call changes nothing. */
    public void agreePrivacy() {
        if (getPrivacyAgreeState()) {
            return;
        }
        PreferenceUtil.putBoolean(GlobalData.getContext(), KEY_PRIVACY_AGREE, true);
        SDKReport.flush();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        TaskDespatchManager.dispatchPrivacyAgree();
    }

    /** Shows the consent dialog on the activity unless consent was already given; returns the dialog. */
    public RemindDialog showPrivacyDialog(Activity activity) {
        if (getPrivacyAgreeState()) {
            return null;
        }
        RemindDialog dialog = new RemindDialog(activity)
                .setTitleText(ResUtil.getStringFromID(activity, "allin_privacy_title"))
                .setDescText(ResUtil.getStringFromID(activity, "allin_privacy_desc"))
                .setPositiveText(ResUtil.getStringFromID(activity, "allin_privacy_agree"))
                .setSingleButton()
                .dialogNotCancelable()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreePrivacy();
                    }
                });
        dialog.show();
        return dialog;
    }
}
