/*
 * Adapts FiveAd listeners to m_2 values by capturing a listener and its ad in a lambda; onRemove
 * runs only when that lambda is invoked, never at creation.
 */
package ads.fivecorp;

import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;
import com.five_corp.ad.FiveAdNative;
import com.five_corp.ad.FiveAdNativeEventListener;
import com.five_corp.ad.internal.m_2;

/** 把 FiveAd 监听器的 onRemove 回调包装成 m_2。 */
public final class FiveAdRemovers {

    public static m_2 createNativeRemover(final FiveAdNativeEventListener fiveAdNativeEventListener, final FiveAdNative fiveAdNative) {
        return () -> fiveAdNativeEventListener.onRemove(fiveAdNative);
    }

    /**
     * Mirrors the native variant; neither argument is checked here, so a null listener fails only
     * when the lambda runs.
     */
    public static m_2 createLayoutRemover(final FiveAdCustomLayoutEventListener listener, final FiveAdCustomLayout layout) {
        return () -> listener.onRemove(layout);
    }
}
