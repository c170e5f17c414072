/*
 * Shows a ProgressDialog and later dismisses it through one static reference. Each show replaces
 * the reference, so dismiss closes only the most recent dialog.
 */
package com.brirerex.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示加载动画
 */

public class ProgressDialogUtil {
    private static ProgressDialog dg;

    public static void show(Context context, int title_res, int msg_res){
        dg = new ProgressDialog(context);
        // A title resource of 0 or less means no title is set.
        if(title_res>0){
            dg.setTitle(title_res);
        }
        dg.setMessage(context.getString(msg_res));
        dg.show();
    }

    public static void show(Context context, String title_res, String msg){
        dg = new ProgressDialog(context);
        dg.setTitle(title_res);
        dg.setMessage(msg);
        dg.show();
    }

    public static void dismiss(){
        if(dg!=null){
            dg.dismiss();
        }
    }
}
