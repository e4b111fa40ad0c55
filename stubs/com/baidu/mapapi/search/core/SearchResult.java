package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu map SDK's search result: whether the search found anything. */
public class SearchResult {

    /**
     * The Baidu SDK's ERRORNO has more values, such as network and key errors.
     */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
