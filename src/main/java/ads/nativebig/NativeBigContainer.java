/*
 * Builds a large native ad out of views the caller supplies, places it in a RelativeLayout root,
 * and attaches that root to an Activity's content area at a given offset and size. The caller
 * fills a Builder with views and layout options and wraps it with build(). render() then checks
 * its inputs, puts a main-image container at the top with a text container below it, and wires a
 * close button. It also collects the tappable views into the builder's click list, reports success
 * to the RenderListener, and finally calls addContentView. LimitSize supplies the offset and the
 * maximum width and height from which most sizes in render are computed. The builder is shared and
 * changed by render, which gives its views new ids and styles and appends to its click list, so
 * rendering the same builder again adds those views to the list a second time.
 */
package ads.nativebig;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtil;
import app.analytics2.ScreenUtil;
import su.ResourceUtil;

/**
 * Holds one Builder; render and destroy read every view and option from it, and the field is
 * public, so it can be replaced after construction.
 */
public class NativeBigContainer {
    private final String TAG = "NativeBigContainer ";
    public Builder builder = null;
    /**
     * Left and right padding of the image container, in pixels, since setPadding takes raw pixels.
     */
    private final int LAYOUT_PADDING = 15;

    /**
     * 用构造器创建NativeBigContainer
     *
     * @param builder 构造器
     */
    public NativeBigContainer(Builder builder) {
        this.builder = builder;
    }

