package app.audio;

/** Takes the items that a scan produces. */
public interface ItemStore<T> {
    void add(T item);
}
