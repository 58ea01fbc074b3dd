/*
 * Base for announcement dialogs. setData keeps the announcement info from a server response in
 * info, which subclasses read when their onCreate builds the view; refreshLayout sizes the window.
 * setData must therefore run before the dialog is first shown.
 */
package notice;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.common.common.announcement.net.AnnouncementGetInfoResponse;

/**
 * The announcement popup: shows the announcement given by {@link #setData}, four fifths of the screen wide.
 */
public abstract class AnnouncementDialog extends Dialog {
    protected AnnouncementGetInfoResponse.AnnouncementInfoDTO info;

    public AnnouncementDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setData(AnnouncementGetInfoResponse response) {
        // Keeps only the nested info object; the rest of the response is not kept.
        info = response.getData().getAnnouncementInfoDTO();
    }

    /** Lays the dialog out for the screen as it is now (after a rotation, for one). */
    public void refreshLayout(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Multiplies before dividing so less is lost to integer division: a width of 1079 gives
        // 4316 / 5 = 863, where 1079 / 5 * 4 would give 860. Height follows the content.
        getWindow().setLayout(dm.widthPixels * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
