// Stand-in for the library com.devs:vectorchildfinder (its VectorDrawableCompat): a drawable read
// from a <vector> XML resource whose <path>s can be recoloured one by one (VFullPath).
// Groups are read through, without their transforms.
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class VectorDrawableCompat extends Drawable {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;
    private float viewportWidth, viewportHeight;
    private int alpha = 255;

    public static VectorDrawableCompat create(Resources res, int resId) {
        VectorDrawableCompat drawable = new VectorDrawableCompat();
        XmlResourceParser parser = res.getXml(resId);
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                if ("vector".equals(parser.getName())) {
                    drawable.width = dimension(res, parser.getAttributeValue(ANDROID, "width"));
                    drawable.height = dimension(res, parser.getAttributeValue(ANDROID, "height"));
                    // A missing viewportWidth or viewportHeight falls back to the width or height
                    // here, while the library rejects a vector whose viewport is not above zero.
                    drawable.viewportWidth = number(parser.getAttributeValue(ANDROID, "viewportWidth"), drawable.width);
                    drawable.viewportHeight = number(parser.getAttributeValue(ANDROID, "viewportHeight"), drawable.height);
                } else if ("path".equals(parser.getName())) {
                    VFullPath p = new VFullPath(drawable, parser.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")));
                    p.fillColor = color(res, parser, "fillColor");
                    p.strokeColor = color(res, parser, "strokeColor");
                    p.strokeWidth = number(parser.getAttributeValue(ANDROID, "strokeWidth"), 0);
                    // fillType evenOdd is enum value 1.
                    if ("1".equals(parser.getAttributeValue(ANDROID, "fillType"))) p.path.setFillType(Path.FillType.EVEN_ODD);
                    // Only fill colour, stroke colour, stroke width and fillType are read;
                    // fillAlpha, strokeAlpha, trim values, line caps and joins, and clip paths,
                    // which the library applies, are dropped.
                    drawable.paths.add(p);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector resource " + resId, e);
        } finally {
            parser.close();
        }
        return drawable;
    }

    /** Literal colours (compiled to ARGB ints) or @color references; anything else is none. */
    private static int color(Resources res, XmlResourceParser parser, String name) {
        int ref = parser.getAttributeResourceValue(ANDROID, name, 0);
        if (ref != 0) return res.getColor(ref, null);
        String value = parser.getAttributeValue(ANDROID, name);
        if (value == null || !value.startsWith("#")) return Color.TRANSPARENT;
        return parser.getAttributeIntValue(ANDROID, name, Color.TRANSPARENT);
    }

    /** "24.0dip", "24dp", "48px" ... to pixels. */
    private static int dimension(Resources res, String value) {
        if (value == null) return 0;
        String number = value.replaceAll("[a-z]+$", "");
        float v = Float.parseFloat(number);
        String unit = value.substring(number.length());
        int u = unit.equals("px") ? TypedValue.COMPLEX_UNIT_PX : unit.equals("sp") ? TypedValue.COMPLEX_UNIT_SP
                : TypedValue.COMPLEX_UNIT_DIP;
        return Math.round(TypedValue.applyDimension(u, v, res.getDisplayMetrics()));
    }

    private static float number(String value, float fallback) {
        return value == null ? fallback : Float.parseFloat(value);
    }

    VFullPath findPath(String name) {
        for (VFullPath p : paths) if (name.equals(p.name)) return p;
        return null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (viewportWidth <= 0 || viewportHeight <= 0 || getBounds().isEmpty()) return;
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / viewportWidth, getBounds().height() / viewportHeight);
        for (VFullPath p : paths) {
            if (Color.alpha(p.fillColor) != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(p.fillColor);
                paint.setAlpha(Color.alpha(p.fillColor) * alpha / 255);
                canvas.drawPath(p.path, paint);
            }
            if (Color.alpha(p.strokeColor) != 0 && p.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(p.strokeWidth);
                paint.setColor(p.strokeColor);
                paint.setAlpha(Color.alpha(p.strokeColor) * alpha / 255);
                canvas.drawPath(p.path, paint);
            }
        }
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        // getAlpha is not overridden, so it still reports 255 after this call, unlike the
        // library's drawable, which returns the alpha that was set.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** One &lt;path&gt; of the vector; colour changes redraw the drawable. */
    public static class VFullPath {
        private final VectorDrawableCompat owner;
        private final String name;
        private final Path path;
        private int fillColor;
        private int strokeColor;
        private float strokeWidth;

        VFullPath(VectorDrawableCompat owner, String name, Path path) {
            this.owner = owner;
            this.name = name;
            this.path = path;
        }

        /**
         * Only fill and stroke colour can be changed here; the library's VFullPath also has
         * setters for stroke width, alphas and trim values.
         */
        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
            owner.invalidateSelf();
        }

        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            owner.invalidateSelf();
        }
    }
}
