/*
 * Lists device vendors from a DevicesFactoryVO list and recycles rows through a view holder.
 * setDevices stores the caller's list by reference, and the count, item and id methods report an
 * empty result while that list is null or empty. VIP vendors get a logo at a fixed size computed
 * once in the constructor and a two-line subtitle. Other vendors hide the logo and keep a one-line
 * subtitle.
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
import com.gallelio.slidingmenu.ui.vo.DevicesFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 设备商户
 */

public class DevicesMallAdapter extends ContextBaseAdapter {
    /**
     * One params object shared by every VIP logo view.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private List<DevicesFactoryVO> items;

    public DevicesMallAdapter(Context mContext, DragListView listView) {
        super(mContext);
        // 计算列表项图片宽高
        int width = CommonUtils.getScreenWidth(mContext) / 4;
        int height = width * 170 / 200;
        itemLayoutParams = new LinearLayout.LayoutParams(width,
                height);
    }

    /**
     * 设置设备厂商集合
     *
     * @param devices 设备厂商集合
     */
    public void setDevices(List<DevicesFactoryVO> devices) {
        // Kept by reference, so later changes to the caller's list show up on the next redraw.
        this.items = devices;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (!CommonUtils.isListEmpty(items)) {
            size = items.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        DevicesFactoryVO item = null;
        if (!CommonUtils.isListEmpty(items)) {
            item = items.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        long itemId = 0;
        if (!CommonUtils.isListEmpty(items)) {
            // Ids are positions; a null or empty list reports 0.
            itemId = position;
        }

        return itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DevicesMallViewHolder holder;
        if (convertView == null) {
            holder = new DevicesMallViewHolder();
            convertView = inflater.inflate(R.layout.devices_mall_item, null);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_mall_img);
            holder.vipView = (TextView) convertView.findViewById(R.id.iv_VIP);
            holder.approveView = (TextView) convertView.findViewById(R.id.iv_approve);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_mall_name);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.tv_mall_type);
            holder.praiseView = (TextView) convertView.findViewById(R.id.tv_praise);

            convertView.setTag(holder);
        } else {
            holder = (DevicesMallViewHolder) convertView.getTag();
        }

        // Every visibility and max-line value below is set in both branches, because a recycled
        // row still carries the previous vendor's state.
        DevicesFactoryVO item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.praiseView.setText(String.valueOf(item.getPraiseNum()));
        holder.subTitleView.setText(item.getSubTitle());
        if (item.isVip()) {
            holder.subTitleView.setMaxLines(2);
            holder.logoView.setVisibility(View.VISIBLE);
            holder.logoView.setLayoutParams(itemLayoutParams);
            // 设置图片
            holder.logoView.setTag(item.getLogoPath());
            // The logo URL is also kept in the view's tag before the image loader is asked to
            // display it.
            ImageLoader.getInstance().displayImage(item.getLogoPath(), holder.logoView, ImageOptions.defaultItemOptions());
        } else {
            holder.subTitleView.setMaxLines(1);
            holder.logoView.setVisibility(View.GONE);
        }
        if (item.isVip()) {
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }
        if (item.isApprove()) {
            holder.approveView.setVisibility(View.VISIBLE);
        } else {
            holder.approveView.setVisibility(View.GONE);
        }

        return convertView;
    }

    class DevicesMallViewHolder {
        ImageView logoView;
        TextView vipView;
        TextView approveView;
        TextView nameView;
        TextView subTitleView;
        TextView praiseView;
    }
}
