package com.mivorio.dev5592.app184106;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: applies the theme passed in ThemeResourceId, sets the subclass's layout and
 * makes its Toolbar the action bar.
 */
public abstract class MivorioActivity extends FragmentActivity {
    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    /**
     * Set the layout of this activity
     */
    protected abstract void setContentView();

    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(String title) {
        if (getActionBar() != null) {
            getActionBar().setTitle(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int themeResourceId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResourceId != 0) {
            setTheme(themeResourceId);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setActionBar(findViewById(R.id.toolbar));
            getActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() && isParentReachable());
        }
    }
}
