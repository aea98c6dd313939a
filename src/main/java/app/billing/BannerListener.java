package app.billing;

import app.models.Category2;

/**
 * Told when a banner that shows an offer is tapped.
 */
public interface BannerListener {

    /**
     * The offer is the one the tapped banner shows.
     */
    void onBannerClick(Category2 offer);
}
