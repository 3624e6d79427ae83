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

/**
 * Pages through SlideImageVO images in a ViewPager, creating a new ImageView for each page and
 * loading its URL through the image loader. Each page's view doubles as its key object, which is
 * what isViewFromObject checks. Taps are passed to the ImageClickListener, if one is set, together
 * with the tapped view, whose tag holds the page position.
 */
public class SlideImageAdapter extends PagerAdapter {
  private Context context = null;

  private List<SlideImageVO> images = null;

  private LinearLayout.LayoutParams imageParams = null;

  private ImageClickListener clickListener = null;

  public SlideImageAdapter(Context context) {
    this.context = context;
    // The same params object is shared by all pages: full width, with height wrapping the image.
    imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  public interface ImageClickListener {
    void onImageClick(View v);
  }

  @Override
  public int getCount() {
    // setImages must run with a non-null list before the pager asks for a count.
    return images.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object obj) {
    return view == obj;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView image = new ImageView(context);
    // FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    image.setLayoutParams(imageParams);
    // The position tag tells a click listener which page was tapped.
    image.setTag(position);
    String imageUrl = images.get(position).getUrl();
    ImageLoader.getInstance().displayImage(imageUrl, image, ImageOptions.defaultItemOptions()); 
    image.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (clickListener != null)
          clickListener.onImageClick(v);
      }
    });
    // pages are not created in index order, so the child position can't be used as the view index
    ((ViewPager) container).addView(image);
    return image;
  }

  /**
   * The view was returned as the page key, so the key is the view to remove.
   */
  @Override
  public void destroyItem(View container, int position, Object obj) {
    ((ViewPager) container).removeView((ImageView) obj);
  }

  public void setImages(List<SlideImageVO> images) {
    this.images = images;
  }

  public void setImageClickListener(ImageClickListener clickListener) {
    this.clickListener = clickListener;
  }

}
