/*
 * A LinearLayout that measures as usual, then forces itself square, using its measured width or
 * its measured height as the side length according to a flag read from XML or set later.
 */
package util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenlanex.chain.tac03449.R;

public class SquareView extends LinearLayout {

    /**
     * When false, the side comes from the measured height; when true, from the measured width.
     */
    private boolean mAdjustWidth = false;

    public SquareView(final Context context) {
        super(context, null);
    }

    public SquareView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only XML-inflated instances read adjust_width; otherwise the flag keeps its default.
        if (null != attrs) {
            final TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                        R.styleable.SquareView);
            mAdjustWidth = styledAttrs.getBoolean(
                        R.styleable.SquareView_adjust_width, false);
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keep the view square, sized by the measured width or height.
        int measuredSize;
        if (mAdjustWidth)
            measuredSize = getMeasuredWidth();
        else
            measuredSize = getMeasuredHeight();

        // For example, a measured size of 300x120 with the flag false becomes 120x120.
        setMeasuredDimension(measuredSize, measuredSize);
    }

    /**
     * The new value applies only at the next measure pass; this setter does not request layout
     * itself.
     */
    public void setAdjustWidth(boolean adjustWidth) {
        this.mAdjustWidth = adjustWidth;
    }
}
