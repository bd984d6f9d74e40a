// Stand-in for the library net.gotev:speech (ui.SpeechProgressView): a row of bars whose heights
// follow the speech level reported while listening.
package net.gotev.speech.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeechProgressView extends View {

    private static final int BARS = 5;
    private static final int[] COLORS = {Color.parseColor("#3e80f6"), Color.parseColor("#e44133"),
            Color.parseColor("#f4b400"), Color.parseColor("#3e80f6"), Color.parseColor("#0f9d58")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float level;

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** rmsdB as SpeechRecognizer reports it, roughly -2..10. */
    public void onRmsChanged(float rmsdB) {
        level = Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        float slot = w / (float) BARS;
        float barW = slot / 2f;
        for (int i = 0; i < BARS; i++) {
            // The middle bars move most.
            float weight = 1f - Math.abs(i - (BARS - 1) / 2f) / BARS;
            float barH = Math.max(barW, h * level * weight);
            float cx = slot * i + slot / 2f;
            paint.setColor(COLORS[i]);
            canvas.drawRoundRect(cx - barW / 2f, (h - barH) / 2f, cx + barW / 2f, (h + barH) / 2f, barW / 2f, barW / 2f, paint);
        }
    }
}
