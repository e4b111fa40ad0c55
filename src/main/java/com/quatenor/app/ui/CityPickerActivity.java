/*
 * Lists the cities from the group_cities array. A tap either returns the chosen city to the
 * caller, or sets it on the group being created and opens the group class screen; in both cases
 * this screen closes. Which mode runs depends only on whether the starting intent has the "type"
 * extra.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quatenor.app.R;
import com.quatenor.app.common.view.TopBarView;
import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * Picks the group's city. Creating a group (extra "group") it goes on to the group's class;
 * opened for a result (extra "type") it returns the city as "groupaddress".
 */
public class CityPickerActivity extends ECSuperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String[] cities;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_group_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopBarView topBar = getTopBarView();
        topBar.setTopBarToStatus(1, R.drawable.topbar_back_bt, null, getString(R.string.group_city_title), this);
        cities = getResources().getStringArray(R.array.group_cities);
        ListView list = (ListView) findViewById(R.id.lv);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getIntent().hasExtra("type")) {
            // Only the presence of "type" matters; its value is never read.
            setResult(RESULT_OK, new Intent().putExtra("groupaddress", cities[position]));
        } else {
            // Without "type", the intent must carry a "group" parcel; the city is set on that
            // unparcelled copy, which is passed on to the next screen.
            ECGroup group = getIntent().getParcelableExtra("group");
            group.setCity(cities[position]);
            // The target is named by a class name string, so renaming that activity breaks this
            // only at run time.
            startActivity(new Intent().setClassName(this, "com.quatenor.app.ui.SelectGroupClassActivity")
                    .putExtra("group", group));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any click routed here, such as the top bar's back button, closes the screen without
        // setting a result.
        finish();
    }
}
