/*
 * Reuses one Toast on the application context, so rapid calls update its text. The first call
 * shows it short, and later calls switch it to long.
 */
package com.brirerex.utility;

import android.widget.Toast;

import com.brirerex.SmartLedApplication;

public class ToastUtil {

    private static Toast mToast;

    /***
     *  这个Toast是个单例，快速切换Toast可以显示最后的内容
     * @param msg Toast的文本
     *
     */
    public static void make(Object msg) {
        if (mToast == null)
            mToast = Toast.makeText(SmartLedApplication.context, msg + "", Toast.LENGTH_SHORT);
        else {
            mToast.setText(msg + "");
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.show();
    }
}
