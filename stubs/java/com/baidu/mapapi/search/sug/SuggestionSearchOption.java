// Stand-in for the Baidu search SDK (not served here): every search answers with an empty list, so nothing is kept.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    public SuggestionSearchOption keyword(String keyword) {
        return this;
    }

    public SuggestionSearchOption city(String city) {
        return this;
    }
}
