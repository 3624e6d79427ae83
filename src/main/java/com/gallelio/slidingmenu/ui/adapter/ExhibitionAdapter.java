/*
 * Lists exhibitions from an ExhibitionVO list and skips the first entry when hasHeader is set.
 * getCount, getItem and getView all apply the same one-entry shift, so with a header, row n shows
 * entry n+1. Each row shows an icon only for http or https URLs, a type badge for types 1 and 2, a
 * name capped at 16 characters, the dues and the venue.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.ExhibitionVO;
import com.velrilin.main.R;

import java.util.List;

/**
 * 推荐展会列表适配器
 */
public class ExhibitionAdapter extends ContextBaseAdapter {

    private List<ExhibitionVO> exhibitions;
    /**
     * True means the first entry is not drawn as a row.
     */
    private boolean hasHeader;

    public ExhibitionAdapter(Context context, DragListView listView) {
        super(context);
    }

    /**
     * 设置推荐展会
     *
     * @param exhibitions 展会集合
     * @param hasHeader   是否有头部
     */
    public void setExhibitions(List<ExhibitionVO> exhibitions, boolean hasHeader) {
        // Stored by reference, not copied.
        this.exhibitions = exhibitions;
        this.hasHeader = hasHeader;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (hasHeader) {
            if (exhibitions != null) {
                // With a header, 5 entries give 4 rows, and a list of 0 or 1 entries gives 0
                // rather than a negative count.
                size = Math.max(0, exhibitions.size() - 1);
            }
        } else {
            if (exhibitions != null) {
                size = exhibitions.size();
            }
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        if (exhibitions != null && exhibitions.size() > 0) {
            // Shifted by one with a header, as getView is.
            return exhibitions.get(hasHeader ? position + 1 : position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the unshifted row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExhibitionViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exhibition_list_item, null);
            viewHolder = new ExhibitionViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.showname);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.showtime);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.showaddress);
            viewHolder.picView = (ImageView) convertView.findViewById(R.id.showpic);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_exhibition_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExhibitionViewHolder) convertView.getTag();
        }

        if (hasHeader) {
            // 有头部时跳过第一项
            position += 1;
        }
        ExhibitionVO exhibition = exhibitions.get(position);

        // 设置图片
        if (!CommonUtils.isNullOrEmpty(exhibition.getIconUrl()) && (URLUtil.isHttpUrl(exhibition.getIconUrl()) || URLUtil.isHttpsUrl(exhibition.getIconUrl()))) {
            // The icon is shown only when the URL is non-empty and starts with http or https;
            // otherwise the image view is removed from the layout.
            viewHolder.picView.setVisibility(View.VISIBLE);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(exhibition.getIconUrl(), viewHolder.picView, ImageOptions.defaultItemOptions());
        } else {
            viewHolder.picView.setVisibility(View.GONE);
        }

        // Types 1 and 2 set the text, colors and background on every bind, and any other type
        // hides the badge, so recycled rows never keep an old badge.
        if(exhibition.getExhibitionType()==1){
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.typeView.setText("研讨会");
            viewHolder.typeView.setBackgroundResource(R.drawable.exbition_talk_shape);
            viewHolder.typeView.setTextColor(Color.parseColor("#2c79cc"));
        }else if(exhibition.getExhibitionType()==2){
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.typeView.setText("展览会");
            viewHolder.typeView.setTextColor(Color.parseColor("#ff7400"));
            viewHolder.typeView.setBackgroundResource(R.drawable.exbition_shape);
        }else{
            viewHolder.typeView.setVisibility(View.GONE);
        }

        String name = exhibition.getName();
        // A 20-character name becomes its first 16 characters plus "...", 19 in all. Null names
        // pass through unchanged.
        if (name != null && name.length() > 16) {
            name = name.substring(0, 16) + "...";
        }
        viewHolder.nameView.setText(name);
        viewHolder.timeView.setText("会费：" + exhibition.getDues());
        // An empty or missing venue name falls back to a placeholder text.
        viewHolder.addressView.setText("会址：" + (!CommonUtils.isNullOrEmpty(exhibition.getPavilionName()) ? exhibition.getPavilionName() : "待定"));

        return convertView;
    }

    public class ExhibitionViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView addressView;
        public ImageView picView;
        public TextView typeView;
    }
}
