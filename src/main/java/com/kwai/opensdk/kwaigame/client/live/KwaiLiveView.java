/*
 * Presents a dialog-style view that asks the user to grant live-streaming or live-watching
 * permission, either through an installed Kwai app or through phone-number login (one-tap operator
 * login or SMS code). attachActivity registers the view as the live handler, reads the bundle,
 * inflates the layout and wires the buttons. updateLoginArea then picks which login panel to show.
 * Login results reach onActivityResult, or onLiveResponse directly, and are turned into a
 * LiveInfo. Success and cancel are sent to the registered listeners on the main thread, and finish
 * reports a cancel whenever no successful LiveInfo was stored.
 */
package com.kwai.opensdk.kwaigame.client.live;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.utils.PackageUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.view.TipDialog;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.client.login.UserSelectLoginMode;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.internal.common.view.LoadingView;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;
import com.kwai.opensdk.phonelogin.PhoneLoginListener;
import com.kwai.opensdk.phonelogin.PhonePWFreeLoginManager;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class KwaiLiveView extends FrameView implements
        ILiveHandler,
        TextWatcher {

    /**
     * Public scheme and package constants for the two Kwai apps; isKwaiAppSupportAPI repeats the
     * same package names as literals rather than using these fields.
     */
    public static final String APP_SCHEME_KWAI = "kwai://authorization";
    public static final String APP_SCHEME_NEBULA = "ksnebula://authorization";
    public static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";
    public static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";
    /**
     * Lowest API level an installed Kwai app must report for the app-login path to be offered.
     */
    public static final int KWAI_OAUTH_MIN_LEVEL = 2;
    /**
     * Bundle keys read by processParams; the game id and token keys are also reused as the JSON
     * keys in the Kwai app login request.
     */
    public static final String EXTRA_GAME_ID = "extra_game_id";
    public static final String EXTRA_GAME_TOKEN = "extra_game_token";
    public static final String EXTRA_IS_ANCHOR = "extra_is_anchor";
    private static final String TAG = "KwaiLiveView";

    /**
     * Kept because the bundle is only parsed later, in attachActivity, not in the constructor.
     */
    private final Bundle mParams;
    private String gameId;
    private String gameToken;
    /**
     * True means the grant is for an anchor (going live), false for a viewer; this flag picks
     * scopes, dialog titles, error codes and which listener list is notified.
     */
    private boolean isAnchor = true;
    private ImageView mKwaiIv;
    private ImageView mPhoneIv;
    private TextView mUserProtoTipTv;
    private LinearLayout mKwaiLoginArea;
    private LinearLayout mPhoneNumArea;
    private LinearLayout mPhoneQuickLoginArea;
    private LinearLayout mLoginTypeArea;
    private View mView;
    private ImageView mCloseBtn;
    private EditText mPhoneNumInputEdt;
    private TextView mPhoneNumNextTv;
    private TextView mPhoneQuickLoginTv;
    private TextView mKwaiLoginTv;
    /**
     * Makes the operator phone-number lookup and the restore of the last typed number happen only
     * on the first visit to the phone-number panel.
     */
    private boolean mFirstSelectPhoneNum = true;
    /**
     * Stays null until the operator lookup succeeds; once set, it makes quick login the automatic
     * choice and selects the operator name and policy page.
     */
    private PWFreeType mPWFreeType = null;
    private LinearLayout mBottomArea;
    private LinearLayout mPhoneNumBottomArea;
    private LinearLayout mKwaiBottomArea;
    private LoadingView mLoadingView;

    private TextView mPhoneNumBottomTv;
    private TextView mKwaiBottomTv;

    private TextView mPhoneNumTv;
    private PhonePWFreeLoginManager mPhonePWFreeLoginManager = new PhonePWFreeLoginManager();
    private PhoneCodeLoginManager mPhoneCodeLoginManager = new PhoneCodeLoginManager();

    /**
     * Posted with a delay by showKeyBoard and removed by hideKeyBoard, so a pending keyboard show
     * is cancelled when the panel changes.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mPhoneNumInputEdt);
        }
    };
    public int getKwaiAppSupportAPILevel(Context context, String targeAppPkgName) {
        return PackageUtil.getKwaiAppSupportAPILevel(context, targeAppPkgName);
    }

    /**
     * Returns true when either of the two Kwai packages reports at least KWAI_OAUTH_MIN_LEVEL; the
     * main app is checked first and the second one only if the first falls short.
     */
    public boolean isKwaiAppSupportAPI(Context context) {
        if (getKwaiAppSupportAPILevel(context, "com.smile.gifmaker") >= KWAI_OAUTH_MIN_LEVEL) {
            return true;
        } else if (getKwaiAppSupportAPILevel(context, "com.kuaishou.nebula") >= KWAI_OAUTH_MIN_LEVEL) {
            return true;
        }
        return false;
    }

    /**
     * The app path needs both an installed Kwai app and a high enough API level; every panel uses
     * this check to decide which switch buttons to show.
     */
    private boolean isInstallKwaiApp() {
        return com.kwai.opensdk.livecommon.PackageUtil.isKwaiAppInstalled(getActivity())
                && isKwaiAppSupportAPI(getActivity());
    }

    /**
     * Runs the Kwai app login request on a background thread through AsyncTask's static execute,
     * so the click handler never blocks the UI thread.
     */
    private void executeRequest(final GameKwaiLoginRequest request) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                request.execute(getActivity());

            }
        });
    }

    /**
     * Non-null only after a successful grant; finish relies on it to tell success apart from a
     * user cancel.
     */
    private LiveInfo mLiveInfo;

    public KwaiLiveView(Activity context, Bundle params) {
        super(context, params);
        mParams = params;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Registers this view as the live handler; detachedActivity clears the registration again.
        KwaiAPIFactory.setLiveHandler(this);
        processParams(mParams);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_bind"), null);
        mPhonePWFreeLoginManager.init(activity);
        mPhoneCodeLoginManager.init(activity);
        initView();
        HashMap<String, String> map = new HashMap<>();
        // Records that the popup was shown, tagged with login action type 3, through the
        // statistics helper.
        map.put("loginActionType", "3");
        Statics.logLoginShowOrClick("allin_sdk_login_popup_show", map);
    }

    @Override
    public void onLoginResponse(GameLoginResponse response) {

    }

    /**
     * May be called from a background thread (onActivityResult calls it from one), so all work is
     * moved to the UI thread, and nothing happens once the view is no longer attached.
     */
    @Override
    public void onLiveResponse(final LiveInfo response) {
        if (mIsAttach) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    if (response != null) {
                        // Result code 1 is success: the info is stored before finish so that
                        // finish does not also report a cancel.
                        if (response.getResultCode() == 1) {
                            mLiveInfo = response;
                            callGetLiveSuccess(response);
                            finish();
                        } else {
                            // The server message is preferred; otherwise GameTokenManager maps the
                            // result code to a message. If both are empty, no dialog appears and
                            // the panel simply stays open.
                            if (!TextUtils.isEmpty(response.getErrorMsg())) {
                                String title = isAnchor ? "kwai_opensdk_live_grant_fail" : "kwai_opensdk_watch_live_grant_fail";
                                showMsg(ResourceManager.getString(getActivity(), title), response.getErrorMsg());
                            } else if (!TextUtils.isEmpty(GameTokenManager.getErrorMsg(response.getResultCode(), response.getErrorMsg()))) {
                                String title = isAnchor ? "kwai_opensdk_live_grant_fail" : "kwai_opensdk_watch_live_grant_fail";
                                showMsg(ResourceManager.getString(getActivity(), title),
                                        GameTokenManager.getErrorMsg(response.getResultCode(), response.getErrorMsg()));
                            }
                        }
                    } else {
                        String title = isAnchor ? "kwai_opensdk_live_grant_fail" : "kwai_opensdk_watch_live_grant_fail";
                        showMsg(ResourceManager.getString(getActivity(), title),
                                ResourceManager.getString(getActivity(), "kwai_opensdk_check_network"));
                    }
                }
            });

        }
    }

    /**
     * Hides this view while the tip dialog is up and shows it again when the user confirms, so the
     * two never overlap.
     */
    private void showMsg(String title, String content) {
        getView().setVisibility(GONE);
        TipDialog.showSimpleTip(getActivity(), title, content,
                ResourceManager.getString(getActivity(), "kwai_opensdk_sure"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getView().setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Keeps the returned LoadingView handle so hideDialog can remove it when the response arrives.
     */
    private void showDialog(String msg) {
        mLoadingView = LoadingView.show(getActivity(), false);
    }

    private void hideDialog() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both managers receive every result first, because their login screens also return
        // through this activity.
        super.onActivityResult(requestCode, resultCode, data);
        mPhoneCodeLoginManager.onActivityResult(requestCode, resultCode, data);
        mPhonePWFreeLoginManager.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code that both phone login managers are given in gotoKwaiLogin
        // below; results with any other code are ignored here, and a null intent does nothing.
        if (requestCode == 1000) {
            if (data != null) {
                String msg = isAnchor ? "kwai_opensdk_live_granting" : "kwai_opensdk_watch_live_granting";
                showDialog(ResourceManager.getString(getActivity(), msg));
                // Parsing and token exchange run off the UI thread; onLiveResponse moves back to
                // it afterwards.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 解析授权回调数据
                        H5LoginResponse h5LoginResponse = new H5LoginResponse(data);
                        LiveInfo liveInfo;
                        // A non-empty code is exchanged for a live token using the app id, game
                        // id, game token and anchor flag; otherwise a LiveInfo is built that holds
                        // only the error message.
                        if (!TextUtils.isEmpty(h5LoginResponse.getCode())) {
                            // 使用code交换liveToken
                            liveInfo = GameTokenManager.getLiveTokenByKwai(getActivity(),
                                    KwaiAPIFactory.getAppId(),
                                    gameId,
                                    gameToken,
                                    h5LoginResponse.getCode(),
                                    isAnchor);
                        } else { //授权失败
                            liveInfo = new LiveInfo();
                            liveInfo.setErrorMsg(h5LoginResponse.getErrorMsg());
                        }
                        onLiveResponse(liveInfo);
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void processParams(Bundle params) {
        gameId = params.getString(EXTRA_GAME_ID);
        gameToken = params.getString(EXTRA_GAME_TOKEN);
        isAnchor = params.getBoolean(EXTRA_IS_ANCHOR, true);
    }

    @Override
    public void detachedActivity() {
        super.detachedActivity();
        // Clears the registration made in attachActivity so responses no longer reach a detached
        // view.
        KwaiAPIFactory.setLiveHandler(null);
    }

    /**
     * Resource ids are looked up by name at runtime, so every name must exist in the layout that
     * is inflated.
     */
    private void initView() {
        mCloseBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        mPhoneQuickLoginArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_quick_login_area"));
        mCtccInfoLayout = mView.findViewById(ResourceManager.findIdByName(getActivity(), "ll_ctcc_info"));
        mPhoneNumTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num"));
        mPhoneQuickLoginTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_quick_login_btn"));
        mPhoneNumArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_area"));
        mPhoneNumInputEdt = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_input_edt"));
        mPhoneNumNextTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_next_btn"));
        mKwaiLoginArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_login_area"));
        mKwaiLoginTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_login_btn"));
        mUserProtoTipTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_user_proto_tip"));
        mBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "bottom_area"));
        mLoginTypeArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "login_type_area"));
        mPhoneIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_iv"));
        mKwaiIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_iv"));
        mPhoneNumBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_bottom_area"));
        mPhoneNumBottomTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_bottom_tv"));
        mKwaiBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_bottom_area"));
        mKwaiBottomTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_bottom_tv"));
        String kwaiTip = ResourceManager.getString(getActivity(), "kwai_opensdk_live_by_kwai");
        String phoneTip = ResourceManager.getString(getActivity(), "kwai_opensdk_live_by_phone_black_tag");
        // Only these three text views are null-checked; the other views found here are used
        // directly later.
        if (null != mKwaiLoginTv) {
            mKwaiLoginTv.setText(kwaiTip);
        }
        if (null != mKwaiBottomTv) {
            mKwaiBottomTv.setText(kwaiTip);
        }
        if (null != mPhoneNumBottomTv) {
            mPhoneNumBottomTv.setText(phoneTip);
        }
        // Called before the text watcher is added further down, so if the phone-number panel
        // pre-fills the input here, afterTextChanged is not triggered.
        updateLoginArea(null);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One listener is shared by the Kwai text button, the Kwai icon and the Kwai bottom entry.
        // It sends the game id and token as a JSON string, with the scope and source tag chosen by
        // isAnchor.
        final OnClickListener kwaiLoginListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(EXTRA_GAME_ID, gameId);
                    jsonObject.put(EXTRA_GAME_TOKEN, gameToken);
                    String scope = isAnchor ? CommonConfig.getInstance().getLiveScope() : CommonConfig.getInstance().getWatchScope();
                    String fromSource = isAnchor ? "kwai.live" : "kwai.watchlive";
                    GameKwaiLoginRequest loginRequest = new GameKwaiLoginRequest(scope,
                            jsonObject.toString(), CommonConfig.TYPE,
                            KwaiLoginType.APP, fromSource);
                    KwaiLiveView.this.executeRequest(loginRequest);
                } catch (Exception e) {
                    Log.e("kwaiLive", e.getMessage());
                }
            }
        };

        mKwaiLoginTv.setOnClickListener(kwaiLoginListener);
        mKwaiIv.setOnClickListener(kwaiLoginListener);
        mKwaiBottomTv.setOnClickListener(kwaiLoginListener);

        mPhoneNumInputEdt.addTextChangedListener(this);
        mPhoneNumNextTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                final String phoneNum = mPhoneNumInputEdt.getText().toString();
                PreferenceUtil.saveLastInputPhoneNum(getActivity(), "kwai", phoneNum);
                final String scope = isAnchor ? BuzConfig.getLiveScope() : BuzConfig.getWatchScope();
                // Hides this view while the manager's own login screen is shown and restores it
                // when that screen closes.
                final PhoneLoginListener phoneLoginListener = new PhoneLoginListener() {
                    @Override
                    public void onShowThirdView() {
                        KwaiLiveView.this.getView().setVisibility(GONE);
                    }

                    @Override
                    public void onHideThirdView() {
                        KwaiLiveView.this.getView().setVisibility(VISIBLE);
                    }
                };
                // If a code was already sent for this number, the SMS step is skipped and login
                // opens directly; otherwise login opens only after the send succeeds.
                if (mPhoneCodeLoginManager.hasSendSmsCode(phoneNum)) {
                    mPhoneCodeLoginManager.gotoKwaiLogin(1000, phoneNum, scope, phoneLoginListener);
                } else {
                    PhoneCodeListener phoneCodeListener = new PhoneCodeListener() {
                        @Override
                        public void onSendSuccess() {
                            mPhoneCodeLoginManager.gotoKwaiLogin(1000, phoneNum, scope, phoneLoginListener);
                        }

                        @Override
                        public void onSendFailure(int errorCode, String errorMsg) {
                            // An empty error message falls back to the generic SMS-send-failure
                            // string.
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastManager.showToast(getActivity(),
                                        ResourceManager.getString(getActivity(), "kwai_opensdk_kwai_sms_send_error"));
                            } else {
                                ToastManager.showToast(getActivity(), errorMsg);
                            }
                        }
                    };
                    mPhoneCodeLoginManager.sendKwaiSmsCode(phoneNum, phoneCodeListener);
                }
            }
        });

        // The phone icon and the phone bottom entry both switch to the phone-number panel, which
        // may itself move on to quick login once the operator lookup succeeds.
        mPhoneIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLoginArea(UserSelectLoginMode.PHONE_NUM_LOGIN);
            }
        });

        mPhoneNumBottomTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLoginArea(UserSelectLoginMode.PHONE_NUM_LOGIN);
            }
        });

        // One-tap login goes through the no-password manager with the same request code 1000, so
        // its result also arrives in onActivityResult.
        mPhoneQuickLoginTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String scope = isAnchor ? BuzConfig.getLiveScope() : BuzConfig.getWatchScope();
                mPhonePWFreeLoginManager.gotoKwaiLogin(1000, scope, new PhoneLoginListener() {
                    @Override
                    public void onShowThirdView() {
                        KwaiLiveView.this.getView().setVisibility(GONE);
                    }

                    @Override
                    public void onHideThirdView() {
                        KwaiLiveView.this.getView().setVisibility(VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Extra info row shown only in quick-login mode when the operator type is CTCC.
     */
    private ViewGroup mCtccInfoLayout;

    /**
     * Opens the user-agreement page in the in-app web view, titled with the user-protocol string.
     */
    private void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_user_proto"), Constant.KWAI_ABOUT_GMPOLICY);
    }

    /**
     * The title resource is a format string filled with the operator's name. When no operator type
     * is known, nothing opens.
     */
    private void gotoShowOperatorPolicy() {
        final String operatorTitle = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (mPWFreeType != null) {
            switch (mPWFreeType) {
                case CMCC:
                    openWebView(String.format(operatorTitle, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc")), "https://wap.cmpassport.com/resources/html/contract.html");
                    break;
                case CUCC:
                    openWebView(String.format(operatorTitle, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc")), "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    break;
                case CTCC:
                    openWebView(String.format(operatorTitle, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc")), "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                    break;
            }
        }
    }

    /**
     * Starts the in-app web activity with a title, a URL and a flag to show the title bar.
     */
    private void openWebView(String title, String url) {
        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_url", url);
        bundle.putBoolean("extra_need_show_title", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Kwai app panel: only the app-login area is visible, and the bottom row offers a switch to
     * phone-number login.
     */
    private void onKwaiAppLoginMode() {
        mKwaiLoginArea.setVisibility(VISIBLE);
        mPhoneQuickLoginArea.setVisibility(GONE);
        mPhoneNumArea.setVisibility(GONE);
        String policy = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_num_tip");
        SpannableString spannableString = new SpannableString(policy);
        // The clickable part runs from the last 《 to the last 》. setSpan's end is exclusive, hence
        // end + 1; for example, 《 at 10 and 》 at 14 give span 10 to 15, which covers both
        // brackets. The string is expected to contain both marks, since lastIndexOf returns -1
        // when one is missing.
        int start = policy.lastIndexOf("《");
        int end = policy.lastIndexOf("》");
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
        spannableString.setSpan(foregroundColorSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mUserProtoTipTv.setText(spannableString);
        //setLinkClickable
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        mBottomArea.setVisibility(VISIBLE);
        mLoginTypeArea.setVisibility(GONE);
        mKwaiBottomArea.setVisibility(GONE);
        mPhoneNumBottomArea.setVisibility(VISIBLE);
        hideKeyBoard();
    }

    /**
     * Quick-login panel: shows the number found by the operator lookup, with wording and policy
     * link that depend on the operator.
     */
    private void onPhoneQuickLoginMode() {
        mPhoneQuickLoginArea.setVisibility(VISIBLE);
        mKwaiLoginArea.setVisibility(GONE);
        mPhoneNumArea.setVisibility(GONE);
        mCtccInfoLayout.setVisibility(GONE);
        String policy = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_quick_login_tip");
        if (mPWFreeType != null) {
            switch (mPWFreeType) {
                case CMCC:
                    // The tip resource holds a format placeholder that receives the operator name;
                    // CTCC also shows its extra info row.
                    policy = String.format(policy, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                    break;
                case CUCC:
                    policy = String.format(policy, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                    break;
                case CTCC:
                    mCtccInfoLayout.setVisibility(VISIBLE);
                    policy = String.format(policy, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                    break;
            }
        }
        SpannableString spannableString = new SpannableString(policy);
        // Two links share one string: the first 《…》 pair opens the user agreement and the last
        // pair opens the operator policy. If the string had just one pair, both spans would cover
        // the same text.
        int start = policy.indexOf("《");
        int end = policy.indexOf("》");
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
        spannableString.setSpan(foregroundColorSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        start = policy.lastIndexOf("《");
        end = policy.lastIndexOf("》");
        ClickableSpan clickableOperatorSpan = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                gotoShowOperatorPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableOperatorSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
        spannableString.setSpan(foregroundColorSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mUserProtoTipTv.setText(spannableString);
        //setLinkClickable
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        mBottomArea.setVisibility(VISIBLE);
        // With a usable Kwai app, the icon row lets the user switch between app and phone login.
        // Otherwise only the phone-number entry is offered at the bottom.
        if (isInstallKwaiApp()) {
            mLoginTypeArea.setVisibility(VISIBLE);
            mKwaiIv.setVisibility(VISIBLE);
            mPhoneIv.setVisibility(VISIBLE);
            mPhoneNumBottomArea.setVisibility(GONE);
            mKwaiBottomArea.setVisibility(GONE);
        } else {
            mBottomArea.setVisibility(VISIBLE);
            mLoginTypeArea.setVisibility(GONE);
            mPhoneNumBottomArea.setVisibility(VISIBLE);
            mKwaiBottomArea.setVisibility(GONE);
        }
        hideKeyBoard();
    }

    private void onPhoneNumberLoginMode() {
        // The operator lookup runs once per view. If it succeeds, the panel switches to quick
        // login on the UI thread and shows the number it returned. If it fails, the error is only
        // logged and the user stays on manual entry.
        if (mFirstSelectPhoneNum) {
            mPhonePWFreeLoginManager.getPhoneNum(new GetPhoneListener() {
                @Override
                public void onSuccess(final PWFreeType pwFreeType, final String phoneNum) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPWFreeType = pwFreeType;
                            updateLoginArea(UserSelectLoginMode.QUICK_LOGIN);
                            mPhoneNumTv.setText(phoneNum);
                        }
                    });
                }

                @Override
                public void onError(PWFreeType pwFreeType, int stage, int code, String msg) {
                    Log.e(TAG, " getPhoneNum error type:" + pwFreeType + " code:" + code + " msg:" + msg);
                }
            });
            //设置上一次输入的手机号码
            String phoneNum = PreferenceUtil.getLastInputPhoneNum(getActivity(), "kwai");
            if (!TextUtils.isEmpty(phoneNum)) {
                mPhoneNumInputEdt.setText(phoneNum);
                // Moves the cursor to the end of the restored number.
                mPhoneNumInputEdt.setSelection(phoneNum.length());
            }
        }
        mFirstSelectPhoneNum = false;
        mPhoneNumArea.setVisibility(VISIBLE);
        mKwaiLoginArea.setVisibility(GONE);
        mPhoneQuickLoginArea.setVisibility(GONE);
        String policy = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_num_tip");
        SpannableString spannableString = new SpannableString(policy);
        int start = policy.lastIndexOf("《");
        int end = policy.lastIndexOf("》");
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
        spannableString.setSpan(foregroundColorSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mUserProtoTipTv.setText(spannableString);
        //setLinkClickable
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        mBottomArea.setVisibility(VISIBLE);
        // Sets the Next button state here because the pre-filled text does not reach
        // afterTextChanged on the first call, when the watcher is not yet attached. For example, a
        // restored "138…" enables Next at once.
        if (mPhoneNumInputEdt.getText().length() > 0) {
            mPhoneNumNextTv.setClickable(true);
            mPhoneNumNextTv.setEnabled(true);
        } else {
            mPhoneNumNextTv.setClickable(false);
            mPhoneNumNextTv.setEnabled(false);
        }
        // Without a usable Kwai app, the whole bottom area is hidden, because manual entry is then
        // the only option left.
        if (isInstallKwaiApp()) {
            mLoginTypeArea.setVisibility(GONE);
            mPhoneNumBottomArea.setVisibility(GONE);
            mKwaiBottomArea.setVisibility(VISIBLE);
        } else {
            mBottomArea.setVisibility(GONE);
        }
        // Delayed so the keyboard opens after the panel has been laid out.
        showKeyBoard();
    }

    private void showKeyBoard() {
        // Runs the shared mRunnable after 200 ms; hideKeyBoard cancels it if the panel changes
        // before then.
        getView().postDelayed(mRunnable, 200);
    }

    private void hideKeyBoard() {
        getView().removeCallbacks(mRunnable);
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mPhoneNumInputEdt);
    }

    /**
     * A null mode means automatic choice: Kwai app first, then quick login if an operator type is
     * known, and otherwise manual phone entry. The first call always passes null while mPWFreeType
     * is still null, so it chooses between the app panel and manual entry.
     */
    private void updateLoginArea(UserSelectLoginMode loginMode) {
        if (loginMode == null) {
            if (isInstallKwaiApp()) {
                onKwaiAppLoginMode();
            } else {
                if (mPWFreeType != null) {
                    onPhoneQuickLoginMode();
                } else {
                    onPhoneNumberLoginMode();
                }
            }
        } else if (loginMode == UserSelectLoginMode.KWAI_LOGIN) {
            onKwaiAppLoginMode();
        } else if (loginMode == UserSelectLoginMode.PHONE_NUM_LOGIN) {
            onPhoneNumberLoginMode();
        } else if (loginMode == UserSelectLoginMode.QUICK_LOGIN) {
            onPhoneQuickLoginMode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mPhoneNumInputEdt.getText().length() > 0) {
            mPhoneNumNextTv.setClickable(true);
            mPhoneNumNextTv.setEnabled(true);
        } else {
            mPhoneNumNextTv.setClickable(false);
            mPhoneNumNextTv.setEnabled(false);
        }
    }

    /**
     * The empty body makes the back key do nothing here, so the user leaves through the close
     * button or a successful grant.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Used by the close button and by the success path. With no stored LiveInfo, the listeners get
     * a cancel. The managers are then released and the text watcher removed, so it runs its
     * cleanup only once per view.
     */
    @Override
    public void finish() {
        super.finish();
        if (mLiveInfo == null) {
            callLiveCancelByUser();
        }
        mPhonePWFreeLoginManager.release();
        mPhoneCodeLoginManager.release();
        mPhoneNumInputEdt.removeTextChangedListener(this);
    }

    /**
     * Sends the cancel to the anchor or viewer listener list, each through its own post on the
     * main looper, using failure codes 1008 and 1011 respectively. A null or empty list does
     * nothing.
     */
    private void callLiveCancelByUser() {
        if (isAnchor) {
            final List<ILiveListener> iLiveListeners = KwaiAPIFactory.getClientLiveListenerList();
            if (iLiveListeners != null && iLiveListeners.size() > 0) {
                final Handler handler = new Handler(Looper.getMainLooper());
                for (final ILiveListener iLiveListener : iLiveListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iLiveListener.onFail(1008, "request live permission cancel by user");
                        }
                    });
                }
            }
        } else {
            final List<IWatchLiveListener> iWatchLiveListeners = KwaiAPIFactory.getClientWatchListenerList();
            if (iWatchLiveListeners != null && iWatchLiveListeners.size() > 0) {
                final Handler handler = new Handler(Looper.getMainLooper());
                for (final IWatchLiveListener iWatchLiveListener : iWatchLiveListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iWatchLiveListener.onFail(1011, "request watch live permission cancel by user");
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the same LiveInfo to every listener in the list that matches isAnchor, each callback
     * posted on the main looper. A null or empty list means nobody is notified.
     */
    public void callGetLiveSuccess(final LiveInfo liveInfo) {
        if (isAnchor) {
            final List<ILiveListener> iLiveListeners = KwaiAPIFactory.getClientLiveListenerList();
            if (iLiveListeners != null && iLiveListeners.size() > 0) {
                final Handler handler = new Handler(Looper.getMainLooper());
                for (final ILiveListener iLiveListener : iLiveListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iLiveListener.onSuccess(liveInfo);
                        }
                    });
                }
            }
        } else {
            final List<IWatchLiveListener> iWatchLiveListeners = KwaiAPIFactory.getClientWatchListenerList();
            if (iWatchLiveListeners != null && iWatchLiveListeners.size() > 0) {
                final Handler handler = new Handler(Looper.getMainLooper());
                for (final IWatchLiveListener iWatchLiveListener : iWatchLiveListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iWatchLiveListener.onSuccess(liveInfo);
                        }
                    });
                }
            }
        }
    }
}
