/*
 * Shows a full-screen splash ad, and controls moving on through a flag shared with its listener,
 * which onPause clears and onResume checks and then sets.
 */
package com.brirenix.pool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;

public class SplashActivity extends Activity {

    /**
     * Assigned in onCreate, which the lifecycle runs before onPause and onResume dereference it.
     */
    private AdSplashListener splashListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建开屏容器
        RelativeLayout adRl = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        adRl.setLayoutParams(rlp);

        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(rlp);

        container.addView(adRl);
        setContentView(container);

        // 设置开屏视图监听
        splashListener = new AdSplashListener(this);
        new SplashAd(this, adRl, splashListener, "YOUR_AD_PLACE_ID", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because this clears the flag, a resume that follows a pause of this activity never calls
        // the jump from onResume.
        splashListener.canJumpImmediately = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashListener.canJumpImmediately) {
            splashListener.jumpWhenCanClick();
        }
        // Re-armed only after the check above has read the old value.
        splashListener.canJumpImmediately = true;
    }
}
