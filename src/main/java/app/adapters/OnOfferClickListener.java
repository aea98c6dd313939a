/*
 * Callback through which an offer row reports a click with its adapter position.
 */
package app.adapters;

import android.view.View;

public interface OnOfferClickListener {
    public void onItemClick(View selectedView, int curPosition, boolean isLongClick);
}
