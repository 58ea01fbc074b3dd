/*
 * Lazily created singleton registry that maps a route interface's Class to the implementation
 * registered for it. init fills the map with the five app providers, and getService returns the
 * one registered for the Class asked. Both register and getService are synchronized on the
 * instance, so lookups and registration may come from different threads.
 */
package app.service;

import com.common.route.announcement.AnnouncementProvider;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.installreferrer.InstallReferrerProvider;
import com.common.route.log.LogRecordProvider;
import com.common.route.logcat.LogcatProvider;

import java.util.HashMap;
import java.util.Map;

import app.provider.AnnouncementProviderImp;
import app.provider.GivenGiftProviderImp;
import app.provider.LogRecordProviderImp;
import app.provider.LogcatProviderImp;
import app.referrer.InstallReferrerManager;

/**
 * The route registry: the game looks a provider up by its interface.
 */
public class ServiceLocator {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ServiceLocator instance;
    /**
     * Keyed by the interface Class itself, so a lookup must use the same interface that was
     * registered, not the implementing class.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    /** Registers the route providers. */
    public static void init() {
        // Calling init again puts fresh provider objects under the same keys and replaces the
        // earlier ones.
        getInstance().register(LogRecordProvider.class, new LogRecordProviderImp());
        getInstance().register(LogcatProvider.class, new LogcatProviderImp());
        getInstance().register(InstallReferrerProvider.class, new InstallReferrerManager());
        getInstance().register(AnnouncementProvider.class, new AnnouncementProviderImp());
        getInstance().register(GivenGiftProvider.class, new GivenGiftProviderImp());
    }

    /**
     * Private, so the set of services is fixed by init; the generic signature ensures each value
     * matches its key's type.
     */
    private synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public synchronized <T> T getService(Class<T> type) {
        // Returns null for an interface that was never registered, because cast passes null
        // through.
        return type.cast(services.get(type));
    }
}
