/*
 * Collects the package names of every CoreApp row, read through DbHelper's DbUtils, into a set.
 */
package com.mo8.andashi.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.mo8.andashi.rest.entites.CoreApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 读取数据库操作
 */
public class ObtainListUtils {

    public static HashMap<String, Double> batteryMap = new HashMap<>();


    /**
     * 从数据库中读取core_app
     * @param context
     * @return
     */
    public static HashSet<String> getCoreAppList(Context context) {
        HashSet<String> rs = new HashSet<String>();
        DbUtils du = DbHelper.getDbUtils(context);
        try {
            List<CoreApp> cs = du.findAll(CoreApp.class);
            // "android" is added only when findAll returns a list. A null result or a DbException
            // leaves the set empty.
            if(null != cs) {
                for (CoreApp c : cs) {
                    rs.add(c.getPkgName());
                }
                rs.add("android");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rs;
    }

}
