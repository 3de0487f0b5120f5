package app.channel;

/**
 * The platform the SDK runs on.
 */
public class AppInfo2 {

    /** The platform the SDK runs on; its type name keys the test-mode marker files. */
    public static final Platform platform = new Platform();

    public static class Platform {
        public final PlatformType type = new PlatformType("android");
    }

    public static class PlatformType {
        public final String name;

        PlatformType(String name) {
            this.name = name;
        }
    }
}
