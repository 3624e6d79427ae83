/*
 * Feeds a ViewPager with one full-width ImageView per slide, built fresh in instantiateItem and
 * loaded by URL through ImageLoader. The page view itself serves as the page key, so
 * isViewFromObject compares identity and destroyItem removes that same view. setSlides must run
 * before the pager calls getCount or builds a page.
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

public class SlideImagePagerAdapter2 extends PagerAdapter {
    private List<SlideImageVO> slides;
    private LinearLayout.LayoutParams itemLayoutParams;
    private Context context;
    private OnImageClickListener listener;

    public interface OnImageClickListener{
        void onImageClick(View view);
    }

    public SlideImagePagerAdapter2(Context context){
        this.context = context;
        // Full width with wrapped height; FIT_XY then stretches the image to whatever bounds
        // result.
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(itemLayoutParams);
        // The tag carries the page index, so an OnImageClickListener, which receives only the
        // view, can tell which slide was tapped.
        view.setTag(position);
        ImageLoader.getInstance().displayImage(slides.get(position).getUrl(), view, ImageOptions.defaultItemOptions());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onImageClick(view);
                }
            }
        });
        ((ViewPager) container).addView(view);

        // Returning the ImageView makes it the key object later handed to destroyItem and
        // isViewFromObject.
        return view;
    }
    /**
     * Overrides the View-parameter overload; object is the ImageView that instantiateItem returned
     * for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView)object);
    }

    public void setSlides(List<SlideImageVO> slides) {
        // Kept by reference, not copied; the count and pages follow the list as it stands whenever
        // the pager next asks.
        this.slides = slides;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}
