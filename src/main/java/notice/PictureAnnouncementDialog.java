/*
 * Shows one image decoded from a file path, which must be set before the dialog is first shown
 * because onCreate reads it once.
 */
package notice;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.common.common.R;

/**
 * A picture announcement: the picture downloaded to {@link #setImagePath}.
 */
public class PictureAnnouncementDialog extends AnnouncementDialog {
    /**
     * A path on the device's file system, passed straight to BitmapFactory.decodeFile.
     */
    private String imagePath;

    public PictureAnnouncementDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first, so the image view below can be found in it.
        setContentView(R.layout.announcement_picture_dialog);
        ((ImageView) findViewById(R.id.announcement_picture)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        // Sizes the window after the content is in place, at the base class's four-fifths width;
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
        // image view empty.
        refreshLayout(getContext());
    }
}
