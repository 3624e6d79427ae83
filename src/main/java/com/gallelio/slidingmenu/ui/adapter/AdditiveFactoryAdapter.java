/*
 * Backs a list of additive factories. The caller hands over a list through setFactories, then the
 * list view calls getCount and getView. getView inflates a row or reuses one, fills in the name
 * and subtitle, and has the shared ImageLoader fetch the logo. The list is kept by reference, so
 * edits the caller makes to it appear on the next redraw.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.AdditiveFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdditiveFactoryAdapter extends ContextBaseAdapter {
    /**
     * Null until setFactories runs; getCount and getItem treat null and empty alike as zero rows.
     */
    private List<AdditiveFactoryVO> factories;

    public AdditiveFactoryAdapter(Context context) {
        super(context);
    }

    public void setFactories(List<AdditiveFactoryVO> factories) {
        this.factories = factories;
    }

    @Override
    public int getCount() {
        return !CommonUtils.isListEmpty(factories) ? factories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of indexing into it.
        return !CommonUtils.isListEmpty(factories) ? factories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Indexes the list directly and reads the public factoryId field, so the position must be
        // below getCount.
        return factories.get(position).factoryId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdditiveViewHolder holder;
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            holder = new AdditiveViewHolder();
            convertView = inflater.inflate(R.layout.additive_mall_contact_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_name);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.tv_contact_subTitle);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_child_factory_img);
            convertView.setTag(holder);
        } else {
            holder = (AdditiveViewHolder) convertView.getTag();
        }

        AdditiveFactoryVO factory = factories.get(position);
        holder.nameView.setText(factory.name);
        holder.subTitleView.setText(factory.subTitle);
        // Runs on every bind, recycled or new, so a reused row gets this entry's logo rather than
        // the one it showed before.
        ImageLoader.getInstance().displayImage(factory.logoPath, holder.logoView, ImageOptions.defaultItemOptions());
        return convertView;
    }

    /**
     * Caches the three child views of one row; stored as that row's tag.
     */
    class AdditiveViewHolder {
        TextView nameView;
        TextView subTitleView;
        ImageView logoView;
    }
}