    /**
     * 按名称取drawable资源，取不到返回null
     */
    private Drawable getDrawableRes(Context context, String drawableName) {
        // Returns null for a null context, an empty name, or any exception from the lookup. render
        // uses a null result for "ic_ad_close" as a reason to refuse rendering.
        try {
            if (context != null && !TextUtils.isEmpty(drawableName)) {
                return ResourcesCompat.getDrawable(context.getResources(), ResourceUtil.getResId("drawable", drawableName), null);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * 清空广告布局并从父布局中移除
     */
    public void destroy() {
        // Only the builder's ad layout is emptied and detached here; the root view passed to
        // render is detached by the close button's click handler.
        if (builder != null && builder.getNativeAdLayout() != null) {
            ViewGroup nativeAdLayout = builder.getNativeAdLayout();
            nativeAdLayout.removeAllViews();
            if (nativeAdLayout.getParent() != null) {
                ((ViewGroup) nativeAdLayout.getParent()).removeView(nativeAdLayout);
            }
        }
    }

    /**
     * 把广告摆放进rootView，并添加到activity中
     *
     * @param activity
     * @param limitSize
     * @param renderListener
     * @param rootView
     */
    public void render(Activity activity,
                       LimitSize limitSize,
                       RenderListener renderListener,
                       RelativeLayout rootView) {
        // Rendering fails before any view is touched if the activity is gone, the root is missing,
        // or the close icon cannot be resolved.
        if (activity == null ||
                activity.isFinishing() ||
                rootView == null ||
                getDrawableRes(activity, "ic_ad_close") == null) {
            log(" render failure activity null or isFinishing or rootView null or ic_ad_close dump ");
            renderListener.onRenderFailure();
            return;
        }
        // The title, layout, image and action views are required. Icon, description, sponsored,
        // warning, feedback and price views are optional and are skipped when null.
        if (builder.getTitleView() == null ||
                builder.getNativeAdLayout() == null ||
                builder.getImageView() == null ||
                builder.getActionView() == null) {
            log(" render failure getTitleView null or getNativeAdLayout null or getImageView null or getActionView null");
            renderListener.onRenderFailure();
            return;
        }
        // The root is cleared and detached first so that the same root can be rendered again.
        // addContentView at the end would throw if the root still had a parent.
        rootView.removeAllViews();
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        rootView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true consumes every touch that reaches the root and is not handled by a child,
        // so taps on empty parts of the overlay do not reach views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The ad layout is added as a child of the root, so it must not already have a parent;
        // destroy detaches it.
        ViewGroup nativeAdLayout = builder.getNativeAdLayout();
        RelativeLayout.LayoutParams nativeAdLayoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeAdLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootView.addView(nativeAdLayout, nativeAdLayoutLp);
        //需要一个RelativeLayout，如果nativeAdLayout不是，就在里面加一个。
        RelativeLayout nativeAdLayoutRelativeLayout = null;
        // The BELOW and ALIGN_PARENT rules used below only work inside a RelativeLayout. Any other
        // ViewGroup gets an inner RelativeLayout that holds the content instead.
        if (nativeAdLayout instanceof RelativeLayout) {
            nativeAdLayoutRelativeLayout = (RelativeLayout) nativeAdLayout;
        } else {
            nativeAdLayoutRelativeLayout = new RelativeLayout(activity);
            nativeAdLayout.addView(nativeAdLayoutRelativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Example: with maxHeight 600 and the default imageAspectRatio 0.7, the container is 420
        // px. With maxWith 720 and aspectRatio 2, the image height is 360 px. When aspectRatio is
        // -1 the division yields a negative number, but only the branch below would use it, and
        // that branch is skipped.
        int imageContainerSize = (int) (limitSize.getMaxHeight() * builder.getImageAspectRatio());
        int imageViewHeight = (int) (limitSize.getMaxWith() / builder.getAspectRatio());
        int lowViewHeightPx = ScreenUtil.dip2px(activity, 130.0F);

        //设置了宽高比例的话，需要判断下容器高度。
        if (builder.getAspectRatio() != -1) {
            // Shrinks the container toward the image height, but never below lowViewHeightPx.
            // Example: container 420, image 360, and lowViewHeightPx 390 gives a container of
            // max(360, 390) = 390. If the container is already at or below lowViewHeightPx, or the
            // image is at least as tall as the container, nothing changes.
            if (imageViewHeight < imageContainerSize) {
                if (imageContainerSize > lowViewHeightPx) {
                    log(" imageContainerSize " + imageContainerSize + " imageViewHeight " + imageViewHeight + " lowViewHeightPx " + lowViewHeightPx
                            + " getAspectRatio " + builder.getAspectRatio());
                    imageContainerSize = imageViewHeight < lowViewHeightPx ? lowViewHeightPx : imageViewHeight;
                    imageViewHeight = imageContainerSize;
                }
            }
        }

        log(" imageContainerSize " + imageContainerSize + " imageViewHeight " + imageViewHeight + " lowViewHeightPx " + lowViewHeightPx
                + " getAspectRatio " + builder.getAspectRatio());
        //设置image 的容器
        RelativeLayout imageContainerIdRl = new RelativeLayout(activity);
        // Generated ids are needed so the text container can be positioned BELOW this one.
        imageContainerIdRl.setId(View.generateViewId());
        // This height may be replaced later by the pre-draw listener when no aspect ratio is set.
        RelativeLayout.LayoutParams imageContainerIdLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                imageContainerSize);

        //设置的image容器之间的间隔，让广告看起来不需要那么拥挤。
        imageContainerIdRl.setPadding(LAYOUT_PADDING, 4, LAYOUT_PADDING, 4);
        imageContainerIdLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nativeAdLayoutRelativeLayout.addView(imageContainerIdRl, imageContainerIdLp);

        View imageView = builder.getImageView();
        // adjustViewBounds together with WRAP_CONTENT lets the ImageView take its drawable's
        // aspect ratio. CENTER_INSIDE scales the image down without cropping.
        if (imageView instanceof ImageView) {
            ImageView imageViewImageView = (ImageView) imageView;
            imageViewImageView.setAdjustViewBounds(true);
            imageViewImageView.setScaleType(ScaleType.CENTER_INSIDE);
        }
        imageView.setId(View.generateViewId());
        RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageContainerIdRl.addView(imageView, imageViewLp);
        // render adds the image, icon, title, description and action views to the builder's click
        // list. The sponsored, warning, feedback, price and AD-label views are not added.
        builder.getClickView().add(imageView);

        /** 以上的内容就是广告主图部分，下面的就是text部分赋予的。 */
        //text部分的容器，里面用相对布局随便放入text。
        RelativeLayout llContainerRl = new RelativeLayout(activity);
        llContainerRl.setId(View.generateViewId());
        llContainerRl.setPadding(10, 0, 10, 10);
        RelativeLayout.LayoutParams llContainerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacks the text area directly under the image container inside the same RelativeLayout.
        llContainerLp.addRule(RelativeLayout.BELOW, imageContainerIdRl.getId());
        nativeAdLayoutRelativeLayout.addView(llContainerRl, llContainerLp);

        //关闭按钮的初始化
        RelativeLayout adCloseButtonRl = new RelativeLayout(activity);
        adCloseButtonRl.setId(View.generateViewId());
        // Closing empties the root, which also removes the ad layout from it, detaches the root
        // from the activity, and only then tells the listener.
        adCloseButtonRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.removeAllViews();
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                renderListener.close();
            }
        });

        //如果没设置宽高比例（-1）并且高度不固定，就需要预先等主图绘制出来，再来决定广告怎么摆放。
        if (builder.getAspectRatio() == -1 && !builder.isFixedHeight()) {
            imageContainerIdRl.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                // 等待主图渲染完成。
                @Override
                public boolean onPreDraw() {
                    log(" onPreDraw imageView.getHeight() " + imageView.getHeight());
                    //主图没渲染出来，就再等下一次绘制。
                    if (!(imageView.getHeight() > 0)) {
                        return true;
                    }
                    // The listener is removed before the layout changes below so that it runs only
                    // once.
                    imageContainerIdRl.getViewTreeObserver().removeOnPreDrawListener(this);
                    int height = imageView.getHeight();
                    // Example with lowViewHeightPx 390: an image 300 px tall and a computed
                    // container of 420 gives a height of 390. If the computed container is 350,
                    // the height stays at 300. An image of 400 or more is always used as is.
                    if (height < lowViewHeightPx) {
                        //容器按比例算出的高度大于lowViewHeightPx时，用lowViewHeightPx。
                        int containerHeight = (int) (limitSize.getMaxHeight() * builder.getImageAspectRatio());
                        if (containerHeight > lowViewHeightPx) {
                            height = lowViewHeightPx;
                        }
                    }

                    log(" height " + height);
                    //高度重新赋予这个imageContainerIdRl的高度
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageContainerIdRl.getLayoutParams();
                    lp.height = height;
                    imageContainerIdRl.setLayoutParams(lp);
                    nativeAdLayout.setBackgroundColor(Color.WHITE);

                    /*  设定关闭按钮,并且添加进入容器中 */
                    adCloseButtonRl.setBackground(getDrawableRes(activity, "ic_ad_close"));
                    // The close button is 48 by 48 pixels, with 4 px margins, at the top of the
                    // image container.
                    RelativeLayout.LayoutParams adCloseButtonRlLp = new RelativeLayout.LayoutParams(48, 48);
                    adCloseButtonRlLp.topMargin = 4;
                    adCloseButtonRlLp.rightMargin = 4;
                    adCloseButtonRlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // addRule with a single argument sets the rule without an anchor, so the
                    // builder's value must be such a rule; the default is ALIGN_PARENT_RIGHT.
                    adCloseButtonRlLp.addRule(builder.getCloseButtonLocation());
                    imageContainerIdRl.addView(adCloseButtonRl, adCloseButtonRlLp);
                    // Returning false cancels this frame, so the new container height and the
                    // close button appear in the next frame rather than the old layout being drawn
                    // once.
                    return false;
                }
            });
        } else {
            // With an aspect ratio or a fixed height, the container height is already final, so
            // the background and close button are applied at once.
            nativeAdLayout.setBackgroundColor(Color.WHITE);
            llContainerRl.setVisibility(View.VISIBLE);

            /*  设定关闭按钮,并且添加进入容器中 */
            adCloseButtonRl.setBackground(getDrawableRes(activity, "ic_ad_close"));
            RelativeLayout.LayoutParams adCloseButtonRlLp = new RelativeLayout.LayoutParams(48, 48);
            adCloseButtonRlLp.topMargin = 4;
            adCloseButtonRlLp.rightMargin = 4;
            adCloseButtonRlLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adCloseButtonRlLp.addRule(builder.getCloseButtonLocation());
            imageContainerIdRl.addView(adCloseButtonRl, adCloseButtonRlLp);
        }

