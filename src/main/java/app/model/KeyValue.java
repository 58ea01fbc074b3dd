/*
 * Holds a key and value that are read only through getters.
 */
package app.model;

public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
