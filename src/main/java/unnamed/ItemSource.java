/*
 * Sink that accepts SourceItem entries and reports how many it holds.
 */
package unnamed;

public interface ItemSource {
    void addItem(SourceItem item);

    int size();
}
