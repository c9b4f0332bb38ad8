/*
 * The settings screen that startLive opens over the game: a caption, landscape and HD choices,
 * and start and close buttons. Start asks for the microphone permission when it is missing, then
 * takes a snapshot of the game as the cover and calls the headless GameLive.startLive; the screen
 * closes when the screen-capture consent has been answered, when the user closes it, or when face
 * verification ends the start.
 */
package com.kwai.opensdk.gamelive.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.kwai.common.utils.ResUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.gamelive.GameLive;
import com.kwai.opensdk.gamelive.GameLiveListener;
import com.kwai.opensdk.gamelive.common.PreferenceUtil;
import com.kwai.opensdk.gamelive.recordscreen.CaptureScreenController;

import java.io.File;
import java.io.FileOutputStream;

public class LiveSettingView {
    private static final int REQUEST_CODE_AUDIO = 0x4c32;

    private final Activity mActivity;
    private final GameLiveListener mListener;
    private View mView;
    private EditText mCaption;
    private CheckBox mLandscape;
    private CheckBox mHD;

    /** The signed-in game user's id, as the live-permission request sends it. */
    public static String getCurrentGameId() {
        return AllInSDKClient.getGameId();
    }

    public static String getCurrentGameTokenString() {
        return AllInSDKClient.getGameToken();
    }

    public LiveSettingView(Activity activity, boolean isLandscape, GameLiveListener listener) {
        mActivity = activity;
        mListener = listener;
        mView = LayoutInflater.from(activity).inflate(ResUtil.getLayout(activity, "live_setting_view"), null);
        mCaption = mView.findViewById(ResUtil.getId(activity, "live_caption"));
        mLandscape = mView.findViewById(ResUtil.getId(activity, "live_landscape"));
        mHD = mView.findViewById(ResUtil.getId(activity, "live_hd"));
        mLandscape.setChecked(PreferenceUtil.isLivePartnerLandscape(activity, isLandscape));
        mHD.setChecked(PreferenceUtil.isLivePartnerHD(activity));
        mView.findViewById(ResUtil.getId(activity, "live_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mView.findViewById(ResUtil.getId(activity, "live_start")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLiveImpl();
            }
        });
    }

    void show() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void startLiveImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO);
            return;
        }
        reStartLiveImpl();
    }

    /** Starts with the screen's current choices; also the retry after face verification. */
    public void reStartLiveImpl() {
        GameLive.getInstance().startLive(mActivity, snapshotCover(), mCaption.getText().toString(),
                mLandscape.isChecked(), mHD.isChecked(), mListener);
    }

    /** The game as it shows under this screen, saved as the live's cover; null if it can't be saved. */
    private File snapshotCover() {
        View game = mActivity.getWindow().getDecorView();
        int width = Math.max(1, game.getWidth());
        int height = Math.max(1, game.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mView.setVisibility(View.INVISIBLE);
        game.draw(new Canvas(bitmap));
        mView.setVisibility(View.VISIBLE);
        File cover = new File(mActivity.getCacheDir(), "live_cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return cover;
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /** The microphone answer: the start goes on either way, and GameLive refuses it (107) if denied. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_AUDIO) {
            reStartLiveImpl();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CaptureScreenController.REQUEST_CODE_CAPTURE) {
            finish();
        }
    }

    public void finish() {
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        LiveUIController.getController().onSettingViewFinished(this);
    }
}
