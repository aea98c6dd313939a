/*
 * Supplies the views of a navigation drawer list backed by DrawerMenuItem entries, plus a header
 * view, requested as position -1, that holds a city spinner filled from AppConfig.cities and a
 * second spinner filled from AppConfig.bannerSlots. getCount does not count the header, so list
 * positions map straight to indexes in items. Each getView call inflates a fresh view. Building
 * the header also publishes the city spinner through a static field that code elsewhere can read.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import java.util.ArrayList;

import app.config.AppConfig;
import app.models.DrawerMenuItem;

public class DrawerMenuAdapter extends BaseAdapter {
    Context context;
    ArrayList<DrawerMenuItem> items;
    /**
     * Spinner from the most recently built header. It stays null until getView has run with
     * position -1, and each header rebuild replaces it.
     */
    public static Spinner citySpinner;
    public DrawerMenuAdapter(Context context, ArrayList<DrawerMenuItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Counts only the menu items; the header at position -1 lies outside this range.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so every row reports its own view type.
        return position;
    }

    @SuppressWarnings("UnusedAssignment")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The recycled view is dropped here, so every call inflates a new layout and never reuses
        // one passed in.
        convertView = null;

        // position -1 is the header with the city and category spinners
        if (position == -1) {
            convertView = inflater.inflate(R.layout.drawer_menu_spinner,
                    null);
            TextView cityText = convertView.findViewById(R.id.txt_selectCity);
            TextView catText = convertView.findViewById(R.id.txt_selectCat);
            // Both header labels use the shared Arabic typeface from MainTab, as do the spinner
            // entries below.
            cityText.setTypeface(MainTab.arabicTypeface);
            catText.setTypeface(MainTab.arabicTypeface);

            // Spinner labels come from AppConfig.cities in list order. Index i in the spinner
            // is the same as index i in AppConfig.cities, and the selection loop below depends on that.
            String[] cities = new String[AppConfig.cities.size()];
            for (int c = 0; c < AppConfig.cities.size(); c++) {
                cities[c] = AppConfig.cities.get(c).name;

            }
            // Slot names are copied from AppConfig.bannerSlots in the same way, in list order, for
            // the second spinner.
            String[] bannerSlots = new String[AppConfig.bannerSlots.size()];
            for (int s = 0; s < AppConfig.bannerSlots.size(); s++) {
                bannerSlots[s] = AppConfig.bannerSlots.get(s).name;
            }

            // Kept in the static field, so the city choice can be read after the drawer is built.
            citySpinner = convertView.findViewById(R.id.spinner_cities);
            Spinner slotsSpinner = convertView.findViewById(R.id.spinner_cat);

            // This adapter and slotsAdapter below differ from a plain ArrayAdapter only in setting
            // the Arabic typeface on the collapsed view and on each popup row. The TextView casts
            // hold because android.R.layout.simple_spinner_dropdown_item inflates a single text
            // view.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_dropdown_item, cities) {

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {

                    // Cast the drop down items (popup items) as text view
                    TextView tv = (TextView) super.getDropDownView(position,
                            convertView, parent);

                    tv.setTypeface(MainTab.arabicTypeface);
                    // Return the modified view
                    return tv;
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {

                    // Cast the spinner collapsed item (non popup item) as text
                    // view
                    TextView tv = (TextView) super.getView(position,
                            convertView, parent);

                    tv.setTypeface(MainTab.arabicTypeface);
                    // Return the modified view
                    return tv;
                }
            };
            citySpinner.setAdapter(adapter);
            // Both callbacks are empty, so picking a city only changes the spinner's own
            // selection.
            citySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int i, long l) {

                        }

                        @Override
                        public void onNothingSelected(
                                AdapterView<?> adapterView) {
                        }
                    });
            // Selects the entry whose id equals selectedCity. If no entry matches, the spinner
            // keeps its default selection. If two entries match, the later one wins.
            if (AppConfig.selectedCity != null) {

                // Example: with city ids a, b, c and selectedCity b, only i equal to 1 matches, so
                // the spinner shows the second name.
                for (int i = 0; i < AppConfig.cities
                        .size(); i++) {
                    if (AppConfig.selectedCity != null) {
                        if (AppConfig.selectedCity
                                .equals(AppConfig.cities.get(i).id)) {
                            citySpinner.setSelection(i);
                        }
                    }

                }

            } else {
                // With no saved city the first entry is selected. This needs at least one city.
                citySpinner.setSelection(0);
            }

            ArrayAdapter<String> slotsAdapter = new ArrayAdapter<String>(
                    context, android.R.layout.simple_spinner_dropdown_item,
                    bannerSlots) {

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {

                    // Cast the drop down items (popup items) as text view
                    TextView tv = (TextView) super.getDropDownView(position,
                            convertView, parent);

                    tv.setTypeface(MainTab.arabicTypeface);
                    // Return the modified view
                    return tv;
                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {

                    // Cast the spinner collapsed item (non popup item) as text
                    // view
                    TextView tv = (TextView) super.getView(position,
                            convertView, parent);

                    tv.setTypeface(MainTab.arabicTypeface);
                    // Return the modified view
                    return tv;
                }
            };

            // No saved slot is restored, so this spinner shows its first entry. Its selection
            // callbacks are empty as well.
            slotsSpinner.setAdapter(slotsAdapter);
            slotsSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView,
                                               View view, int i, long l) {
                        }

                        @Override
                        public void onNothingSelected(
                                AdapterView<?> adapterView) {
                        }
                    });

        }

        // Menu rows index items directly by position, with no offset for the header.
        if (position != (-1)) {
            convertView = inflater.inflate(R.layout.drawer_item,
                    null);
            TextView txtTitle = convertView.findViewById(R.id.title);
            TextView txtSubtitle = convertView.findViewById(R.id.subTitle);
            ImageView imageview = convertView.findViewById(R.id.icon);
            txtTitle.setTypeface(MainTab.arabicTypeface);

            // textColor is applied as a color value and iconRes as a drawable resource id. The
            // subtitle keeps the layout's default typeface.
            txtTitle.setTextColor(items.get(position).textColor);
            txtTitle.setText(items.get(position).title);
            txtSubtitle.setText(items.get(position).subtitle);
            imageview.setImageResource(items.get(position).iconRes);
        }
        // Returns either the header or a menu row. Both are inflated without a parent view, so
        // attributes on their root elements are not resolved at inflation.
        return convertView;
    }

}
