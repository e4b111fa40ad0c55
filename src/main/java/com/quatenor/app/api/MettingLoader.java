/*
 * Requests the meeting list with the saved token. On code 200 it parses data into Metting objects
 * and swaps them into the adapter with replaceAll. On any other code or a transport error it tells
 * the listener. An IOException from starting the request goes to the caller.
 */
package com.quatenor.app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatenor.app.adapter.RecyclerAdapter;
import com.quatenor.app.callback.OnLoadFailedListener;
import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.helper.StringUtils;
import com.quatenor.app.model.Metting;
import com.quatenor.app.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

/**
 * Loads the signed-in user's meetings from the backend into a meeting list's adapter.
 */
public class MettingLoader {

    public void load(final RecyclerAdapter<Metting> adapter, Context context, final OnLoadFailedListener listener)
            throws IOException {
        HttpUtil.request(ApiUrls.mettingListUrl(), new HttpUtil.HttpCallback<String>() {
            @Override
            public void onResult(String response) throws JSONException {
                JSONObject json = new JSONObject(response);
                if (json.getInt("code") != 200) {
                    listener.onLoadFailed();
                    return;
                }
                // The anonymous TypeToken subclass keeps the element type, which Gson needs to
                // build Metting objects rather than maps.
                ArrayList<Metting> mettings = new Gson().fromJson(json.getJSONArray("data").toString(),
                        new TypeToken<ArrayList<Metting>>() {
                        }.getType());
                // Replaces the adapter's list in place and redraws it, so an empty data array
                // empties the list.
                adapter.replaceAll(mettings);
            }

            @Override
            public void onError(Request request, Exception e) {
                listener.onLoadFailed();
            }
        }, new HttpUtil.RequestParam("token", StringUtils.getToken(context)));
    }
}
