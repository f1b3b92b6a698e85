/*
 * Shows a full-screen ad built from the ScreenAdInfo passed in the "info" argument, then hides
 * this fragment's view. onActivityCreated sizes the image and posts the info to MyHandler.
 * handleMessage loads the image, fades it in and schedules finishSelf after 5 seconds. Tapping the
 * ad opens a target chosen by priority and hides the view after 1 second. Tapping close hides it
 * at once. Every hide goes through the one shared finishSelf runnable on mHandler. Each scheduling
 * step first removes the pending run, so only one hide is queued at a time.
 */
package com.main.apps.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.activity.AppDetailActivity;
import com.main.apps.activity.CommonListActivity;
import com.main.apps.activity.WebActivity;
import com.main.apps.entity.AppInfo;
import com.main.apps.entity.BaseEntity;
import com.main.apps.entity.ScreenAdInfo;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.HttpController;
import com.dalrarel.apps.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ScreenAdFragment extends BaseFragment implements View.OnClickListener {
    private MyHandler mHandler;
    private ImageView adView;
    private TextView appTitle;
    private TextView appDes;
    private TextView closeAd;
    private View appInfoRootView;
    private Animation mShowAnimation;
    private Animation mHiddenAnimation;
    private MyRunnable finishSelf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_screenad_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so handleMessage can touch views.
        mHandler = new MyHandler();
        finishSelf = new MyRunnable();
        mShowAnimation = new AlphaAnimation(0, 1);
        mShowAnimation.setDuration(500);
        mHiddenAnimation = new AlphaAnimation(1, 0);
        mHiddenAnimation.setDuration(500);
        HttpController.getInstance().getScreenAdInfo();

        // Scales the ad height to 1554/1920 of the screen height. Multiplying before dividing
        // keeps the integer precision. For example, a 1280 px screen gives 1280 * 1554 / 1920 =
        // 1036 px.
        int height = (getActivity().getResources().getDisplayMetrics().heightPixels * 1554) / 1920;
        adView = (ImageView) getView().findViewById(R.id.app_adview);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        params.height = height;
        adView.setLayoutParams(params);
        appTitle = (TextView) getView().findViewById(R.id.app_title);
        appDes = (TextView) getView().findViewById(R.id.app_des);
        closeAd = (TextView) getView().findViewById(R.id.close_ad);
        closeAd.setOnClickListener(this);

        appTitle.setText(com.avl.avllibrary.R.string.app_name);
        appDes.setText(R.string.welcome_belowtext);
        adView.setOnClickListener(this);
        // Sends the info through the handler, so it is displayed on a later message-loop pass
        // after this method returns. If the argument is null, nothing is shown and no auto-hide is
        // scheduled.
        mHandler.refreshScreenAd((ScreenAdInfo) getArguments().getParcelable("info"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // The null token clears every pending message and runnable, so finishSelf and the
            // refresh do not run after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        private static final int MSG_REFRESH_SCREENAD = 0X1;

        public void refreshScreenAd(ScreenAdInfo info) {
            Message sMessage = obtainMessage(MSG_REFRESH_SCREENAD);
            sMessage.obj = info;
            sendMessage(sMessage);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_SCREENAD:
                    if (msg.obj != null) {
                        ScreenAdInfo adInfo = (ScreenAdInfo) msg.obj;
                        ImageLoader.getInstance().displayImage(adInfo.adImageUrl, adView);
                        // The tag carries the ad to onClick, which reads it back to choose a
                        // target.
                        adView.setTag(adInfo);
                        adView.startAnimation(mShowAnimation);
                        closeAd.startAnimation(mShowAnimation);
                        closeAd.setVisibility(View.VISIBLE);
                        // Removing first resets the 5-second timer instead of queuing a second
                        // hide.
                        removeCallbacks(finishSelf);
                        postDelayed(finishSelf, 5000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_adview:
                ScreenAdInfo adInfo = (ScreenAdInfo) view.getTag();
                // no ad has been loaded into the view yet
                if (adInfo == null) {
                    break;
                }
                // Targets are tried in order: app detail, then ad app list, then web page. A
                // nonzero id wins over a URL.
                if (adInfo.adAppID != 0) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.sId = adInfo.adAppID;
                    AppDetailActivity.actionAppDetailActivity(getActivity(), 0, appInfo);
                } else if (adInfo.adID != 0) {
                    BaseEntity mBaseEntity = new BaseEntity();
                    mBaseEntity.sId = adInfo.adID;
                    mBaseEntity.fromId = adInfo.adCID;
                    CommonListActivity.actionCommonListActivity(getActivity(), adInfo.title, adInfo.adID,
                            AppListFragment.TYPE_AD_APPS, mBaseEntity);
                } else if (!TextUtils.isEmpty(adInfo.adUrl)) {
                    WebActivity.actionWebActivity(getActivity(), adInfo.title, adInfo.adUrl, 0L);
                }
                // The view hides after 1 second even when no target matched.
                mHandler.removeCallbacks(finishSelf);
                mHandler.postDelayed(finishSelf, 1000);
                break;
            case R.id.close_ad:
                mHandler.removeCallbacks(finishSelf);
                // Posting rather than running directly hides the view on the next loop pass, after
                // this click handler returns.
                mHandler.post(finishSelf);
                break;
            default:
                break;
        }
    }

    class MyRunnable implements Runnable {
        @Override
        public void run() {
            // Uses the fragment's root view, so the whole ad, title and close button are hidden
            // together.
            getView().startAnimation(mHiddenAnimation);
            getView().setVisibility(View.GONE);
        }
    }
}
