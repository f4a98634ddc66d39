package com.zentenix.pianokeyboard.romanticmusicpiano.jh10.exitdailog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.rest.model.HomeAdsData;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.RequestUtils;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.Ads.utils.UpdateUtils;
import com.zentenix.pianokeyboard.romanticmusicpiano.jh10.R;

/**
 * Asks before leaving the app and shows a row of promoted apps from UpdateUtils.fullAdData.
 */
public class ExitAppDialog {

    private final Activity activity;

    public ExitAppDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds and shows the dialog. UpdateUtils.fullAdData must be non-null, which the caller
     * checks. Exit finishes the activity, Cancel only closes the dialog.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.exit_app_dialog);

        // One 64 dp icon per ad; a tap opens that app's store page.
        LinearLayout adsContainer = dialog.findViewById(R.id.exitAdsContainer);
        int iconSize = (int) (64 * activity.getResources().getDisplayMetrics().density);
        for (HomeAdsData.AdsSubData item : UpdateUtils.fullAdData) {
            ImageView icon = new ImageView(activity);
            icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            Glide.with(activity).load("http://promo.example/" + item.getAppIcon())
                    .placeholder(R.drawable.ic_promo).into(icon);
            icon.setOnClickListener(v -> RequestUtils.selectRateUs(activity, item.getAppLink()));
            adsContainer.addView(icon);
        }

        dialog.findViewById(R.id.btnExit).setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
