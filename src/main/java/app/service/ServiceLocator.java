package app.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The route registry: the game looks a provider up by its interface.
 */
public class ServiceLocator {
    private static volatile ServiceLocator instance;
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
        getInstance().register(com.common.route.givengift.GivenGiftProvider.class, new app.provider.GivenGiftProviderImp());
    }

    private synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public synchronized <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }
}