        /** 设置小图标 **/
        int iconSize = (int) (limitSize.getMaxHeight() * 0.13f);
        ImageView tempIconView = null;
        // An icon view that is not an ImageView is ignored entirely: it is neither added to the
        // layout nor to the click list.
        if (builder.getIconView() instanceof ImageView) {
            tempIconView = (ImageView) builder.getIconView();
            tempIconView.setId(View.generateViewId());
            tempIconView.setScaleType(ScaleType.FIT_XY);
            RelativeLayout.LayoutParams iconViewLp = new RelativeLayout.LayoutParams(iconSize,
                    iconSize);
            iconViewLp.addRule(RelativeLayout.ALIGN_PARENT_START);
            iconViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            llContainerRl.addView(tempIconView, iconViewLp);
            builder.getClickView().add(tempIconView);
        }
        // Holds the id of the view the action button is placed BELOW. It becomes the icon when
        // there is one, otherwise the lowest text view reached, and -1 falls back to the bottom of
        // the text container.
        int bottomAlignView = -1;
        if (tempIconView != null) {
            bottomAlignView = tempIconView.getId();
        }
        //标题
        TextView titleTextView = builder.getTitleView();
        titleTextView.setId(View.generateViewId());
        titleTextView.setMaxLines(2);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextViewLp.leftMargin = 10;
        titleTextViewLp.bottomMargin = 2;
        if (tempIconView != null) {
            titleTextViewLp.addRule(RelativeLayout.RIGHT_OF, tempIconView.getId());
        } else {
            bottomAlignView = titleTextView.getId();
            titleTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_START);
            titleTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        llContainerRl.addView(titleTextView, titleTextViewLp);
        // Counts the text views that actually hold text (title, description, sponsored, warning).
        // With an icon, once three of them are non-empty, the action button moves under the lowest
        // text instead of under the icon.
        int countHeight = 0;
        if (!TextUtils.isEmpty(titleTextView.getText())) {
            countHeight++;
        }
        builder.getClickView().add(titleTextView);

