/*
 * Shows Android toasts through a lazily created singleton. Variants use either the application
 * context or a given context, pick short, long or a raw duration, or post the toast from a
 * background thread through an activity.
 */
package app.analytics2;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.helper.UserAppHelper;

public class ToastUtils {
    private static ToastUtils instance;

    private ToastUtils() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ToastUtils getInstance(){
        if(instance == null){
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToastShortDefault(String text){
        Context context = UserAppHelper.getApplication();
        showToast(context,text,false);
    }

    public void showToastShort(Context context , String text){
        showToast(context,text,false);
    }

    public void showToastLongDefault(String text){
        showToast(UserAppHelper.getApplication(), text,true);
    }

    public void showToastLong(Context context , String text){
        showToast(context,text,true);
    }

    public void showToast(Context context , String str,boolean isLong){
        // A null context, including a null application passed by the Default variants, makes the
        // call do nothing.
        if(context == null){
            return;
        }
        Toast.makeText(context,str,isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showToastOnUiThread(final Context context,final String text,final boolean isLong){

        if(context ==null || !(context instanceof Activity) || ((Activity) context).isFinishing()){
            //如果context是null，或者不是activity，或者是activity而且已经finish，就中断
            Logger2.debug("COM-ToastUtils","");
            return;
        }

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ToastUtils.getInstance().showToast(context,text,isLong);
            }
        });
    }

    public void showToastWithDuration(Context context, String str, int duration){
        if(context == null){
            return;
        }
        // The duration goes straight to Toast.makeText, which accepts Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(context,str,duration).show();
    }

}
