package app.util.supply;

/**
 * Supplies a value.
 */
public interface ValueSupplier<T> {

    /**
     * This is the single abstract method, so a lambda can implement this interface.
     */
    T get();

}
