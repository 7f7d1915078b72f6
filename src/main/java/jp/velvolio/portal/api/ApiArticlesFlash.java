/*
 * Flash-article response. hasResults is true only for a non-null list of exactly the expected
 * size, so 8 items against 10 gives false.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiArticlesFlash {
    public int status;
    public List<ApiArticlesFlashResult> result;

    public boolean hasResults(int expectNumber) {
        return result != null && result.size() == expectNumber;
    }

    public List<ApiArticlesFlashResult> getResult() {
        return result;
    }
}
