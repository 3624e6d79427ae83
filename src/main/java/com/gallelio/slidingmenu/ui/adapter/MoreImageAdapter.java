/*
 * Shows up to nine bitmaps in a grid, one per cell, from a copy of the list given to setBitmaps. A
 * null entry shows the send_question_add_img drawable in its cell.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class MoreImageAdapter extends BaseAdapter {

  private Context context = null;

  private List<Bitmap> bitmaps = null;

  public MoreImageAdapter(Context context) {
    this.context = context;
  }

  public void setBitmaps(List<Bitmap> _bitmaps) {
    // Copying means later edits to the caller's list show only after setBitmaps is called again. A
    // null argument throws from the ArrayList copy constructor.
    bitmaps = new ArrayList<Bitmap>(_bitmaps);
  }

  @Override
  public int getCount() {
    // The count is capped at nine. With 12 bitmaps only positions 0 to 8 are shown; with 4 bitmaps
    // all four are shown.
    return bitmaps != null
        ? (bitmaps.size() > 9 ? 9 : bitmaps.size())
        : 0;
  }

  @Override
  public Object getItem(int index) {
    return bitmaps.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MoreImageHolder holder = null;
    if (convertView == null) {
      holder = new MoreImageHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_more_image, null);
      holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
      convertView.setTag(holder);
    } else {
      holder = (MoreImageHolder) convertView.getTag();
    }
    // Both branches set the image, so a recycled cell never shows the previous bitmap.
    Bitmap image = bitmaps.get(position);
    if (image == null)
      holder.image.setImageResource(R.drawable.send_question_add_img);
    else
      holder.image.setImageBitmap(image);

    return convertView;
  }

  class MoreImageHolder {
    ImageView image;
  }

}
