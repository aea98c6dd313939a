/*
 * Feeds a spinner from an Object array, rendering each element as a City name in
 * MainTab.arabicTypeface.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.models.City;

public class CitySpinnerAdapter extends BaseAdapter {

    Context context;
    /**
     * Declared as Object, but every element must be a City because getView casts it.
     */
    Object cities[];
    LayoutInflater inflater;

    public CitySpinnerAdapter(Context ctx, Object[] cities) {

        this.context = ctx;
        this.cities = cities;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return cities.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so the selected element has to be read from the array
        // by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and never reuses convertView; the null parent means no
        // layout params come from the spinner.
        View itemView = inflater.inflate(R.layout.cities_spinner_items, null);
        TextView txt_city = (TextView) itemView.findViewById(R.id.txt_city_spinner);
        txt_city.setTypeface(MainTab.arabicTypeface);
        txt_city.setText(((City) cities[position]).name);
        return itemView;
    }

}
