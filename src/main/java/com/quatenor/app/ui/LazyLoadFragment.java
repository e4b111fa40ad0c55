/*
 * Abstract base that turns the fragment's resume and pause into lazy hooks. On the first resume
 * only it calls onLazyLoadInit. On every resume it calls loadDataIfNeeded and then onLazyResume,
 * and on pause it calls onLazyPause. isUserVisible is kept in step with both.
 */
package com.quatenor.app.ui;

/**
 * A fragment that loads its data only once it is shown: loadDataIfNeeded is called each time the
 * screen comes into view, after its views are set up.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    /** True while the screen is in view. */
    protected boolean isUserVisible;

    /**
     * Per instance, so a recreated fragment runs onLazyLoadInit again.
     */
    private boolean initialized;

    /** Called once, the first time the screen comes into view. */
    protected abstract void onLazyLoadInit();

    protected abstract void onLazyResume();

    protected abstract void onLazyPause();

    protected abstract void loadDataIfNeeded();

    @Override
    public void onResume() {
        super.onResume();
        isUserVisible = true;
        if (!initialized) {
            initialized = true;
            onLazyLoadInit();
        }
        // Runs after onLazyLoadInit, so the data load can rely on whatever init set up.
        loadDataIfNeeded();
        onLazyResume();
    }

    @Override
    public void onPause() {
        // Cleared before onLazyPause, so the subclass already sees itself as hidden.
        isUserVisible = false;
        onLazyPause();
        super.onPause();
    }
}
