/*
 * Generic source that returns a value of type T when getValue is called.
 */
package app;

public interface Supplier<T> {
    T getValue();
}
