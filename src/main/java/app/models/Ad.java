package app.models;

/**
 * An affiliate ad (AppConfig.ads); its image is named by its id.
 */
public class Ad {
    /**
     * The click counter also counts this ad under its id.
     */
    public String id;
    public String title;
    public String buyUrl;
    public String price;
    /**
     * "0" or "0.0" hides the old price.
     */
    public String oldPrice;
    /**
     * Coupon of this ad, "0" when it has none.
     */
    public String couponId;
    public String similarUrl;
    public String rating;
    public String ratingCount;
}
