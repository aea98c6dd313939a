/*
 * Holds the title, subtitle, icon resource and id of one drawer row. The constructor sets those
 * four, and textColor starts black until a caller changes it.
 */
package app.models;

import android.graphics.Color;

/**
 * A row of the navigation drawer.
 */
public class DrawerMenuItem {
    public String title;
    public String subtitle;
    public int iconRes;
    public int id;
    public int textColor = Color.BLACK;

    public DrawerMenuItem(String title, String subtitle, int iconRes, int id) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.id = id;
    }
}
