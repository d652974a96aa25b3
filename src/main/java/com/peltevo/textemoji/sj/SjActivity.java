/*
 * Shows a tab strip over a pager whose pages come from SectionsPagerAdapter, under the title
 * "随机语录", with an up arrow in the action bar.
 */
package com.peltevo.textemoji.sj;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.peltevo.textemoji.R;
import com.peltevo.textemoji.sj.ui.main.SectionsPagerAdapter;

/**
 * The phrase square: the newest and the most liked phrases in two tabs.
 */
public class SjActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sj);
        setTitle("随机语录");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter is set before the tabs are linked, because setupWithViewPager builds one tab
        // per adapter page from the adapter's page titles.
        viewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen and returns to whatever started it, not to a
            // declared parent screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
