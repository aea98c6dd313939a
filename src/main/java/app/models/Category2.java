package app.models;

import java.io.Serializable;

/**
 * An offer (a catalog of pages) of one market; passed between screens as "selected_offer".
 */
public class Category2 implements Serializable {
    /**
     * Names the catalog's pages folder and is sent to the view and share counters.
     */
    public String id;
    public String title;
    /**
     * Number of page images. The pager shows pages 1 through pageCount.
     */
    public int pageCount;
    /**
     * Last day of the offer, yyyy-MM-dd.
     */
    public String endDate;
    /**
     * Thumbnail path under thumbs_url.
     */
    public String thumbPath;
    /**
     * Empty rather than null until it is set.
     */
    public String marketId = "";
    public String marketName;
    /**
     * "0" when the offer has no promo link.
     */
    public String promoLink;
    public String promoText;
}
