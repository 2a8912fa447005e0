// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.search.core;

/**
 * Base of every search answer: error tells whether it holds results.
 */
public class SearchResult {

	/**
	 * In this stub ERRORNO has only these four values, while the SDK's enum has more, such as
	 * NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;

}
