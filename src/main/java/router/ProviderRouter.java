package router;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.channel.AppLogger;
import lifecycle.ActivityTracker;

/**
 * Finds the implementation of a provider interface. The app's assets/providers.properties names,
 * for each interface, the class that implements it; one instance of each is made on first use.
 * An interface that is not named there has no provider (null).
 */
public class ProviderRouter {

    private static final ProviderRouter instance = new ProviderRouter();

    private Properties settings;
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public static ProviderRouter getInstance() {
        return instance;
    }

    public synchronized <T> T getProvider(Class<T> type) {
        Object provider = providers.get(type);
        if (provider == null) {
            String name = settings().getProperty(type.getName());
            if (name == null) {
                return null;
            }
            try {
                provider = Class.forName(name).getDeclaredConstructor().newInstance();
                providers.put(type, provider);
            } catch (Exception e) {
                AppLogger.warn("COM-ProviderRouter", name + ": " + e);
                return null;
            }
        }
        return type.cast(provider);
    }

    private Properties settings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = ActivityTracker.getContext().getAssets().open("providers.properties")) {
                settings.load(in);
            } catch (Exception e) {
                AppLogger.warn("COM-ProviderRouter", "no providers.properties: " + e);
            }
        }
        return settings;
    }
}
