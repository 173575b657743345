/*
 * Holds one page of search hits along with its page number.
 */
package au.com.jalsatec.yarn.model;

import java.util.List;

public class SearchResults {

    public List<AlgoliaPost> hits;
    public int page;

}
