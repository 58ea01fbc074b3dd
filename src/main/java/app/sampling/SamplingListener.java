package app.sampling;

import java.util.HashMap;

public interface SamplingListener {
    void log(String str, String str2);

    void report(HashMap<String, Object> map);
}
