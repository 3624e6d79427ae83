/*
 * Binds MedicineFactoryVO entries to list rows showing name, praise count, subtitle and VIP and
 * approval badges, with a logo image only for VIP entries. The constructor sizes the logo once
 * from the screen width, and getView hands that single LayoutParams to every VIP row. setMedicines
 * keeps the caller's list by reference, so changes show once the list view is refreshed.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.MedicineFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MedicineMallAdapter extends ContextBaseAdapter {

  private List<MedicineFactoryVO> medicines = null;
  private LinearLayout.LayoutParams itemParams = null;

  public MedicineMallAdapter(Context context, DragListView listView) {
    super(context);
    // The logo is a quarter of the screen width, with height at 170/200 of that. On a 1080 px
    // screen it is 270 px wide and 270*170/200 = 229 px high, because integer division drops the
    // .5.
    int width = CommonUtils.getScreenWidth(context) / 4;
    int height = width * 170 / 200;
    itemParams = new LinearLayout.LayoutParams(width, height);
  }

  public void setMedicines(List<MedicineFactoryVO> medicines) {
    this.medicines = medicines;
  }

  @Override
  public int getCount() {
    return CommonUtils.isListEmpty(medicines) ? 0 : medicines.size();
  }

  @Override
  public Object getItem(int index) {
    return CommonUtils.isListEmpty(medicines) ? null : medicines.get(index);
  }

  @Override
  public long getItemId(int position) {
    // A null or empty list gives id 0; otherwise the position serves as the id.
    return CommonUtils.isListEmpty(medicines) ? 0 : position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MedicineMallHolder holder = null;
    // Views are looked up only when a row is first inflated; recycled rows get their holder back
    // from the tag.
    if (convertView == null) {
      holder = new MedicineMallHolder();
      convertView = inflater.inflate(R.layout.medicine_mall_item, null);
      holder.logo = (ImageView) convertView.findViewById(R.id.iv_mall_img);
      holder.vip = (TextView) convertView.findViewById(R.id.iv_VIP);
      holder.approve = (TextView) convertView.findViewById(R.id.iv_Approve);
      holder.name = (TextView) convertView.findViewById(R.id.tv_mall_name);
      holder.type = (TextView) convertView.findViewById(R.id.tv_mall_type);
      holder.praise = (TextView) convertView.findViewById(R.id.tv_praise);
      convertView.setTag(holder);
    } else {
      holder = (MedicineMallHolder) convertView.getTag();
    }
    MedicineFactoryVO medicine = medicines.get(position);
    holder.name.setText(medicine.getName());
    holder.praise.setText(String.valueOf(medicine.getPraiseNum()));
    holder.type.setText(medicine.getSubTitle());
    // Both branches set max lines and logo visibility because a recycled row keeps whatever the
    // previous entry left. VIP rows get two subtitle lines and a loaded logo; other rows get one
    // line and no logo.
    if (medicine.isVip()) {
      holder.type.setMaxLines(2);
      holder.logo.setTag(medicine.getLogoPath());
      holder.logo.setLayoutParams(itemParams);
      holder.logo.setVisibility(View.VISIBLE);
      // The image loader fetches the logo URL into the view with the shared default item options.
      ImageLoader.getInstance().displayImage(medicine.getLogoPath(), holder.logo, ImageOptions.defaultItemOptions()); 
    } else {
      holder.type.setMaxLines(1);
      holder.logo.setVisibility(View.GONE);
    }
    // The badges are set in both directions on every bind, so a recycled row never keeps the
    // previous entry's badges.
    if (medicine.isVip())
      holder.vip.setVisibility(View.VISIBLE);
    else
      holder.vip.setVisibility(View.GONE);
    if (medicine.isApprove())
      holder.approve.setVisibility(View.VISIBLE);
    else
      holder.approve.setVisibility(View.GONE);

    return convertView;
  }

  class MedicineMallHolder {
    ImageView logo;

    TextView vip;

    TextView approve;

    TextView name;

    TextView type;

    TextView praise;
  }

}
