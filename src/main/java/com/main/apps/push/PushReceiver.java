/*
 * Handles push SDK callbacks: it saves the registration token, hands each pass-through message to
 * CommonService, and turns a tapped notification into an action. For a tapped notification with
 * receiveType 4, the pushMsg extra is parsed as a JSON array of objects that together supply type,
 * class, package, url and id. The type then selects one action: launch an installed app component,
 * open a URL in BrowserActivity or through a VIEW intent, or open an app detail through PushUtil.
 * Opens are recorded through StatisticsUtil along the way.
 */
package com.main.apps.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.main.apps.browser.BrowserActivity;
import com.main.apps.entity.SettingInfo;
import com.main.apps.log.Log;
import com.main.apps.log.StatisticsUtil;
import com.main.apps.service.CommonService;
import com.main.apps.util.PackageUtil;
import com.main.apps.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushReceiver extends PushEventReceiver {
    /**
     * Requires a non-null extras Bundle; belongId only appears in the log text. The token is saved
     * to SettingInfo.pushTag before the statistics step, so the saved setting does not depend on
     * that step succeeding.
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.debug(PushReceiver.class, content);
        SettingInfo.getInstance().pushTag = token;
        SettingInfo.getInstance().save();
        // String.valueOf turns a null token into the text "null" instead of passing null on.
        String strToken = Util.encryptString(String.valueOf(token), String.valueOf(System.currentTimeMillis()));
        StatisticsUtil.getInstance().addPushTokenLog(strToken);
        Log.error(PushReceiver.class, content);
    }

    /**
     * Returns false whether or not forwarding succeeded.
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Any exception, including the one a null msg causes in the String constructor, is caught
        // and printed.
        try {
            String content = new String(msg, "UTF-8");
            Log.debug(PushReceiver.class, content + bundle);
            Bundle args = new Bundle();
            args.putString("message", content);
            args.putBoolean("offlinemsg", false);
            // Forwards the decoded text under the key message, with offlinemsg false, using the
            // action string "i".
            CommonService.actionCommonService(context, "i", args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        try {
            // Only NOTIFICATION_OPENED and PLUGINRSP are handled here; any other event goes
            // straight to super.onEvent.
            if (Event.NOTIFICATION_OPENED.equals(event)) {
                String content = "收到通知附加消息： " + extras.toString();
                int receiveType = extras.getInt("receiveType");
                // Only receiveType 4 carries the JSON action; any other value just logs.
                if (receiveType == 4) {
                    // Type 0 matches none of the branches below, so a payload without a type key
                    // only logs.
                    int type = 0;
                    String url = null;
                    String pkg = null;
                    String cls = null;
                    long id = 0;
                    String pushMsg = extras.getString("pushMsg");
                    JSONArray sJsonArray = new JSONArray(pushMsg);
                    // Each element is read through an else-if chain, so only its first key in the
                    // order type, class, package, url, id counts. For example,
                    // {"type":1,"url":"u"} sets type to 1 and leaves url null. A non-object
                    // element throws, and the outer catch handles it.
                    for (int i = 0; i < sJsonArray.length(); i++) {
                        JSONObject sJsonObject = sJsonArray.getJSONObject(i);
                        if (sJsonObject.has("type")) {
                            type = sJsonObject.getInt("type");
                        } else if (sJsonObject.has("class")) {
                            cls = sJsonObject.getString("class");
                        } else if (sJsonObject.has("package")) {
                            pkg = sJsonObject.getString("package");
                        } else if (sJsonObject.has("url")) {
                            url = sJsonObject.getString("url");
                        } else if (sJsonObject.has("id")) {
                            id = sJsonObject.getLong("id");
                        }
                    }
                    // Type 1 launches the named class if its package is installed; otherwise it
                    // falls back to opening url.
                    if (type == 1) {
                        if (PackageUtil.isInstalledApk(pkg)) {
                            ComponentName component = new ComponentName(pkg, cls);
                            Intent sIntent = new Intent();
                            sIntent.setComponent(component);
                            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is
                            // not an Activity.
                            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(sIntent);
                            StatisticsUtil.getInstance().addPushOpenAppLog(0, pkg, false);
                        }
                        else {
                            Util.openUrl(context, url);
                        }
                    } else if (type == 2) {
                        // Type 2 opens url in the in-app browser and returns early, which skips
                        // the debug log and super.onEvent.
                        StatisticsUtil.getInstance().addPushOpenUrlLog(-1, url);
                        BrowserActivity.actionBrowserActivity(context, url);
                        return;
                    }
                    else if (type == 3) {
                        Intent sIntent = new Intent(Intent.ACTION_VIEW);
                        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sIntent.setData(Uri.parse(url));
                        if (TextUtils.isEmpty(pkg)) {
                            StatisticsUtil.getInstance().addPushOpenUrlLog(-1, url);
                        }
                        else {
                            sIntent.setPackage(pkg);
                            StatisticsUtil.getInstance().addPushOpenAppLog(0, pkg, false);
                        }
                        context.startActivity(sIntent);
                        return;
                    } else if (type == 4) {
                        // Only id, as a string, comes from the payload; the other arguments are
                        // fixed.
                        PushUtil.openAppDetail(-1, "", String.valueOf(id), "", 0);
                    }
                }
                Log.debug(PushReceiver.class, content);
            } else if (Event.PLUGINRSP.equals(event)) {
                // reportType defaults to -1, so any value except 1, including a missing one, is
                // logged as a TAG report.
                int reportType = extras.getInt("reportType", -1);
                boolean isSuccess = extras.getBoolean("isReportSuccess", false);
                String message;
                if (reportType == 1) {
                    message = "LBS report result :";
                } else {
                    message = "TAG report result :";
                }
                Log.debug(PushReceiver.class, message + isSuccess);
            }
            // super.onEvent also runs in the catch block, so a failed parse or launch still
            // reaches the base receiver.
            super.onEvent(context, event, extras);
        } catch (Exception e) {
            e.printStackTrace();
            super.onEvent(context, event, extras);
        }
    }
}
