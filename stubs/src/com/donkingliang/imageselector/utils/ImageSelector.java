// Stand-in for donkingliang's ImageSelector (com.donkingliang.imageselector, no served artifact): the picking is
// handed on to the system's image picker; the chosen images come back as file paths under "select_result".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean mSingle;
        private int mMaxSelectCount;

        /** The system picker offers no camera, so this has no effect. */
        public Builder useCamera(boolean useCamera) {
            return this;
        }

        public Builder setSingle(boolean single) {
            mSingle = single;
            return this;
        }

        /** The system picker shows its own previews, so this has no effect. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            mMaxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, mSingle);
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX, mMaxSelectCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
