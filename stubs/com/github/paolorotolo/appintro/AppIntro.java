// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro, built on the old support library): an
// AppCompatActivity with a ViewPager2 of the added androidx Fragment slides above a bar, built in code, with SKIP on the
// left and NEXT on the right, which becomes DONE on the last slide.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager2 pager;
    private FragmentStateAdapter adapter;
    private LinearLayout bar;
    private View separator;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager2(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentStateAdapter(this) {
            @NonNull @Override public Fragment createFragment(int position) { return slides.get(position); }
            @Override public int getItemCount() { return slides.size(); }
        };
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) { showPosition(); }
        });
        separator = new View(this);
        bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.DKGRAY);
        Button skip = button("SKIP");
        skip.setOnClickListener(v -> {
            if (!slides.isEmpty()) onSkipPressed(slides.get(pager.getCurrentItem()));
        });
        next = button("NEXT");
        next.setOnClickListener(v -> {
            if (pager.getCurrentItem() >= slides.size() - 1) onDonePressed();
            else pager.setCurrentItem(pager.getCurrentItem() + 1);
        });
        // The bar holds only SKIP, a spacer and NEXT; AppIntro also shows a row of indicator dots
        // for the slides.
        bar.addView(skip);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(next);
        int px = Math.round(getResources().getDisplayMetrics().density);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(separator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 56 * px));
        setContentView(root);
    }

    private Button button(String text) {
        Button b = new Button(this);
        b.setText(text);
        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    private void showPosition() {
        next.setText(pager.getCurrentItem() >= slides.size() - 1 ? "DONE" : "NEXT");
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        adapter.notifyItemInserted(slides.size() - 1);
        showPosition();
    }

    public void setBarColor(int color) { bar.setBackgroundColor(color); }

    public void setSeparatorColor(int color) { separator.setBackgroundColor(color); }

    /** DONE on the last slide. */
    public void onDonePressed() {}

    /** SKIP, with the slide shown. */
    public void onSkipPressed(Fragment currentFragment) {}
}
