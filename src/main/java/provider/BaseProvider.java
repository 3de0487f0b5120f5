package provider;

/**
 * What every route provider interface extends.
 */
public interface BaseProvider {
}
