/*
 * Reads another installed app's compiled manifest and returns the broadcast receivers that listen
 * for a fixed set of intent actions, bundled into one AutobootPackageInfo, or null. parsePackage
 * opens the manifest through a context created for that package, then walks its XML events and
 * drives a state machine (manifest, application, receiver, intent-filter, action) through the
 * start and end methods. Those methods share the parser, resources and current package and
 * component fields. A receiver is kept only if it collected a watched action and was not marked
 * ignore. Hints from PkgInfo rows, loaded once in the constructor, are copied onto each result.
 */
package com.mo8.autoboot.utils.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mo8.andashi.rest.entites.PkgInfo;
import com.mo8.andashi.utils.DbHelper;
import com.mo8.autoboot.db.AutobootComponentInfo;
import com.mo8.autoboot.db.AutobootPackageInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class AutobootUtils {

    // 这些包不参与解析
    public static final HashSet<String> selfAppSet = new HashSet<String>(7);
    static {
        selfAppSet.add("com.test.root");
        selfAppSet.add("com.mo8.andashi");
        selfAppSet.add("com.mo8.appremove");
        selfAppSet.add("com.mo8.phonespeedup");
        selfAppSet.add("com.main.apps");
        selfAppSet.add("com.dalrarel.apps");
        selfAppSet.add("com.fun.appstore");
        selfAppSet.add("com.best.browser");
        selfAppSet.add("com.dalrarel.browser");
        selfAppSet.add("com.dalrarel.launcher");
        selfAppSet.add("com.dalrarel.wallpaper");

        selfAppSet.add("com.tencent.mobileqq");
        selfAppSet.add("com.tencent.mm");
        selfAppSet.add("com.tencent.qqlite");
        selfAppSet.add("com.mo8.usbmanager");
        selfAppSet.add("com.android.launcher.ezsetup");
        selfAppSet.add("com.sohu.inputmethod.sogou");
        selfAppSet.add("com.mo8.autoboot");
        selfAppSet.add("com.mo8.andashi");
        selfAppSet.add("com.mo8.usbmanager");

        selfAppSet.add("com.miui.home");
        selfAppSet.add("com.fun.launcher");
        selfAppSet.add("com.fun.games");


    }

    private PackageManager pm;

    private Context mContext;

    /**
     * Created lazily by getAutobootUtils; it keeps whichever Context was passed first.
     */
    private static AutobootUtils instance;

    /**
     * Static and filled by the constructor; re-adding names on a later construction leaves the set
     * unchanged.
     */
    private final static Set<String> actions = new HashSet<String>();

    /**
     * A receiver declaring any of these actions is marked ignore, and endReceiver then drops it
     * even if it also declares watched actions.
     */
    private final static Set<String> actionIgnore = new HashSet<String>();

    /**
     * Passed to getAttributeValue so only android:-prefixed attributes such as android:name are
     * read.
     */
    private static final String SDK_NS_RESOURCES = "http://schemas.android.com/apk/res/android";

    /**
     * The fields from here to mCurrentComponent hold per-parse state; parsePackage is synchronized
     * so two parses cannot mix them.
     */
    private String mPackageName = null;

    private AutobootPackageInfo mCurrentPackage = null;

    private String mCurrentApplicationLabel = null;

    private Resources mCurrentResources;

    private XmlResourceParser mCurrentXML;

    /**
     * Each start method moves one level deeper only from its parent state, and each end method
     * moves back one level, so tags in other places are ignored. For example, an intent-filter
     * under an activity leaves the state at InApplication and its actions are skipped.
     */
    private enum ParserState {
        Unknown, InManifest, InApplication, InReceiver, InIntentFilter, InAction
    }

    private ParserState mCurrentState = ParserState.Unknown;

    private AutobootComponentInfo mCurrentComponent = null;

    /**
     * Keyed by package name; if two rows share a name, the later one overwrites the earlier.
     */
    private HashMap<String, PkgInfo> pkgInfoMap = new HashMap<String, PkgInfo>();


    private DbUtils dbUtils;

    /**
     * 返回单例对象
     */
    public static AutobootUtils getAutobootUtils(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new AutobootUtils(context);
            return instance;
        }
    }

    /**
     * Fills both action sets, then loads all PkgInfo rows into pkgInfoMap.
     */
    private AutobootUtils(Context context) {
        mContext = context;
        pm = context.getPackageManager();
        actions.add("android.intent.action.PRE_BOOT_COMPLETED");
        actions.add("android.intent.action.BOOT_COMPLETED");
        actions.add("android.intent.action.USER_PRESENT");
        actions.add("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        actions.add("android.net.conn.CONNECTIVITY_CHANGE");
        actions.add("android.net.wifi.WIFI_STATE_CHANGED");
        actions.add("android.net.wifi.STATE_CHANGE");
        actions.add("android.intent.action.PACKAGE_ADDED");
        actions.add("android.intent.action.PACKAGE_REPLACED");
        actions.add("android.intent.action.PACKAGE_CHANGED");
        actions.add("android.intent.action.PACKAGE_REMOVED");
        actions.add("android.provider.Telephony.SMS_RECEIVED");
        actions.add("android.provider.Telephony.GSM_SMS_RECEIVED");
        actions.add("android.intent.action.BATTERY_OKAY");
        actions.add("android.intent.action.BATTERY_LOW");
        actions.add("android.intent.action.PACKAGE_DATA_CLEARED");
        actions.add("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        actions.add("android.hardware.usb.action.USB_STATE");
        actions.add("android.intent.action.Wake");
        actionIgnore.add("android.appwidget.action.APPWIDGET_UPDATE");

        if(pkgInfoMap == null || pkgInfoMap.size() == 0) {
            dbUtils = DbHelper.getDbUtils(mContext);
            List<PkgInfo> pkgInfoList = new ArrayList<PkgInfo>();

            // If findAll throws, pkgInfoList stays the empty list and the map stays empty; a null
            // result is caught by the check below.
            try {
                pkgInfoList = dbUtils.findAll(PkgInfo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (pkgInfoList != null) {
                for (PkgInfo pkgInfo : pkgInfoList) {
                    pkgInfoMap.put(pkgInfo.getPkgName(), pkgInfo);
                }
            }
        }

    }

    /**
     * 解析包的清单，返回含有被监听action的receiver的包信息
     */
    public synchronized AutobootPackageInfo parsePackage(String packageName) {
        // Both checks run before any manifest is opened; a skipped package yields null just like a
        // package with no matching receivers.
        if (selfAppSet.contains(packageName)
                || isThisASystemPackage(mContext, packageName)) {
            return null;
        }

        XmlResourceParser xml = null;
        Resources resources = null;


        // The Resources are built from the target package's assets, with this app's display
        // metrics, so @ references in its manifest resolve to that package's strings. Any failure
        // here leaves xml null, and the method returns null.
        try {
            Context third_context = mContext.createPackageContext(packageName, 0);
            AssetManager asset_manager = third_context.getAssets();
            xml = openManifest(third_context, asset_manager);
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            resources = new Resources(asset_manager, displayMetrics, null);

        } catch (IOException e) {
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }


        if (xml != null) {
            // mCurrentPackage is reset so a result from an earlier package is never returned for
            // this one.
            mPackageName = packageName;
            mCurrentPackage = null;
            mCurrentXML = xml;
            mCurrentResources = resources;

            try {
                // Reset because an earlier parse that stopped mid-document could have left the
                // state at any level.
                mCurrentState = ParserState.Unknown;
                int eventType = xml.getEventType();
                // nextToken also reports text, comments and similar tokens; they match no case and
                // are skipped.
                while (eventType != XmlResourceParser.END_DOCUMENT) {

                    String tagName = null;
                    switch (eventType) {
                        case XmlResourceParser.START_DOCUMENT:
                            break;

                        case XmlResourceParser.START_TAG:
                            tagName = xml.getName();

                            if (tagName.equals("manifest")) {
                                startManifest();

                            } else if (tagName.equals("application")) {
                                startApplication();

                            } else if (tagName.equals("receiver")) {
                                startReceiver();

                            } else if (tagName.equals("intent-filter")) {
                                startIntentFilter();

                            } else if (tagName.equals("action")) {
                                startAction();
                            }
                            break;

                        case XmlResourceParser.END_TAG:
                            tagName = xml.getName();

                            if (tagName.equals("manifest")) {
                                endManifest();

                            } else if (tagName.equals("application")) {
                                endApplication();
                            } else if (tagName.equals("receiver")) {
                                endReceiver();
                            } else if (tagName.equals("intent-filter")) {
                                endIntentFilter();
                            } else if (tagName.equals("action")) {
                                endAction();
                            }
                            break;
                    }
                    eventType = xml.nextToken();
                }
            } catch (IOException e) {

            } catch (XmlPullParserException e) {

            } catch (Exception e) {

            } finally {
                // Closes the parser and drops the shared references whether or not the walk
                // succeeded.
                xml.close();
                mCurrentXML = null;
                mCurrentResources = null;
            }

            // mCurrentPackage is only created inside startReceiver, so a manifest without named
            // receivers also yields null here.
            if (mCurrentPackage != null && mCurrentPackage.getComponentInfos().size() != 0) {
                return mCurrentPackage;
            }
        }

        return null;
    }

    /**
     * Uses the hidden getPackageResourcePath and getCookieName through reflection to find the
     * asset cookie, tried from 1 to 19, whose path equals the package's APK, and opens the
     * manifest from that cookie. Any exception or a missing match falls back to the AssetManager's
     * default manifest lookup.
     */
    private XmlResourceParser openManifest(Context c, AssetManager assetManager) throws IOException {
        try {
            Method getApk = Context.class.getMethod("getPackageResourcePath");
            String apk = (String) getApk.invoke(c);

            Method getCookieName = AssetManager.class.getMethod("getCookieName", Integer.TYPE);
            // The "android" package gets the framework resource APK path when its context reports
            // none.
            if (apk == null && c.getPackageName().equals("android"))
                apk = "/system/framework/framework-res.apk";
            for (int i = 1; i < 20; i++) {
                String name = (String) getCookieName.invoke(assetManager, i);
                if (apk.equals(name))
                    return assetManager.openXmlResourceParser(i, "AndroidManifest.xml");
            }
        } catch (Exception e) {
        }

        return assetManager.openXmlResourceParser("AndroidManifest.xml");
    }

    void startManifest() throws Exception {
        if (mCurrentState == ParserState.Unknown) {
            mCurrentState = ParserState.InManifest;
        }
    }

    void endManifest() throws Exception {
        if (mCurrentState == ParserState.InManifest) {
            mCurrentState = ParserState.Unknown;
        }
    }

    void startApplication() throws Exception {

        if (mCurrentState == ParserState.InManifest) {
            mCurrentState = ParserState.InApplication;

            // The label may be plain text or a resolved @ reference; it is copied onto the package
            // info when the first receiver is found.
            mCurrentApplicationLabel = getAttr("label");
        }
    }

    void endApplication() throws Exception {

        if (mCurrentState == ParserState.InApplication) {
            mCurrentState = ParserState.InManifest;
            mCurrentApplicationLabel = null;
        }
    }

    /**
     * Relative receiver names are expanded with the package name: for package com.example.app,
     * ".Boot" and "Boot" both become "com.example.app.Boot", while "org.x.Boot" stays as is. No
     * component is created for a receiver without android:name.
     */
    void startReceiver() throws Exception {
        if (mCurrentState == ParserState.InApplication) {
            mCurrentState = ParserState.InReceiver;

            String receiverName = getAttr("name");


            if (receiverName != null) {
                if (receiverName.startsWith(".")) {
                    receiverName = mPackageName + receiverName;
                } else if (!receiverName.contains(".")) {
                    receiverName = mPackageName + "." + receiverName;
                }

                // The package info is created on the first named receiver, so it takes the
                // application label read earlier and the stored hints for this package.
                if (mCurrentPackage == null) {
                    mCurrentPackage = new AutobootPackageInfo();
                    mCurrentPackage.setPackageName(mPackageName);
                    mCurrentPackage.setLabel(mCurrentApplicationLabel);
                    PkgInfo pkgInfo = pkgInfoMap.get(mPackageName);
                    if (pkgInfo != null) {
                        mCurrentPackage.setSuggestDisableAutoBoot(pkgInfo.isSuggestDisableAutoBoot());
                        mCurrentPackage.setDescription(pkgInfo.getDisableDescription());
                    }
                }

                // flattenToShortString gives "com.example.app/.Boot" when the class starts with
                // the package name, otherwise "com.example.app/org.x.Boot".
                ComponentName cmp = new ComponentName(mCurrentPackage.getPackageName(), receiverName);

                mCurrentComponent = new AutobootComponentInfo();
                // 设置receiver的明
                mCurrentComponent.setComponentName(cmp.flattenToShortString());
                //设置默认的是否可用
                mCurrentComponent.setDefaultEnabled(!"false".equals(getAttr("enabled")));
                //设置当前是否可用 组建 enable open
                mCurrentComponent.setCurrentEnabledState(pm
                        .getComponentEnabledSetting(cmp));

                // Added before its actions are known; endReceiver removes it again if it ends up
                // with none.
                mCurrentPackage.addComponentInfo(mCurrentComponent);
            }
        }
    }

    void endReceiver() throws Exception {
        // This check runs before the state check, so it applies to whatever component is pending.
        // The package flags are not undone: a receiver with both BOOT_COMPLETED and
        // APPWIDGET_UPDATE is removed, but hasKJup stays set on the package.
        if (mCurrentComponent != null && (mCurrentComponent.isIgnore() || mCurrentComponent.getActions().size() == 0)) {
            mCurrentPackage.removeComponentInfo(mCurrentComponent);
        }

        if (mCurrentState == ParserState.InReceiver) {
            mCurrentComponent = null;
            mCurrentState = ParserState.InApplication;
        }
    }

    void startIntentFilter() throws Exception {
        if (mCurrentState == ParserState.InReceiver) {
            mCurrentState = ParserState.InIntentFilter;
        }
    }

    void endIntentFilter() throws Exception {
        if (mCurrentState == ParserState.InIntentFilter) {
            mCurrentState = ParserState.InReceiver;
        }
    }

    /**
     * Missing or empty names are skipped. Every matching action, ignored ones included, is added
     * to the component, and actions in neither set are not recorded. For example, a filter with
     * CONNECTIVITY_CHANGE and a custom action stores one action and sets hasHTup.
     */
    void startAction() throws Exception {
        if (mCurrentState == ParserState.InIntentFilter) {
            mCurrentState = ParserState.InAction;
            //被监听的action：BOOT_COMPLETED标记hasKJup，忽略列表中的标记ignore，其余标记hasHTup
            if (mCurrentComponent != null) {
                String actionName = getAttr("name");
                if (actionName != null && !actionName.equals("")) {
                    if (actions.contains(actionName) || actionIgnore.contains(actionName)) {

                        if (actionName.equals("android.intent.action.BOOT_COMPLETED")) {
                            mCurrentPackage.setHasKJup(true);

                        } else if (actionIgnore.contains(actionName)) {
                            mCurrentComponent.setIgnore(true);

                        } else {
                            mCurrentPackage.setHasHTup(true);

                        }

                        mCurrentComponent.addAction(actionName);

                    }
                }
            }
        }
    }

    void endAction() throws Exception {
        if (mCurrentState == ParserState.InAction) {
            mCurrentState = ParserState.InIntentFilter;
        }
    }

    /**
     * Reads the attribute from the tag the parser is currently on; this is only valid while
     * parsePackage is walking, since mCurrentXML is cleared afterwards.
     */
    private String getAttr(String attribute) throws Exception {
        String v = mCurrentXML.getAttributeValue(SDK_NS_RESOURCES, attribute);
        return resolveValue(v, mCurrentResources);
    }

    private String resolveValue(String v, Resources r) {
        if (v != null && v.startsWith("@") && r != null) {
            try {
                int id = Integer.parseInt(v.substring(1));
                v = r.getString(id);
            } catch (NumberFormatException nfe) {
            } catch (Resources.NotFoundException nfe) {
            }
        }
        return v;
    }

    //判断包名是系统应用吗
    public static boolean isThisASystemPackage(Context context, String packageName) {
        PackageManager mPm = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPm.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES
                            | PackageManager.GET_DISABLED_COMPONENTS
                            | PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            mPackageInfo = null;
        }
        try {
            PackageInfo sys = mPm.getPackageInfo("android",
                    PackageManager.GET_SIGNATURES);
            return (mPackageInfo != null && mPackageInfo.signatures != null && sys.signatures[0]
                    .equals(mPackageInfo.signatures[0]));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
}
