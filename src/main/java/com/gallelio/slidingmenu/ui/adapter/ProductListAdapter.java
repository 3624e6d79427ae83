/*
 * Binds ProductVO entries to cells showing a name and a network image. The image shows only when
 * the small-image field is non-empty and is an http or https URL. The image size is computed once
 * in the constructor and applied to every bound cell, and item ids come from the products' own
 * ids.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.ProductVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductListAdapter extends ContextBaseAdapter {

  private List<ProductVO> products = null;

  private LinearLayout.LayoutParams imageParams = null;

  public ProductListAdapter(Context context) {
    super(context);
    // Two images fit across the screen after 22 dp is taken off, with height at 190/300 of the
    // width. If dpToPx gives 66 px on a 1080 px screen, the width is (1080-66)/2 = 507 and the
    // height is 507*190/300 = 321.
    int imageWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 22.0F)) / 2;
    int imageHeight = imageWidth * 190 / 300;
    imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
  }

  public void setProducts(List<ProductVO> products) {
    this.products = products;

  }

  @Override
  public int getCount() {
    return products != null ? products.size() : 0;
  }

  @Override
  public Object getItem(int index) {
    return products != null && products.size() > 0 ? products.get(index) : null;
  }

  @Override
  public long getItemId(int position) {
    // The id is the product's own getId value; a null or empty list gives 0.
    return products != null && products.size() > 0 ? products.get(position).getId() : 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ProductHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.product_list_item, null);
      holder = new ProductHolder();
      holder.name = (TextView) convertView.findViewById(R.id.tv_product_name);
      holder.logo = (ImageView) convertView.findViewById(R.id.iv_product_logo);
      convertView.setTag(holder);
    } else {
      holder = (ProductHolder) convertView.getTag();
    }
    // Size is applied on every bind, so cells inflated before any product was bound still get it.
    holder.logo.setLayoutParams(imageParams);
    ProductVO product = products.get(position);
    // URLUtil.isNetworkUrl accepts http and https URLs. Anything else, such as a local path, hides
    // the image instead of loading it.
    if (!CommonUtils.isNullOrEmpty(product.getSmallImg())
        && URLUtil.isNetworkUrl(product.getSmallImg())) {
      holder.logo.setVisibility(View.VISIBLE);
      ImageLoader.getInstance().displayImage(product.getSmallImg(), holder.logo, ImageOptions.defaultItemOptions()); 
    } else {
      holder.logo.setVisibility(View.GONE);
    }
   
    holder.name.setText(product.getName());

    return convertView;
  }

  public class ProductHolder {
    public TextView name;

    public ImageView logo;
  }

}
