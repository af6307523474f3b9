// Stand-in for the Baidu search SDK (not served here).
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only NO_ERROR exists here, so every result reports success; the Baidu enum also has failure
     * codes such as RESULT_NOT_FOUND.
     */
    public enum ERRORNO {NO_ERROR}

    public ERRORNO error = ERRORNO.NO_ERROR;
}
