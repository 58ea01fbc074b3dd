package app.activity;

/**
 * value provider
 */
public interface ValueProvider<T> {
    /**
     * 从外部 获取value
     */
    T getValue();
}
