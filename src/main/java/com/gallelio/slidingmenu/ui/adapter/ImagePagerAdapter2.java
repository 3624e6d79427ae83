/*
 * Feeds a ViewPager with one ImageView per SlideImageVO, loading each page's URL through the
 * shared ImageLoader. setImages must be called before the pager asks for pages, since getCount and
 * instantiateItem read the list directly. Each page forwards taps to an optional
 * OnImageClickListener. The page's tag holds its position, so the listener can tell which image
 * was tapped from the view it receives.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.SlideImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagePagerAdapter2 extends PagerAdapter {

    private List<SlideImageVO> images;
    private LinearLayout.LayoutParams layoutParams;
    private Context context;
    
    /**
     * Tapping a page does nothing while this is null.
     */
    private OnImageClickListener listener;

    public interface OnImageClickListener {
        public void onClick2(View view);
    }
    
    public ImagePagerAdapter2(Context context) {
        this.context = context;
        this.layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Object instantiateItem(final ViewGroup container,
            final int position) {

        // A new view is built each time the pager instantiates a page; no page view is reused.
        ImageView displayImage = new ImageView(context);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        displayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        displayImage.setLayoutParams(layoutParams);
        displayImage.setTag(position);

        ImageLoader.getInstance().displayImage(images.get(position).getUrl(), displayImage,
                ImageOptions.defaultItemOptions());

        displayImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick2(v);
            }
        });

        ((ViewPager) container).addView(displayImage);
        return displayImage;
    }

    /**
     * Removes the same view that instantiateItem added and returned as the page key.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);

    }

    public void setImages(List<SlideImageVO> images) {
        this.images = images;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {

        return images.size();
    }

}
