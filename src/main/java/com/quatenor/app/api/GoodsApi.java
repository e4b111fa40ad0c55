/*
 * Both loaders go through request, which passes the raw response body to onSuccess without reading
 * it, so checking the code and parsing are left to the caller. A transport error and an
 * IOException from starting the request both come out as onError.
 */
package com.quatenor.app.api;

import com.quatenor.app.config.ApiUrls;
import com.quatenor.app.util.HttpUtil;

import java.io.IOException;

import okhttp3.Request;

/**
 * The mall's goods: the categories, and the goods of a category. Answers reach the callback on
 * the main thread.
 */
public class GoodsApi {

    public interface ResponseCallback {
        void onSuccess(String json);

        void onFailure(String message);

        void onError();
    }

    public void loadCategories(ResponseCallback callback) {
        request(ApiUrls.goodsCategoryUrl(), callback);
    }

    public void loadGoods(int categoryId, ResponseCallback callback) {
        // The id travels as a decimal string, so 7 is sent as "7".
        request(ApiUrls.goodsListUrl(), callback, new HttpUtil.RequestParam("category_id", String.valueOf(categoryId)));
    }

    private void request(String url, final ResponseCallback callback, HttpUtil.RequestParam... params) {
        try {
            HttpUtil.request(url, new HttpUtil.HttpCallback<String>() {
                @Override
                public void onResult(String response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onError(Request request, Exception e) {
                    callback.onError();
                }
            }, params);
        } catch (IOException e) {
            callback.onError();
        }
    }
}
