package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of DealsMenuFragment's pager, each with a title and an icon, in the order they were
 * added. The tab views show the icon above the title; the selected one is drawn in the app colour.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab titles; a title set here shows on the next tab views built.
     */
    public List<String> titles = new ArrayList<String>();
    private List<Integer> icons = new ArrayList<Integer>();

    public TabPagerAdapter(FragmentManager manager, Context context) {
        // Only the current page's fragment is resumed; the other pages stop at started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    /**
     * The fragment, title and icon lists stay aligned by index. Add pages only here, so one
     * position picks the matching entry from all three.
     */
    public void addFragment(Fragment fragment, String title, int icon) {
        fragments.add(fragment);
        titles.add(title);
        icons.add(icon);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabView(int position) {
        // An unselected tab has a grey title and its icon at 60% opacity.
        return buildTabView(position, Color.GRAY, 0.6f);
    }

    public View getSelectedTabView(int position) {
        // A selected tab has its title in the app colour and its icon fully opaque.
        return buildTabView(position, ContextCompat.getColor(context, R.color.pressing), 1.0f);
    }

    /**
     * Each call builds a new view. Views built earlier keep the title they were given.
     */
    private View buildTabView(int position, int textColor, float iconAlpha) {
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(icons.get(position));
        icon.setAlpha(iconAlpha);
        tab.addView(icon);
        TextView title = new TextView(context);
        title.setText(titles.get(position));
        title.setTypeface(MainTab.arabicTypeface);
        title.setTextColor(textColor);
        title.setGravity(Gravity.CENTER);
        // A long title stays on one line instead of making the tab taller.
        title.setSingleLine(true);
        tab.addView(title);
        return tab;
    }
}
