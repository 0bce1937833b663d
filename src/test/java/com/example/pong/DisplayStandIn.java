// Display stand-in, the host's part: Robolectric's SurfaceView has no surface, so this shadow gives one,
// valid until a test says otherwise, and keeps every frame drawn on it.
package com.example.pong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DisplayStandIn extends ShadowSurfaceView {

    final List<Canvas> frames = new CopyOnWriteArrayList<>();
    volatile boolean valid = true;
    private final Bitmap mBitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);

    private final Surface mSurface = new Surface() {
        @Override
        public boolean isValid() {
            return valid;
        }
    };

    private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(mBitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames.add(canvas);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return mHolder;
    }
}
