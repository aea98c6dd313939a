package app.models;

/**
 * A coupon (AppConfig.promoList or AdsFragment.selectedCoupon); its image is named by its id.
 */
public class Coupon {
    public String id;
    public String title = "";
    /**
     * This is the code the coupon dialog shows and copies to the clipboard.
     */
    public String code;
    /**
     * Conditions separated by ';', shown one per line.
     */
    public String conditions;
    /**
     * Empty when the coupon has no link of its own.
     */
    public String buyUrl = "";
    public boolean surprise;
    /**
     * True when the coupon came from a link rather than from a list.
     */
    public boolean fromLink;
}
