/*
 * Hosts the news and video fragments in one container and switches between them from two tab
 * views. show is the only path for switching: it records the shown fragment, marks the matching
 * tab as selected and replaces the container's content. Both child fragments are made once for
 * each instance of this fragment and reused on every switch.
 */
package com.quatenor.app.ui.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quatenor.app.R;
import com.quatenor.app.ui.BaseFragment;

/**
 * 资讯: the news list (新闻) and the videos (视频), one at a time, chosen at the top.
 */
public class InformationFragment extends BaseFragment implements View.OnClickListener {

    private final Fragment newsFragment = new NewsInfomationFragment();
    private final Fragment movieFragment = new MovieFragment();
    /**
     * Outlives this fragment's view, so onActivityCreated shows the last tab again; it is null
     * only before the first show.
     */
    private Fragment shown;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_information;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findView(R.id.tab_news).setOnClickListener(this);
        findView(R.id.tab_movie).setOnClickListener(this);
        show(shown == null ? newsFragment : shown);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the video tab shows the news.
        show(v.getId() == R.id.tab_movie ? movieFragment : newsFragment);
    }

    private void show(Fragment fragment) {
        shown = fragment;
        findView(R.id.tab_news).setSelected(fragment == newsFragment);
        findView(R.id.tab_movie).setSelected(fragment == movieFragment);
        // Goes through getFragmentManager, so the child fragments sit in the activity's manager.
        // commitAllowingStateLoss avoids a throw when a switch happens after the state has been
        // saved.
        getFragmentManager().beginTransaction().replace(R.id.information_content, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The list goes with this screen's view when the screen is removed; it is shown again when the
     * tab is. When the activity ends, its fragment manager takes the list down itself.
     */
    @Override
    public void onDestroyView() {
        if (isRemoving()) {
            getFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        super.onDestroyView();
    }
}
