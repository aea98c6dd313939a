package app.models;

/**
 * A company of the stores grid (AppConfig.itemList).
 */
public class Product {
    /**
     * Sent as the company (md) of its offers and used for the company image name.
     */
    public String id;
    /**
     * Display text only; requests use the id.
     */
    public String name;
}
