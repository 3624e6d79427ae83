/*
 * Supplies list rows for a feed of FeedFactoryVO entries, recycling each inflated row through a
 * view holder stored as the row view's tag. The caller hands in the list with setFeeds, and the
 * count, item and id methods fall back to 0 or null while that list is null or empty, so an
 * adapter without data shows no rows. getView fills in the name, praise count and subtitle, and
 * VIP entries alone get a visible logo, sized to a box computed once in the constructor, and a
 * two-line subtitle.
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
import com.gallelio.slidingmenu.ui.vo.FeedFactoryVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeedMallAdapter extends ContextBaseAdapter {

    private List<FeedFactoryVO> feeds;
    private LinearLayout.LayoutParams itemLayoutParams;

    public FeedMallAdapter(Context context, DragListView listView) {
        super(context);
        // The logo box is a quarter of the screen width wide, with height scaled by 170/200. On a
        // 1080-pixel-wide screen, size is 270 and height is 270*170/200 = 229 after integer
        // division. Multiplying before dividing keeps the rounding loss to that last step.
        int screenWidth = CommonUtils.getScreenWidth(context);
        int size = screenWidth / 4;
        int height = size * 170 / 200;
        this.itemLayoutParams = new LinearLayout.LayoutParams(size, height);
    }

    /**
     * Keeps the caller's list by reference without copying, and nothing here triggers a redraw.
     */
    public void setFeeds(List<FeedFactoryVO> data) {
        this.feeds = data;
    }

    @Override
    public int getCount() {
        return !CommonUtils.isListEmpty(feeds) ? feeds.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return !CommonUtils.isListEmpty(feeds) ? feeds.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, or 0 while there is no data.
        return !CommonUtils.isListEmpty(feeds) ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedMallViewHolder holder = null;
        // A fresh row is inflated and its children looked up once; a recycled row reuses the
        // holder stored as its tag.
        if (convertView == null) {
            holder = new FeedMallViewHolder();
            // Inflating with a null parent means layout parameters on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.feed_mall_item, null);

            holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_mall_img);
            holder.vipBadge = (TextView) convertView.findViewById(R.id.iv_VIP);
            holder.approveBadge = (TextView) convertView.findViewById(R.id.iv_Approve);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_mall_name);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_mall_type);
            holder.praiseText = (TextView) convertView.findViewById(R.id.tv_praise);

            convertView.setTag(holder);
        }
        else {
            holder = (FeedMallViewHolder) convertView.getTag();
        }

        // Reads the list without a guard, so this relies on getCount having reported this position
        // from the same list.
        FeedFactoryVO vo = feeds.get(position);
        String name = vo.getName();
        holder.nameText.setText(name);
        String praiseNum = String.valueOf(vo.getPraiseNum());
        holder.praiseText.setText(praiseNum);
        holder.subtitleText.setText(vo.getSubTitle());
        // Both branches set subtitle lines and logo visibility because rows are recycled. Hiding
        // the logo on non-VIP rows keeps a reused VIP row's image from showing.
        if (vo.isVip()) {
            holder.subtitleText.setMaxLines(2);
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.logoImage.setLayoutParams(itemLayoutParams);
            String logoPath = vo.getLogoPath();
            // The logo path is kept as the image view's tag alongside the load request.
            holder.logoImage.setTag(logoPath);
            ImageLoader.getInstance().displayImage(logoPath, holder.logoImage, ImageOptions.defaultItemOptions());
        }
        else {
            holder.subtitleText.setMaxLines(1);
            holder.logoImage.setVisibility(View.GONE);
        }

        // The VIP badge follows the same flag that decided the logo above.
        if (vo.isVip())
            holder.vipBadge.setVisibility(View.VISIBLE);
        else
            holder.vipBadge.setVisibility(View.GONE);

        if (vo.isApprove())
            holder.approveBadge.setVisibility(View.VISIBLE);
        else
            holder.approveBadge.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches the child views of one row so getView skips repeated lookups.
     */
    class FeedMallViewHolder {

        ImageView logoImage;
        TextView vipBadge;
        TextView approveBadge;
        TextView nameText;
        TextView subtitleText;
        TextView praiseText;

    }

}
