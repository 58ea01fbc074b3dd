package app.activity;

import android.view.View;

/**
 * viewGroup Callback
 */
public interface ViewCallback {
    /**
     * 从外部 隐藏ViewGroup
     */
    void setVisibility(int visibility);

    /**
     * 将view attach到viewGroup
     */
    void attachView(View view);

    /**
     * remove attach的view
     */
    void detachView();
}
