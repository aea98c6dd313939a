/*
 * Pairs a view with a wrap-height flag and a stored size. measure has ViewMeasurer measure the
 * view with at-most specs, and computeMeasuredHeight then reads the result back; setSize only
 * records a width and height, which getHeight reads back.
 */
package app.measure;

import android.view.View;
import android.widget.ScrollView;

public class MeasuredView {
  private View view;
  private boolean wrapHeight;

  private int width, height;

  public MeasuredView(View view, boolean wrapHeight) {
    this.view = view;
    this.wrapHeight = wrapHeight;
  }

  /**
   * Reads heights from the last measure pass, so call it after measure. A GONE view gives 0. For a
   * scroll view, a child measured at 800 with padding 10 and 10 gives 820, whatever height the
   * scroll view itself measured.
   */
  public int computeMeasuredHeight() {
    if (view.getVisibility() == View.GONE) {
      return 0;
    }

    // A scroll view reports the full height of its content plus its vertical padding.
    if (view instanceof ScrollView) {
      ScrollView scrollView = (ScrollView)view;
      View child = scrollView.getChildAt(0);
      return child.getMeasuredHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
    } else {
      return view.getMeasuredHeight();
    }
  }

  public int getHeight() {
    return height;
  }

  public View getView() {
    return view;
  }

  public boolean isWrapHeight() {
    return wrapHeight;
  }

  public void measure(int width, int height) {
    ViewMeasurer.measureAtMost(view, width, height);
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
