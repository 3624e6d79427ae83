package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.MedicineFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists factories by name, subtitle and logo. Rows follow the order of the factory list.
 */
public class MedicineFactoryAdapter extends ContextBaseAdapter {
    private List<MedicineFactoryVO> factories;

    public MedicineFactoryAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to it appear once the adapter
     * is notified.
     */
    public void setFactories(List<MedicineFactoryVO> factories) {
        this.factories = factories;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows, so the adapter can be attached before any data
        // arrives.
        return !CommonUtils.isListEmpty(factories) ? factories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return !CommonUtils.isListEmpty(factories) ? factories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the factory id, so a row keeps its id when the list is reordered.
        return factories.get(position).getFactoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicineViewHolder holder;
        // Recycled rows reuse the holder stored in the tag and skip the view lookups.
        if (convertView == null) {
            holder = new MedicineViewHolder();
            convertView = inflater.inflate(R.layout.medicine_mall_contact_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.tv_contact_subTitle);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_child_factory_img);
            convertView.setTag(holder);
        } else {
            holder = (MedicineViewHolder) convertView.getTag();
        }

        MedicineFactoryVO factory = factories.get(position);
        holder.nameView.setText(factory.getName());
        holder.subTitleView.setText(factory.getSubTitle());
        ImageLoader.getInstance().displayImage(factory.getLogoPath(), holder.logoView, ImageOptions.defaultItemOptions());
        return convertView;
    }

    class MedicineViewHolder {
        TextView nameView;
        TextView subTitleView;
        ImageView logoView;
    }
}
