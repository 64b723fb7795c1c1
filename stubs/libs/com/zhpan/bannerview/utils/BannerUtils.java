// Stand-in for BannerViewPager's BannerUtils (com.zhpan.bannerview.utils), which no registry here
// serves: its debug log.
package com.zhpan.bannerview.utils;

import android.util.Log;

public class BannerUtils {
    public static void log(String msg) {
        Log.d("BannerView", msg);
    }
}
