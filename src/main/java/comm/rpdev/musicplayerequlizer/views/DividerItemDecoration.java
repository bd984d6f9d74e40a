/*
 * Draws a thin horizontal divider between adjacent RecyclerView rows. getItemOffsets reserves
 * DIVIDER_HEIGHT pixels above every item except the one at adapter position 0. onDraw then paints
 * the drawable into that gap below each visible child except the last, inset from both padded
 * edges. The drawable is chosen once, in the constructor.
 */
package comm.rpdev.musicplayerequlizer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.R;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The drawable painted into every gap; it is reused with new bounds for each child on every
     * draw.
     */
    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
        this(context, null);
    }

    public DividerItemDecoration(Context context, Drawable divider) {
        // A null divider falls back to R.drawable.divider, so the one-argument constructor and an
        // explicit null behave the same.
        if (divider == null) {
            mDivider = ContextCompat.getDrawable(context,R.drawable.divider);
        } else {
            mDivider = divider;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position 0 gets no top gap, so no space appears above the first row. Every later
        // item is pushed down by one divider height.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        outRect.top = DIVIDER_HEIGHT;
    }

    /**
     * 1dp is converted to pixels once, and the cast truncates (2.625 becomes 2). The same value
     * sizes both the offset and the painted strip, so the strip exactly fills the reserved gap.
     */
    private static final int DIVIDER_HEIGHT = (int) ViewUtils.dpToPx(1f);

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The inset is in raw pixels, not dp, and is applied at both ends of every divider.
        int offset = 40;
        int left = parent.getPaddingLeft() + offset;
        int right = parent.getWidth() - parent.getPaddingRight() - offset;

        int childCount = parent.getChildCount();
        // The loop stops at childCount - 1, so nothing is drawn under the last visible child. With
        // 3 children, dividers go under children 0 and 1, filling the top gaps of children 1 and
        // 2.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the bottom margin places the strip inside the next row's reserved top
            // offset.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + DIVIDER_HEIGHT;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
