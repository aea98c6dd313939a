/*
 * Measures a view under Android MeasureSpec constraints. The three public methods differ only in
 * the width and height modes, and all of them go through one private helper, which logs the
 * measured size before and after the pass so the two can be compared.
 */
package app.measure;

import android.view.View;

import debug.DebugLog;

public class ViewMeasurer {

    public static void measureAtMost(View view, int width, int height) {
        measureWithSpecs(view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
    }

    public static void measureExactWidthAtMostHeight(View view, int width, int height) {
        measureWithSpecs(view, width, height, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST);
    }

    public static void measureAtMostWidthExactHeight(View view, int width, int height) {
        measureWithSpecs(view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.EXACTLY);
    }

    private static void measureWithSpecs(View view, int width, int height, int widthSpecMode, int heightSpecMode) {
        DebugLog.log(
                "\tdesired (w,h)",
                view.getMeasuredWidth(),
                view.getMeasuredHeight()
        );

        // Hidden views are measured with a zero size.
        if (view.getVisibility() == View.GONE) {
            // The given modes are kept, so a GONE view measured with EXACTLY is forced to 0 by 0,
            // while AT_MOST caps it at 0.
            width = 0;
            height = 0;
        }

        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, widthSpecMode),
                View.MeasureSpec.makeMeasureSpec(height, heightSpecMode)
        );

        DebugLog.log(
                "\tactual (w,h)",
                view.getMeasuredWidth(),
                view.getMeasuredHeight()
        );
    }
}
