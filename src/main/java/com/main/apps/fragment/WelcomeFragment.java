/*
 * Splash screen that shows the app icon, the app name or the widget title, the app version and,
 * when there is one, the current network name. Unless the fragment is opened with fromGuide set,
 * MyHandler asks MarketActivity to hide it 2.5 seconds after the activity is created. The handler
 * also holds delayed animation messages, where the first message schedules the second one second
 * later.
 */
package com.main.apps.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.apps.activity.MarketActivity;
import com.main.apps.util.Util;
import com.mo8.autoboot.utils.NetworkUtils;
import com.dalrarel.apps.R;

public class WelcomeFragment extends BaseFragment  {
    
    private Animation iconAnim;
    private MyHandler mHandler;
    private TextView aboveText, aboveVersion, buttomText, lk_nettext, belowText;
    private ImageView imgIcon, imgLayout, img2, img3;
    private Animation anim1, anim2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_welcome_load,
                container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both flags default to false when no arguments bundle was passed.
		boolean fromGuide = false;
        if (getArguments() != null) {
            fromGuide = getArguments().getBoolean("fromGuide", false);
        }
        // Coming from the guide, no handler is created here, so this fragment does not schedule
        // its own dismissal.
        if (!fromGuide) {
            mHandler = new MyHandler();
            mHandler.comeout();
        }
        boolean fromWidget = false;
        if (getArguments() != null) {
        	fromWidget = getArguments().getBoolean("fromWidget", false);
        }
        initWelcomeView(getView(),fromWidget);
	}

    private void initWelcomeView(View view,boolean fromWidget) {

        imgIcon = (ImageView) view.findViewById(R.id.iconImg);

        aboveText = (TextView) view.findViewById(R.id.lk_abovetext);
        aboveVersion = (TextView) view.findViewById(R.id.lk_aboveversion);

        lk_nettext = (TextView) view.findViewById(R.id.lk_nettext);

        // Both branches set the same icon and version; only the title string differs.
        if (fromWidget) {
            imgIcon.setImageResource(R.drawable.ic_icon_welcome);
            aboveText.setText(R.string.dalrarel_widget);
            aboveVersion.setText(Util.getAppVersion());
        } else {
            imgIcon.setImageResource(R.drawable.ic_icon_welcome);
            aboveText.setText(com.avl.avllibrary.R.string.app_name);
            aboveVersion.setText(Util.getAppVersion());
        }

        // A null network name hides the label. Otherwise the name is formatted into
        // welcome_nettext.
        String networkName = NetworkUtils.getNetworkName(mActivity);
        if (networkName == null) {
            lk_nettext.setVisibility(View.GONE);
        } else {
            lk_nettext.setVisibility(View.VISIBLE);
            lk_nettext.setText(getResources().getString(R.string.welcome_nettext,NetworkUtils.getNetworkName(mActivity)));
        }
    }
	/**
	 * Each message code picks one step. MSG_ANIM_1 leads to MSG_ANIM_2 one second later, and
	 * MSG_COMEOUT hides the fragment.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	class MyHandler extends Handler {

	    private static final int MSG_ANIM_1 = 1;
	    private static final int MSG_ANIM_2 = 2;
	    private static final int MSG_COMEOUT = 3;

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);

	        switch (msg.what) {
	        case MSG_ANIM_1: {
	            // Fades from fully opaque to transparent over 1000 ms. setFillAfter keeps the text
	            // hidden once the fade ends.
	            Animation sIconAnim = new AlphaAnimation(1, 0);
	            sIconAnim.setFillAfter(true);
	            sIconAnim.setDuration(1000);
	            belowText.startAnimation(sIconAnim);
	            startAnim2();
	            break;
	        }
	        case MSG_ANIM_2: {
	            img2.startAnimation(anim1);
	            img3.startAnimation(anim2);
	            imgLayout.startAnimation(iconAnim);
	            imgIcon.startAnimation(iconAnim);
	            aboveText.startAnimation(iconAnim);
	            buttomText.startAnimation(iconAnim);
	            break;
	        }
	        // Assumes the host activity is a MarketActivity; any other host makes this cast throw
	        // ClassCastException.
	        case MSG_COMEOUT:
	            ((MarketActivity)mActivity).hideWelcomeFragment();
	            break;

	        }
	    }

	    // Posts MSG_ANIM_1 after 1000 ms.
	    public void startAnim1() {
	        sendEmptyMessageDelayed(MSG_ANIM_1, 1000);
	    }

	    public void startAnim2() {
	        sendEmptyMessageDelayed(MSG_ANIM_2, 1000);
	    }

	    public void comeout() {
	        // The 2500 ms delay is how long the splash stays up before it is hidden.
	        sendEmptyMessageDelayed(MSG_COMEOUT, 2500);
	    }

	}
}
