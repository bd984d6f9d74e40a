// Stand-in for the library io.alterac.blurkit (BlurLayout): a FrameLayout that, while started,
// shows a blurred copy of what lies behind it (the window's content drawn into a small bitmap,
// box-blurred and scaled up), refreshed on a timer.
package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    private static final int DOWNSCALE = 8;
    private static final int RADIUS = 2;
    private static final long FRAME_MS = 60;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private Bitmap bitmap;
    private boolean running;
    private boolean capturing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            capture();
            postDelayed(this, FRAME_MS);
        }
    };

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void startBlur() {
        if (running) return;
        running = true;
        post(tick);
    }

    public void pauseBlur() {
        running = false;
        removeCallbacks(tick);
    }

    private void capture() {
        int w = getWidth() / DOWNSCALE, h = getHeight() / DOWNSCALE;
        View root = getRootView();
        if (w <= 0 || h <= 0 || root == null || root == this) return;
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        int[] me = new int[2], rootLoc = new int[2];
        getLocationInWindow(me);
        root.getLocationInWindow(rootLoc);
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        canvas.translate(rootLoc[0] - me[0], rootLoc[1] - me[1]);
        // This layout skips its own drawing while the window is copied, so only what is behind it shows.
        capturing = true;
        try {
            root.draw(canvas);
        } finally {
            capturing = false;
        }
        boxBlur(bitmap);
        invalidate();
    }

    /** Two passes of a horizontal and vertical box blur over the small bitmap. */
    private static void boxBlur(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] src = new int[w * h], tmp = new int[w * h];
        bmp.getPixels(src, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blurLine(src, tmp, w, h, 1, w);
            blurLine(tmp, src, h, w, w, 1);
        }
        bmp.setPixels(src, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with RADIUS neighbours along lines of length len (step within a line, lineStep between lines). */
    private static void blurLine(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) return;
        if (running && bitmap != null) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
        super.draw(canvas);
    }
}
