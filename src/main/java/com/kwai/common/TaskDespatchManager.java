/*
 * Hands the SDK's start-up stages to the registered tasks: app start in the main process, the end
 * of the config sync, the user's privacy consent, login success or failure and permission results.
 * Modules that cannot work before one of these stages register a Task and override its hooks.
 */
package com.kwai.common;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskDespatchManager {

    /** A module's start-up hooks; each does nothing unless overridden. */
    public static class Task {

        public void onAppStartMainProcess() {
        }

        public void onConfigSync() {
        }

        public void onPrivacyAgree() {
        }

        public void onLoginSuccess() {
        }

        public void onLoginFail(int code, String message) {
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    private static final List<Task> sTasks = new CopyOnWriteArrayList<>();
    private static boolean sConfigSynced;

    public static void registerTask(Task task) {
        if (task != null && !sTasks.contains(task)) {
            sTasks.add(task);
        }
    }

    public static void addTask(Task task) {
        registerTask(task);
    }

    public static boolean isConfigSynced() {
        return sConfigSynced;
    }

    public static void dispatchAppStartMainProcess() {
        for (Task task : sTasks) {
            task.onAppStartMainProcess();
        }
    }

    public static void dispatchConfigSync() {
        sConfigSynced = true;
        for (Task task : sTasks) {
            task.onConfigSync();
        }
    }

    public static void dispatchPrivacyAgree() {
        for (Task task : sTasks) {
            task.onPrivacyAgree();
        }
    }

    public static void dispatchLoginSuccess() {
        for (Task task : sTasks) {
            task.onLoginSuccess();
        }
    }

    public static void dispatchLoginFail(int code, String message) {
        for (Task task : sTasks) {
            task.onLoginFail(code, message);
        }
    }

    public static void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (Task task : sTasks) {
            task.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
