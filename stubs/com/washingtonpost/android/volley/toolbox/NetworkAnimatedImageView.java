// Stand-in for the image library's network image view, which is not part of this project: an
// ImageView that tells its listener when a bitmap is set.
package com.washingtonpost.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkAnimatedImageView extends ImageView {
    private BitmapLoadListener bitmapLoadListener;

    public NetworkAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapLoadListener(BitmapLoadListener listener) {
        bitmapLoadListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmapLoadListener != null) {
            bitmapLoadListener.onBitmapLoad(bitmap);
        }
    }

    public interface BitmapLoadListener {
        void onBitmapLoad(Bitmap bitmap);
    }
}
