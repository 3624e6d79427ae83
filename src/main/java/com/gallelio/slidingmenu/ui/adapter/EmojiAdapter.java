/*
 * Fills an emoji grid from a list of ResultVO entries, where getCode holds a drawable resource id.
 * The delete entry, found by comparing with the icon_emoji_del resource, always shows its icon.
 * Any other entry with empty detail text becomes a blank cell with no image and no background.
 * Rows are recycled through a view holder that remembers each row's original background.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.ui.vo.ResultVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private List<ResultVO> emojis;
    private LayoutInflater inflater;

    public EmojiAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An unset or empty list gives 0 cells.
        int size = 0;
        if (!CommonUtils.isListEmpty(emojis)) {
            size = emojis.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultVO result = emojis.get(position);
        EmojiViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new EmojiViewHolder();
            // 初始化自定义视图
            convertView = inflater.inflate(R.layout.layout_item_emoji, null);
            viewHolder.emojiView = (ImageView) convertView.findViewById(R.id.iv_emoji);
            // Captured once, when the row is inflated, so it can be restored on later binds.
            viewHolder.background = convertView.getBackground();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmojiViewHolder) convertView.getTag();
        }

        // 设置视图数据
        convertView.setBackground(viewHolder.background);
        if (result.getCode() == R.drawable.icon_emoji_del) {
            // 删除图标
            viewHolder.emojiView.setImageResource(result.getCode());
        } else {
            if (CommonUtils.isNullOrEmpty(result.getDetail())) {
                // 清空该位置
                viewHolder.emojiView.setImageDrawable(null);
                convertView.setBackground(null);
            } else {
                viewHolder.emojiView.setImageResource(result.getCode());
            }
        }

        return convertView;
    }

    /**
     * 表情视图表情
     */
    class EmojiViewHolder {
        ImageView emojiView;
        Drawable background;
    }

    /**
     * 设置表情集合
     *
     * @param emojis 表情集合
     */
    public void setEmojis(List<ResultVO> emojis) {
        // Copies the list, so the caller's later edits do not reach the grid.
        this.emojis = new ArrayList<>(emojis);
    }
}
