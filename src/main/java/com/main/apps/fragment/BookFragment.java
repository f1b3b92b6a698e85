/*
 * Shows a row of tab buttons above a pager of web pages, with one page for each entry in a JSON
 * list of book links read from the stored settings. On start, loadBookUrl(true) runs
 * LoadBookUrlTask off the main thread. Its result fills ViewPagerAdapter once, refreshTab builds
 * the buttons, and then HttpController is asked for the list. When that request reports a non-zero
 * status with a non-empty list, MyHandler queues loadBookUrl(false), which reads the settings
 * again without sending another request. Button clicks and page swipes keep each other's selection
 * in step through tabLayout and tabInfos.
 */
package com.main.apps.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.main.apps.entity.BookUrlInfo;
import com.main.apps.entity.SettingInfo;
import com.main.apps.net.HttpController;
import com.main.apps.view.ChildViewPager;
import com.dalrarel.apps.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class BookFragment  extends BaseSubPageFragment {

    private LinearLayout tabLayout;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Only refreshTab sets this snapshot of the adapter's tabs; the button click handler and the
     * pager's page listener both read its size as the button count.
     */
    private ArrayList<TabInfo> tabInfos;

    protected HttpListenerImpl mHttpListenerImpl;
    protected LoadBookUrlTask mLoadBookUrlTask;
    private MyHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_book, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created here on the main thread, so the reload queued from the network
        // callback runs on that thread.
        mHandler = new MyHandler();
        mHttpListenerImpl = new HttpListenerImpl();

        mViewPager = (ChildViewPager) getView().findViewById(R.id.viewpager);
        mViewPagerAdapter = new ViewPagerAdapter(mActivity, mViewPager);
        mViewPager.setAdapter(mViewPagerAdapter);

        // Passing true makes the finished load also ask the server for the list.
        loadBookUrl(true);
    }

    @Override
    public int getCurrentItem() {
        // Returns 0 before the pager exists, so callers get a valid default index.
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // getItem returns the cached child for an existing page, a new uncached instance if that
        // page has none, and null when there are no tabs; in the null case the key goes to the
        // base class.
        Fragment sFragment = mViewPagerAdapter.getItem(getCurrentItem());
        if(sFragment!=null && sFragment instanceof BaseFragment) {
            BaseFragment sBaseFragment = (BaseFragment) sFragment;
            handled = sBaseFragment.onKeyDown(keyCode, event);
        }else {
            handled =  super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void refreshTab(){
        tabInfos = mViewPagerAdapter.getAllItems();
        // With zero or one tab the tab bar is hidden, so a list with one link shows only its page.
        if(tabInfos.size()<2){
            getView().findViewById(R.id.layout_tab_top).setVisibility(View.GONE);
        }else{
            getView().findViewById(R.id.layout_tab_top).setVisibility(View.VISIBLE);
        }
        tabLayout = (LinearLayout) getView().findViewById(R.id.layout_tab);
        // Old buttons are removed first, so a repeated call does not duplicate them.
        tabLayout.removeAllViews();
        LayoutInflater sLayoutInflater = LayoutInflater.from(mActivity);
        int height = getResources().getDimensionPixelSize(R.dimen.btn_height);
        LinearLayout.LayoutParams sLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // Giving every button the same weight of 1 splits the layout's space evenly among them.
        sLayoutParams.weight = 1.0f;
        for(int i=0 ; i< tabInfos.size(); i++){
            Button sButton = (Button) sLayoutInflater.inflate(R.layout.layout_tab_item, null);
            sButton.setLayoutParams(sLayoutParams);
            sButton.setText(tabInfos.get(i).mBookUrlInfo.title);
            sButton.setGravity(Gravity.CENTER);
            // The tag holds the tab's index, which the click handler reads back as the page to
            // show.
            sButton.setTag(i);
            tabLayout.addView(sButton);
            sButton.setSelected(false);
            // Only the first button starts selected, which matches the pager's initial page 0.
            if(i==0){
                sButton.setSelected(true);
            }
            sButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(((Integer) v.getTag()));
                    // Every button is cleared before the clicked one is marked, so exactly one
                    // shows as selected.
                    for(int i = 0 ; i< tabInfos.size(); i++){
                        tabLayout.getChildAt(i).setSelected(false);
                    }
                    v.setSelected(true);
                }
            });
        }
    }


    /**
     * Pairs one link with the fragment class and arguments used to build its page, plus the live
     * fragment while the pager holds it.
     */
    static class TabInfo {
        public BookUrlInfo mBookUrlInfo;
        public Fragment mFragment;
        public Class<?> sClass;
        public Bundle args;
    }

    /**
     * Keeps tabs in list order and serves their pages through the child fragment manager. It also
     * listens for page changes so it can move the button selection.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private ViewPager mViewPager;
        private Context mContext;
        private int lastCurrTab;
        private int offset;

        private ArrayList<TabInfo> mTabInfos = new ArrayList<TabInfo>();

        public ViewPagerAdapter(Context context, ViewPager viewPager) {
            super(getChildFragmentManager());
            mContext = context;
            mViewPager = viewPager;
            mViewPager.setOnPageChangeListener(this);
        }

        public void addItems(ArrayList<BookUrlInfo> urls) {
            // Tabs are filled only while the list is empty, so later loads leave existing tabs
            // unchanged. A null list is ignored.
            if (urls != null && mTabInfos.isEmpty()) {
                for (BookUrlInfo bookUrlInfo : urls) {
                    Bundle args = new Bundle();
                    // Each page is a WebFragment that receives its link under the key url.
                    args.putString("url", bookUrlInfo.url);
                    TabInfo sTabInfo = new TabInfo();
                    sTabInfo.mBookUrlInfo = bookUrlInfo;
                    sTabInfo.args = args;
                    sTabInfo.sClass = WebFragment.class;
                    mTabInfos.add(sTabInfo);
                }
                notifyDataSetChanged();
            }
        }

        public ArrayList<TabInfo> getAllItems(){
            // Returns a copy, so callers cannot change the adapter's own list.
            ArrayList<TabInfo> tempList = new ArrayList<TabInfo>();
            tempList.addAll(mTabInfos);
            return tempList;
        }


        public int getCount() {
            return mTabInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object sObject = super.instantiateItem(container, position);
            TabInfo sTabInfo = mTabInfos.get(position);
            // Whatever fragment the base class attaches is cached in its tab, so getItem and
            // onKeyDown reach that same object.
            sTabInfo.mFragment = (Fragment) sObject;
            return sObject;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (object != null) {
                TabInfo sTabInfo = mTabInfos.get(position);
                // Dropping the cached fragment makes the next getItem build a fresh instance.
                sTabInfo.mFragment = null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment sFragment = null;
            // Out-of-range positions give null instead of an index exception.
            if (position < getCount()) {
                TabInfo sTabInfo = mTabInfos.get(position);
                if (sTabInfo.mFragment == null) {
                    sFragment = Fragment.instantiate(mContext,
                            sTabInfo.sClass.getName(), sTabInfo.args);
                } else {
                    sFragment = sTabInfo.mFragment;
                }
            }
            return sFragment;
        }

        public TabInfo getTabItem(int position) {
            if (position < mTabInfos.size()) {
                return mTabInfos.get(position);
            }
            return null;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            lastCurrTab = position;
            // Relies on refreshTab having already put one button per tab into tabLayout.
            for(int i = 0 ; i< tabInfos.size(); i++){
                tabLayout.getChildAt(i).setSelected(false);
            }
            tabLayout.getChildAt(position).setSelected(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    class HttpListenerImpl extends HttpController.HttpListener {

        @Override
        public void getBookUrlListCallBack(ArrayList<BookUrlInfo> data, int status) {
            // Only a non-zero status with a non-empty list triggers a reload; any other result
            // leaves the current tabs as they are.
            if(status != 0){
                if(data != null && data.size() !=0 ) {
                    // Passing false keeps the reload from sending another request, so request and
                    // reload do not repeat endlessly.
                    mHandler.getBookUrlInfoCallBack(false);
                }
            }
        }
    }

    class LoadBookUrlTask extends AsyncTask<Boolean, String, ArrayList<BookUrlInfo>> {

        private boolean refresh;
        @Override
        protected ArrayList<BookUrlInfo> doInBackground(Boolean... params) {
            try {
                // The flag is kept in a field so onPostExecute, which runs on the main thread, can
                // read it.
                refresh = params[0];
                String bookUrl = SettingInfo.getInstance().getBookUrl();
                // With no stored list the task returns null, which addItems ignores; refreshTab
                // then hides the tab bar if the adapter is still empty.
                if (TextUtils.isEmpty(bookUrl)) {
                    return null;
                }
                ArrayList<BookUrlInfo> list = new ArrayList<BookUrlInfo>();
                JSONArray sJsonArray = new JSONArray(bookUrl);
                int count = sJsonArray.length();
                for (int i = 0; i < count; i++) {
                    BookUrlInfo sBookUrlInfo = new BookUrlInfo();
                    // Each array element is read as a string and parsed by BookUrlInfo. Any
                    // exception drops the whole list through the catch below.
                    sBookUrlInfo.parse(sJsonArray.getString(i));
                    list.add(sBookUrlInfo);
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BookUrlInfo> result) {
            super.onPostExecute(result);
            // Results that arrive while the fragment is not resumed are dropped, and in that case
            // no request is sent.
            if (isResumed()) {
                mViewPagerAdapter.addItems(result);
                refreshTab();
                if(refresh){
                    HttpController.getInstance().getBookUrlList(mHttpListenerImpl);
                }
            }
        }

    }

    class MyHandler extends Handler {

        private static final int MSG_LOAD_BOOK_URL = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_BOOK_URL: {
                    // The refresh flag travels in the message's data bundle.
                    boolean load = msg.getData().getBoolean("refresh");
                    loadBookUrl(load);
                }
                break;
            }
            super.handleMessage(msg);
        }

        public void getBookUrlInfoCallBack(boolean refresh) {
            // Removing any pending load message first makes rapid callbacks collapse into a single
            // load.
            removeMessages(MSG_LOAD_BOOK_URL);
            Message sMessage = this.obtainMessage(MSG_LOAD_BOOK_URL);
            sMessage.getData().putBoolean("refresh",refresh);
            this.sendMessage(sMessage);
        }

    }

    private void loadBookUrl(boolean refresh) {
        // A load that is still running is cancelled, so only the newest task's result reaches
        // onPostExecute.
        if (mLoadBookUrlTask != null
                && mLoadBookUrlTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadBookUrlTask.cancel(true);
            mLoadBookUrlTask = null;
        }
        mLoadBookUrlTask = new LoadBookUrlTask();
        mLoadBookUrlTask.execute(refresh);
    }
}
