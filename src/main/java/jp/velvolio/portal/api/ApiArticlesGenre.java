/*
 * Genre-article response. hasResults is true only for a non-null list of exactly the expected
 * size, so 8 items against 10 gives false.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiArticlesGenre {
    public int status;
    public List<ApiArticlesGenreResult> result;

    public boolean hasResults(int expectNumber) {
        return result != null && result.size() == expectNumber;
    }

    public List<ApiArticlesGenreResult> getResult() {
        return result;
    }
}
