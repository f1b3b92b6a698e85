/*
 * Shows toast messages: four methods inflate one of two custom layouts, put the text into the
 * layout's text view and show the result as the toast's view, differing only in layout, duration
 * and placement, while showAnToast uses the platform's default toast. Each call builds a new
 * Toast, so nothing is shared between calls.
 */
package com.mo8.andashi.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarel.apps.R;

public class ToastUtils {

    /**
     * Long-duration toast using the view_toast layout; that layout must contain view_tv_content,
     * or setText throws a NullPointerException.
     */
    public static void showToast(Context ctx, String content) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.view_tv_content);
        tv.setText(content);

        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    public static void showShortToast(Context ctx, String content) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.view_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.view_tv_content);
        tv.setText(content);

        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Pins the toast to the top, stretched across the width and shifted down by 65 dp; density
     * converts dp to pixels, e.g. 2.0 gives 130 px, and 1.5 gives 97.5, which the int cast
     * truncates to 97.
     */
    public static void showToastClean(Context ctx, String content, float density) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.lock_screen_clean, null);
        TextView tv = (TextView) view.findViewById(R.id.lock_screen_clean_text);
        tv.setText(content);

        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (65 * density));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Same layout as showToastClean but long duration and default toast gravity, so no density is
     * needed.
     */
    public static void showToastCleanLong(Context ctx, String content) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.lock_screen_clean, null);
        TextView tv = (TextView) view.findViewById(R.id.lock_screen_clean_text);
        tv.setText(content);

        Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    public static void showAnToast(Context ctx, String content) {
        Toast.makeText(ctx, content, Toast.LENGTH_SHORT).show();
    }

}
