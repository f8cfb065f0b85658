// Stand-in for the Sesame library's SuggestOnComplete: receives a search's results once suggestions arrived.
package ninja.sesame.lib.bridge.v1;

public interface SuggestOnComplete {
    void onComplete(SearchResults results);
}
