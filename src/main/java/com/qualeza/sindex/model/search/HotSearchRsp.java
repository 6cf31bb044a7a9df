/*
 * Hot search keywords, as a plain list of strings.
 */
package com.qualeza.sindex.model.search;

import java.util.List;

public class HotSearchRsp {

    public List<String> keywords;
}
