/*
 * Tracks the deletion flow page by page from flat JSON step messages. Each message becomes an
 * analytics report, and some also produce a result through Callback. handleJson parses the JSON
 * into a StepStatus with parseStep, rejects any page outside 0 to 4 as an error, then switches on the
 * page to send the matching show or click report. Page 2 clicks decide success or failure, and a
 * back step on page 0 counts as the user cancelling. The lazily created singleton keeps curStep
 * and curStepStatus between calls until reset clears them.
 */
package com.kwai.opensdk.kwaigame.client.login.logoff;

import com.kwai.opensdk.allin.internal.log.Log;

import org.json.JSONObject;

public class LogoffAccountStepManager {

    private static final String TAG = "LogoffAccountStepManager";

    private static final String SHOW_EVENT = "show";
    private static final String CLICK_EVENT = "click";

    private static LogoffAccountStepManager instance;

    /**
     * Page of the last accepted step. It is -1 before any step and after reset.
     */
    private int curStep = -1;

    /**
     * One parsed step. The field defaults here are replaced by the defaults used in parseStep; for
     * example code starts at -2 here but becomes -1 when the key is missing.
     */
    private static class StepStatus{
        public int backFlag = 0;
        public int page = -1;
        public String pageType;
        public int code = -2;
        public String msg;

        /**
         * Accepts pages 0 to 4. Only pages 0 to 3 have a case below, so page 4 passes the check
         * but sends no report.
         */
        public boolean check(){
            return page > -1 && page < 5;
        }

        public boolean isBack(){
            return backFlag == 1;
        }
    }

    /**
     * 当前步骤
     */
    private StepStatus curStepStatus;

    private LogoffAccountStepManager(){

    }

    public static LogoffAccountStepManager getInstance(){
        if (instance == null){
            instance = new LogoffAccountStepManager();
        }
        return instance;
    }


    /**
     * curStepStatus is overwritten on every call, even with null or an invalid step, so
     * getStepStatus always returns the latest input.
     */
    public void handleJson(JSONObject flatJsonResult, Callback callback){
        curStepStatus = parseStep(flatJsonResult);
        if (curStepStatus == null || !curStepStatus.check()) {

            if (callback != null) {
                // Null JSON, unparsable input and out-of-range pages all end here with -1 and skip
                // the back-flag rule.
                callback.onError(-1, "注销未知异常");
            }
            return;
        }

        switch (curStepStatus.page) {
            case 0: {
                curStep = 0;
                if (SHOW_EVENT.equals(curStepStatus.pageType)) {
                    LogoffAccountManager.StaticLogoffConditionPageShow();
                }else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffConditionPageClick();
                }
            }
            break;
            case 1: {
                curStep = 1;
                if (SHOW_EVENT.equals(curStepStatus.pageType)) {
                    LogoffAccountManager.StaticLogoffAgreementPageShow();
                }else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    LogoffAccountManager.StaticLogoffAgreementPageClick();
                }
            }
            break;
            case 2: {
                curStep = 2;
                if (SHOW_EVENT.equals(curStepStatus.pageType)) {
                    LogoffAccountManager.StaticLogoffPageShow();
                }else if (CLICK_EVENT.equals(curStepStatus.pageType)){
                    // The verification click reports its code first. Only code 1 calls onSuccess;
                    // any other value, including -1 for a missing code, calls onError with that
                    // code and message.
                    LogoffAccountManager.StaticLogoffPageClick(curStepStatus.code);
                    // result 1 ：成功
                    if (curStepStatus.code == 1) {
                        if (callback != null){
                            callback.onSuccess();
                        }
                    }else {
                        if (callback != null){
                            callback.onError(curStepStatus.code,curStepStatus.msg);
                        }
                    }
                }
            }
            break;
            case 3: {
                curStep = 3;
                if (SHOW_EVENT.equals(curStepStatus.pageType)) {
                    LogoffAccountManager.StaticLogoffSuccessShow();
                }
            }
            break;
        }

        // 流程控制
        if (curStepStatus.isBack() && (curStepStatus.page == 0)){
            // 进度条回到第一步 直接注销失败
            if (callback != null){
                callback.onError(2013,"用户取消了注销");
            }
        }
    }

    /**
     * Clears both fields so the next flow starts from no step.
     */
    public void reset(){
        curStep = -1;
        curStepStatus = null;
    }

    public StepStatus getStepStatus() {
        return curStepStatus;
    }

    /**
     * Missing keys take the defaults backFlag 0, page -1, pageType "", code -1 and msg "". A step
     * without a page therefore fails check.
     */
    private StepStatus parseStep(JSONObject flatJsonResult){
        if (flatJsonResult == null){
            return null;
        }
        try {
            StepStatus status = new StepStatus();
            status.backFlag = flatJsonResult.optInt("backFlag",0);
            status.page = flatJsonResult.optInt("page",-1);
            status.pageType = flatJsonResult.optString("pageType","");
            status.code = flatJsonResult.optInt("code",-1);
            status.msg = flatJsonResult.optString("msg","");
            return status;
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,e.getMessage());
        }
        return null;
    }

    public interface Callback{
        void onSuccess();
        void onError(int code, String msg);
    }
}
