/*
 * A fragment that shows the default web view layout and hands all of its work to a
 * YodaWebViewFragmentController. create stores the LaunchModel under the "model" argument. Once
 * the view exists, the controller is built and receives each later lifecycle callback, and the
 * null checks skip callbacks that arrive before that.
 */
package com.kwai.yoda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.yoda.controller.YodaWebViewFragmentController;
import com.kwai.yoda.model.LaunchModel;

public class YodaWebViewFragment extends Fragment {

    protected YodaWebViewFragmentController mYodaContainer;

    /**
     * The model travels as a serializable argument, so the fragment keeps it across re-creation.
     */
    public static YodaWebViewFragment create(LaunchModel launchModel) {
        YodaWebViewFragment yodaFragment = new YodaWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", launchModel);
        yodaFragment.setArguments(bundle);
        return yodaFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    private int getLayoutResId() {
        return R.layout.layout_default_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreateYoda();
    }

    /**
     * Called from onViewCreated, so the controller starts with the view already inflated; each new
     * view gets a new controller.
     */
    protected void onCreateYoda() {
        mYodaContainer = new YodaWebViewFragmentController(this);
        mYodaContainer.onViewCreated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mYodaContainer != null) {
            mYodaContainer.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mYodaContainer != null) {
            mYodaContainer.onPause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mYodaContainer != null) {
            mYodaContainer.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mYodaContainer != null) {
            mYodaContainer.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mYodaContainer != null) {
            mYodaContainer.onStop();
        }
    }

    /**
     * Unlike the lifecycle methods this has no null check, so it must not be called before
     * onViewCreated.
     */
    public boolean interceptBackPress() {
        return mYodaContainer.interceptBackPress();
    }

    public void closePage() {
        // The check avoids a crash when the fragment is detached and has no FragmentManager;
        // popping removes the top back-stack entry.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

}
