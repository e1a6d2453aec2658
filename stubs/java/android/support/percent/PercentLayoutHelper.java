// Stand-in for android.support.percent.PercentLayoutHelper (com.android.support:percent, not served by any registry).
package android.support.percent;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a layout's children by percentages of the layout's own size: before measuring, each
 * child's width and/or height is set from its PercentLayoutInfo; after layout the child gets its
 * own values back, so a changed percentage takes effect on the next pass.
 */
public class PercentLayoutHelper {

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /**
     * Fractions (0.5f is half) of the parent's size, less its padding; a negative value leaves
     * that dimension as the layout params give it.
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        private boolean filled;
        private int preservedWidth;
        private int preservedHeight;

        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            // A second measure before layout keeps the values saved by the first.
            if (!filled) {
                preservedWidth = params.width;
                preservedHeight = params.height;
                filled = true;
            }
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
            }
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            if (filled) {
                params.width = preservedWidth;
                params.height = preservedHeight;
                filled = false;
            }
        }
    }

    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, width, height);
                }
            }
        }
    }

    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }
}
