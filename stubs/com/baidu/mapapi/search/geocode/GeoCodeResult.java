package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu map SDK's geocode (address to point) result, which the stand-in never gives. */
public class GeoCodeResult extends SearchResult {
}
