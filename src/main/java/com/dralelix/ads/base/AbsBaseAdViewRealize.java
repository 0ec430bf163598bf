package com.dralelix.ads.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An ad unit that shows as a view on the activity's content: at the top or bottom for a banner
 * position, else in the middle. detachAd takes it off.
 */
public abstract class AbsBaseAdViewRealize extends AbsBaseAdRealize {

    public enum BannerPosition {
        TOP,
        BOTTOM
    }

    private View mAttachedView;

    protected AbsBaseAdViewRealize(String adType, String platform) {
        super(adType, platform);
    }

    protected void attachView(Activity activity, View view) {
        removeAttachedView();
        int gravity = Gravity.CENTER;
        if (mBannerPosition == BannerPosition.TOP) {
            gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else if (mBannerPosition == BannerPosition.BOTTOM) {
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        mAttachedView = view;
    }

    @Override
    public void detachAd() {
        removeAttachedView();
        super.detachAd();
    }

    private void removeAttachedView() {
        if (mAttachedView != null && mAttachedView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAttachedView.getParent()).removeView(mAttachedView);
        }
        mAttachedView = null;
    }
}
