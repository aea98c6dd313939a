package app.models;

/**
 * A city of the city spinner (AppConfig.cities).
 */
public class City {
    /**
     * Compared with and stored as AppConfig.selectedCity.
     */
    public String id;
    /**
     * Display text only; the id is what gets stored.
     */
    public String name;
}