        //描述
        TextView descTextView = builder.getDescView();
        if (descTextView != null) {
            descTextView.setId(View.generateViewId());
            descTextView.setMaxLines(1);
            descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            descTextView.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams descTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            descTextViewLp.leftMargin = 10;
            descTextViewLp.bottomMargin = 2;
            descTextViewLp.addRule(RelativeLayout.BELOW, titleTextView.getId());
            if (tempIconView != null) {
                descTextViewLp.addRule(RelativeLayout.RIGHT_OF, tempIconView.getId());
            }
            llContainerRl.addView(descTextView, descTextViewLp);
            builder.getClickView().add(descTextView);
            if (!TextUtils.isEmpty(descTextView.getText())) {
                countHeight++;
            }

            // With an icon the anchor stays on the icon; without one, the description becomes the
            // anchor.
            bottomAlignView = tempIconView != null ? bottomAlignView : descTextView.getId();

            //Sponsored
            if (builder.getSponsoredView() != null) {
                TextView sponsoredTextView = builder.getSponsoredView();
                sponsoredTextView.setId(View.generateViewId());
                sponsoredTextView.setMaxLines(1);
                sponsoredTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                sponsoredTextView.setEllipsize(TextUtils.TruncateAt.END);
                sponsoredTextView.setTextColor(Color.GRAY);
                RelativeLayout.LayoutParams sponsoredTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sponsoredTextViewLp.leftMargin = 8;
                if (tempIconView != null) {
                    sponsoredTextViewLp.addRule(RelativeLayout.RIGHT_OF, tempIconView.getId());
                }
                sponsoredTextViewLp.addRule(RelativeLayout.BELOW, descTextView.getId());
                llContainerRl.addView(sponsoredTextView, sponsoredTextViewLp);
                if (!TextUtils.isEmpty(sponsoredTextView.getText())) {
                    countHeight++;
                }

                //没有图标或者文字行数达到3行时，按钮放在最下面的文字下方
                if (tempIconView == null || countHeight >= 3) {
                    bottomAlignView = sponsoredTextView.getId();
                }
                //扩展Sponsored下面
                if (builder.getWarningTextView() != null) {
                    TextView tempWarningTextView = builder.getWarningTextView();
                    tempWarningTextView.setId(View.generateViewId());
                    tempWarningTextView.setMaxLines(1);
                    tempWarningTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                    tempWarningTextView.setEllipsize(TextUtils.TruncateAt.END);
                    tempWarningTextView.setTextColor(Color.GRAY);
                    RelativeLayout.LayoutParams tempWarningTextViewVLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tempWarningTextViewVLp.topMargin = 4;
                    tempWarningTextViewVLp.addRule(RelativeLayout.BELOW, sponsoredTextView.getId());
                    // The RIGHT_OF rule added after addView still applies, because the view keeps
                    // this same params object until layout runs.
                    llContainerRl.addView(tempWarningTextView, tempWarningTextViewVLp);
                    if (tempIconView != null) {
                        tempWarningTextViewVLp.addRule(RelativeLayout.RIGHT_OF, tempIconView.getId());
                    }
                    if (!TextUtils.isEmpty(tempWarningTextView.getText())) {
                        countHeight++;
                    }
                    if (tempIconView == null || countHeight >= 3) {
                        bottomAlignView = tempWarningTextView.getId();
                    }
                }
            }
        }

