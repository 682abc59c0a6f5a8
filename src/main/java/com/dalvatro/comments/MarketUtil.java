/*
 * Offers to open this app's detail page in an installed app store. toMarket checks the installed
 * packages against three known store package names and collects each match's icon. It then shows a
 * toast when none are found, opens the single match directly, or builds a centered popup of
 * tappable icons in code. openMarket launches the chosen store, sending one package through
 * goToSamsungsMarket and the others through a market details URI. setBackgroundAlpha dims the
 * activity window while the popup shows and restores it on dismiss.
 */
package com.dalvatro.comments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能：市场打开工具类
 */
public class MarketUtil {

    /**
     * 打开应用市场
     *
     * @param context 上下文
     */
    public static void toMarket(final Activity context) {
        // Maps each known store package name to the label shown under its icon in the chooser; the
        // keys also decide which installed packages count as stores.
        final Map<String, String> market = new HashMap<>();

        market.put("com.tencent.android.qqdownloader", "应用宝");//应用宝包名
        market.put("com.baidu.appsearch", "百度手机助手");//百度手机助手包名
        market.put("com.sec.android.app.samsungapps", "三星应用市场");//三星应用市场包名
        // Holds only the stores actually installed, keyed by package name, with each one's
        // launcher icon; its size picks the branch below.
        final Map<String, Drawable> marketList = new HashMap<>();
        // Scans every installed package, so the cost grows with the device's app count; a package
        // not in the market map is ignored.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (market.containsKey(packageInfo.packageName)) {
                marketList.put(packageInfo.packageName, context.getPackageManager()
                        .getApplicationIcon(packageInfo.applicationInfo));
            }
        }

        // Three cases: 0 shows a "not found" toast, 1 opens that store with no chooser, and 2 or
        // more build the popup.
        int configSize = marketList.size();//已安装的市场个数
        if (configSize <= 0) {
            Toast.makeText(context, "未找到可打开的应用软件", Toast.LENGTH_SHORT).show();
        } else if (configSize == 1) {
            // With exactly one entry, the iterator's first key is that single installed store.
            openMarket(context,marketList.keySet().iterator().next());
        } else {
            // The popup wraps its content, so its size comes from the FrameLayout tree built
            // below.
            final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setBackgroundColor(Color.WHITE);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // 20 dp in pixels, reused as the base unit for the layout: at density 2.0 this is 40
            // px, giving a 40 px title top margin, a 280 px icon row (times 7) and a 20 px row
            // bottom margin (halved).
            frameLayoutParams.bottomMargin = Math.round(context.getResources().getDisplayMetrics().density * 20);
            frameLayoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(relativeLayout, frameLayoutParams);

            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParams.topMargin = frameLayoutParams.bottomMargin;
            textView.setText("使用以下方式打开");
            // The title gets an id only so the icon row can be placed BELOW it; any id value works
            // as long as getId returns it.
            textView.setId(context.getTaskId());
            relativeLayout.addView(textView, textParams);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The row's fixed height is seven base units, so it does not follow the icon and label
            // heights.
            RelativeLayout.LayoutParams userParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, frameLayoutParams.bottomMargin * 7);
            userParams.bottomMargin = frameLayoutParams.bottomMargin / 2;
            userParams.addRule(RelativeLayout.BELOW, textView.getId());
            relativeLayout.addView(linearLayout, userParams);

            LinearLayout linearLayoutl = new LinearLayout(context);
            linearLayoutl.setOrientation(LinearLayout.VERTICAL);
            linearLayoutl.setGravity(Gravity.CENTER_HORIZONTAL);
            // Width 0 with weight 1 on each of the three columns splits the row into equal thirds;
            // with only two stores the third column stays empty but still takes its share, leaving
            // the icons in the left and middle thirds.
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            leftParams.weight = 1f;
            linearLayout.addView(linearLayoutl, leftParams);

            LinearLayout linearLayoutc = new LinearLayout(context);
            linearLayoutc.setOrientation(LinearLayout.VERTICAL);
            linearLayoutc.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            centerParams.weight = 1f;
            linearLayout.addView(linearLayoutc, centerParams);

            LinearLayout linearLayoutr = new LinearLayout(context);
            linearLayoutr.setOrientation(LinearLayout.VERTICAL);
            linearLayoutr.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            rightParams.weight = 1f;
            linearLayout.addView(linearLayoutr, rightParams);

            // Slot counter: 0, 1 and 2 fill the left, middle and right columns in turn.
            int i = 0;
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textparams.topMargin = Math.round(context.getResources().getDisplayMetrics().density * 6);
            // Icons are a fixed 50 dp square, stretched by FIT_XY whatever the drawable's own
            // aspect ratio.
            int imgWidth = Math.round(context.getResources().getDisplayMetrics().density * 50);
            // HashMap key order is unspecified, so which store lands in which column depends on
            // hashing, not on the order the names were added to the map.
            for (final String marketPackage : marketList.keySet()) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                TextView textViewc = new TextView(context);
                imageView.setImageDrawable(marketList.get(marketPackage));
                textViewc.setText(market.get(marketPackage));

                if (i == 0) {
                    linearLayoutl.addView(imageView, imgParams);
                    linearLayoutl.addView(textViewc, textparams);
                    linearLayoutl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole column is the click target, not just the icon; it opens
                            // the store and then closes the popup, which in turn restores the
                            // window alpha.
                            openMarket(context,marketPackage);
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                } else if (i == 1) {
                    linearLayoutc.addView(imageView, imgParams);
                    linearLayoutc.addView(textViewc, textparams);
                    linearLayoutc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarket(context,marketPackage);
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                } else if (i == 2) {
                    linearLayoutr.addView(imageView, imgParams);
                    linearLayoutr.addView(textViewc, textparams);
                    linearLayoutr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMarket(context,marketPackage);
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });
                } else {
                    // Only three columns exist, so any fourth entry is dropped; with three known
                    // stores this branch is not reached.
                    break;
                }
                i++;
            }

            popupWindow.setContentView(frameLayout);
            // Focusable plus outside-touchable lets a tap outside the popup or the back key
            // dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Dims the whole activity window to 30% before showing, so the popup stands out; the
            // dismiss listener below undoes it.
            setBackgroundAlpha(context, 0.3f);
            // Anchors to the activity's content view and centers the popup on screen with no
            // offset.
            popupWindow.showAtLocation((View) context.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, whether from a column tap or an outside touch, so
                    // the window never stays dimmed.
                    setBackgroundAlpha(context, 1.0f);
                }
            });
        }
    }

    /**
     * Public so callers that already know a store package can skip the chooser; one package goes
     * to its own route, and every other package gets a market details URI built from this app's
     * package name.
     */
    public static void openMarket(Activity context,String marketPackage){
        if ("com.sec.android.app.samsungapps".equals(marketPackage)) {
            goToSamsungsMarket(context);
        } else {
            try {
                //应用详情页地址
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the chosen package stops other apps that handle market
                // URIs from taking the request.
                intent.setPackage(marketPackage);
                // Adds the new-task flag to the intent; here it starts from an Activity context,
                // so the store opens over the current activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "应用不支持该打开方式", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void goToSamsungsMarket(Activity context) {
        // This store is opened through an http detail address carrying this app's package name as
        // appId, handled inside the store package set below.
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.sec.android.app.samsungapps");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "应用不支持该打开方式", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 设置窗口透明度
     *
     * @param bgAlpha 透明度
     */
    public static void setBackgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole activity window, content included; 1.0 is fully opaque
        // and 0.3 is the dimmed level used while the popup shows.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
