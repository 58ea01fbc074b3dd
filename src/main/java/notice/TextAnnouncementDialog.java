/*
 * Fills a title view and a content view from the info kept by setData; onCreate reads info, so
 * setData must come first, and the window is then sized by refreshLayout.
 */
package notice;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.common.common.R;

/**
 * A text announcement: its title and text.
 */
public class TextAnnouncementDialog extends AnnouncementDialog {

    public TextAnnouncementDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two text views are found only after this inflates the layout that holds them.
        setContentView(R.layout.announcement_text_dialog);
        ((TextView) findViewById(R.id.announcement_title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.announcement_content)).setText(info.getContent());
        refreshLayout(getContext());
    }
}