        //广告行为表现行
        TextView actionTextView = builder.getActionView();
        actionTextView.setId(View.generateViewId());
        actionTextView.setTextColor(Color.BLACK);
        actionTextView.setGravity(Gravity.CENTER);
        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        actionTextView.setBackgroundColor(Color.GRAY);
        // The action button spans the container width minus 4 px on each side, with a height of 10
        // percent of maxHeight; for example, 600 gives 60 px.
        RelativeLayout.LayoutParams actionTextViewLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (limitSize.getMaxHeight() * 0.1f));
        actionTextViewLp.topMargin = 6;
        actionTextViewLp.leftMargin = 4;
        actionTextViewLp.rightMargin = 4;
        if (bottomAlignView != -1) {
            actionTextViewLp.addRule(RelativeLayout.BELOW, bottomAlignView);
        } else {
            actionTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        actionTextViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llContainerRl.addView(actionTextView, actionTextViewLp);
        builder.getClickView().add(actionTextView);

        //反馈图标或AD标识的位置
        int adLabelViewId = -1;
        if (builder.getFeedbackView() != null) {
            ImageView tempFeedbackView = builder.getFeedbackView();
            tempFeedbackView.setId(View.generateViewId());
            tempFeedbackView.setScaleType(ScaleType.FIT_XY);
            // The feedback icon is fixed at 70 by 70 pixels.
            RelativeLayout.LayoutParams tempFeedbackViewLp = new RelativeLayout.LayoutParams(70, 70);
            tempFeedbackViewLp.bottomMargin = 6;
            tempFeedbackViewLp.addRule(RelativeLayout.ABOVE, actionTextView.getId());
            tempFeedbackViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llContainerRl.addView(tempFeedbackView, tempFeedbackViewLp);
            adLabelViewId = tempFeedbackView.getId();
        } else {
            TextView adTextView = new TextView(activity);
            adTextView.setText("AD");
            adTextView.setId(View.generateViewId());
            adTextView.setTextColor(Color.BLACK);
            adTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            RelativeLayout.LayoutParams adTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adTextViewLp.bottomMargin = 6;
            adTextViewLp.addRule(RelativeLayout.ABOVE, actionTextView.getId());
            adTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            llContainerRl.addView(adTextView, adTextViewLp);
            adLabelViewId = adTextView.getId();
        }
        //价格
        if (builder.getPriceText() != null) {
            TextView priceText = builder.getPriceText();
            priceText.setId(View.generateViewId());
            priceText.setMaxLines(1);
            priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            priceText.setEllipsize(TextUtils.TruncateAt.END);
            priceText.setTextColor(Color.GRAY);
            RelativeLayout.LayoutParams priceTextLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            priceTextLp.addRule(RelativeLayout.LEFT_OF, adLabelViewId);
            priceTextLp.addRule(RelativeLayout.ABOVE, actionTextView.getId());
            llContainerRl.addView(priceText, priceTextLp);
        }
        // Success is reported before the root is attached. On the pre-draw path it is also
        // reported before the image container's final height and the close button have been
        // applied.
        renderListener.onRenderSuccess(builder);
        // Sizes the root to exactly maxWith by maxHeight, offset by topX and topY as margins.
        // Example: new LimitSize(0, 100, 720, 600) places a 720 by 600 block 100 px from the top.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(limitSize.getMaxWith(), limitSize.getMaxHeight());
        lps.leftMargin = limitSize.getTopX();
        lps.topMargin = limitSize.getTopY();
        activity.addContentView(rootView, lps);
    }

    /**
     * Collects the ad's views and layout options; each setter returns the builder so calls can be
     * chained before build().
     */
    public static class Builder {
        private ViewGroup nativeAdLayout = null;
        //广告主图图片
        private View imageView = null;
        //广告icon图片
        private View iconView = null;
        //广告标题
        private TextView titleView = null;
        //广告描述
        private TextView descView = null;
        //广告按钮
        private TextView actionView = null;
        //广告sponsoredView
        private TextView sponsoredView;
        //广告警告
        private TextView warningTextView = null;
        //反馈图标
        private ImageView feedbackView = null;

        //广告主图容器高度占广告最大高度的比例
        private float imageAspectRatio = 0.7f;
        /**
         * When true, render skips waiting for the image to be measured even if no aspect ratio is
         * set, and keeps the height computed from imageAspectRatio.
         */
        private boolean isFixedHeight = false;
        //关闭按钮 位置
        private int closeButtonLocation = RelativeLayout.ALIGN_PARENT_RIGHT;
        //宽高比例，主图高度按 最大宽度 / 比例 计算，-1表示没设置
        private float aspectRatio = -1;

        // 展示价格
        private TextView priceText;
        //点击列表，点击上面的某一个部件，原生广告就可以点击跳转。
        private List<View> clickView = new ArrayList<>();

        /**
         * 用当前构造器创建NativeBigContainer
         *
         * @return NativeBigContainer
         */
        public NativeBigContainer build() {
            return new NativeBigContainer(this);
        }

        public TextView getActionView() {
            return actionView;
        }

        public float getAspectRatio() {
            return aspectRatio;
        }

        public List<View> getClickView() {
            return clickView;
        }

        public int getCloseButtonLocation() {
            return closeButtonLocation;
        }

        public TextView getDescView() {
            return descView;
        }

        public ImageView getFeedbackView() {
            return feedbackView;
        }

        public View getIconView() {
            return iconView;
        }

        public float getImageAspectRatio() {
            return imageAspectRatio;
        }

        public View getImageView() {
            return imageView;
        }

        public ViewGroup getNativeAdLayout() {
            return nativeAdLayout;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getSponsoredView() {
            return sponsoredView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getWarningTextView() {
            return warningTextView;
        }

        public boolean isFixedHeight() {
            return isFixedHeight;
        }

        public Builder setActionView(TextView actionView) {
            this.actionView = actionView;
            return this;
        }

        public Builder setAspectRatio(float aspectRatio) {
            // Zero is stored as -1 so render treats it as unset instead of dividing maxWith by
            // zero. Other values, including negative ones, are stored unchanged.
            this.aspectRatio = aspectRatio == 0 ? -1 : aspectRatio;
            return this;
        }

        public Builder setCloseButtonLocation(int closeButtonLocation) {
            this.closeButtonLocation = closeButtonLocation;
            return this;
        }

        public Builder setDescView(TextView descView) {
            this.descView = descView;
            return this;
        }

        public Builder setFeedbackView(ImageView feedbackView) {
            this.feedbackView = feedbackView;
            return this;
        }

        public Builder setFixedHeight(boolean fixedHeight) {
            this.isFixedHeight = fixedHeight;
            return this;
        }

        public Builder setIconView(View iconView) {
            this.iconView = iconView;
            return this;
        }

        /**
         * The fraction of LimitSize's maxHeight used as the image container height; the default is
         * 0.7.
         */
        public Builder setImageAspectRatio(float imageAspectRatio) {
            this.imageAspectRatio = imageAspectRatio;
            return this;
        }

        public Builder setImageView(View imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setNativeAdLayout(ViewGroup nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        public Builder setPriceText(TextView priceText) {
            this.priceText = priceText;
            return this;
        }

        public Builder setSponsoredView(TextView sponsoredView) {
            this.sponsoredView = sponsoredView;
            return this;
        }

        public Builder setTitleView(TextView titleView) {
            this.titleView = titleView;
            return this;
        }

        public Builder setWarningTextView(TextView warningTextView) {
            this.warningTextView = warningTextView;
            return this;
        }
    }

    /**
     * Pixel offset and maximum size for the whole ad. render uses these values both for the root's
     * layout params and as the base for the image, icon and action-button sizes. No value is
     * checked, so zero or negative sizes pass straight through.
     */
    public static class LimitSize {
        //位移x
        private int topX = 0;
        //位移y
        private int topY = 0;
        //最大宽
        private int maxWith = 0;
        //最大高度
        private int maxHeight = 0;

        /**
         * LimitSize
         *
         * @param topX
         * @param topY
         * @param maxWith
         * @param maxHeight
         */
        public LimitSize(int topX, int topY, int maxWith, int maxHeight) {
            // The constructor goes through the setters, which only assign the fields.
            setTopX(topX);
            setTopY(topY);
            setMaxWith(maxWith);
            setMaxHeight(maxHeight);
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getMaxWith() {
            return maxWith;
        }

        public int getTopX() {
            return topX;
        }

        public int getTopY() {
            return topY;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public void setMaxWith(int maxWith) {
            this.maxWith = maxWith;
        }

        public void setTopX(int topX) {
            this.topX = topX;
        }

        public void setTopY(int topY) {
            this.topY = topY;
        }

        @NonNull
        @Override
        public String toString() {
            // Used for logging; the label reads NativeBigLimitSize.
            return "NativeBigLimitSize{" +
                    "topX=" + topX +
                    ", topY=" + topY +
                    ", maxWith=" + maxWith +
                    ", maxHeight=" + maxHeight +
                    '}';
        }
    }

    /**
     * RenderListener
     */
    public interface RenderListener {
        /**
         * onRenderFailure is called when a precondition fails, before any view is changed.
         * onRenderSuccess is called once the layout is built, just before the root is attached.
         * close is called after the close button has detached the root.
         */
        void onRenderFailure();

        void onRenderSuccess(Builder builder);

        void close();
    }
}
