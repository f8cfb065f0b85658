// Stand-in for the Sesame library's SearchResults: one search's results, filled by SesameIntegration.search.
package ninja.sesame.lib.bridge.v1;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {
    public int iter;
    public String queryTerm;
    public final List<SesameShortcut> appResults = new ArrayList<>();
    public final List<SesameShortcut> shortcutResults = new ArrayList<>();
    public final List<SesameShortcut> quickSearchResults = new ArrayList<>();
    public final List<String> suggestions = new ArrayList<>();
}
