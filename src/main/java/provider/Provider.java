package provider;

/** Hands out an instance. */
public interface Provider<T> {
    T get();
}
