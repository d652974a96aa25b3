package com.peltevo.textemoji.view;

import com.peltevo.textemoji.WebViewActivity;

/**
 * The same web screen, with the page in extra "link".
 */
public class WebViewSiteActivity extends WebViewActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("link");
    }
}
