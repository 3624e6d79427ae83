/*
 * Fills an image picker grid whose first cell is a camera tile, so grid position p shows
 * imagePaths[p - 1]. Each cell is a square one third of the screen wide. Tapping a cell's tick
 * toggles its path in selectedPaths, up to maxCount, and shows a toast at the cap. After every tap
 * the whole selection is reported to the listener. The constructor also pauses image loading while
 * the user drags the grid.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.activity.BaseActivity;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ImageChooseAdapter extends ContextBaseAdapter {
    private List<String> imagePaths;
    /**
     * Paths in the order they were tapped; getView reads it to pick each tick image, so the
     * selection survives row recycling.
     */
    private List<String> selectedPaths = new ArrayList<String>();
    /**
     * Overwritten by the constructor; a value of 1 also hides the tick on every cell.
     */
    private int maxCount = 9;
    private boolean hideSelectTip = false;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private SelectionListener listener;

    public ImageChooseAdapter(Context context, GridView gridView, int maxCount) {
        super(context);
        // Example: a screen 1080 px wide gives 360 x 360 cells; integer division drops any
        // remainder, so 1081 px also gives 360.
        int screenWidth = CommonUtils.getScreenWidth(context);
        int large = screenWidth / 3;
        itemLayoutParams = new RelativeLayout.LayoutParams(large, large);
        this.maxCount = maxCount;
        // The arguments mean pause-on-scroll is true and pause-on-fling is false.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
    }

    public interface SelectionListener {
        void onSelectionChanged(List<String> paths);
    }

    public void setSelectionListener(SelectionListener listener){
        this.listener = listener;
    }

    public void setImagePaths(List<String> imagePaths) {
        // Copies the list, so later changes to the caller's list don't shift grid positions until
        // this is called again.
        this.imagePaths = new ArrayList<String>(imagePaths);
    }

    public void setHideSelectTip(boolean hide) {
        this.hideSelectTip = hide;
    }

    @Override
    public int getCount() {
        // Needs setImagePaths first; the extra 1 is the camera cell at position 0.
        return (imagePaths.size() + 1);// 有照相机
    }

    @Override
    public Object getItem(int position) {
        // The camera cell has no path and returns null; every other position shifts back by one
        // into imagePaths.
        return position == 0 ? null : imagePaths.get(position - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GridItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_choose_img_grid_item, null);
            holder = new GridItemViewHolder();
            holder.normalLayout = convertView.findViewById(R.id.layout_nomal);
            holder.cameraLayout = convertView.findViewById(R.id.layout_camera);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.selectTip = (ImageView) convertView.findViewById(R.id.iv_select_tip);
            convertView.setTag(holder);
        } else {
            holder = (GridItemViewHolder) convertView.getTag();
        }
        if (position == 0) {
            // 第一张图片为照相机
            holder.cameraLayout.setVisibility(View.VISIBLE);
            holder.cameraLayout.setLayoutParams(itemLayoutParams);
            holder.normalLayout.setVisibility(View.GONE);
        } else {
            holder.cameraLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
            if(hideSelectTip || maxCount== 1){
                holder.selectTip.setVisibility(View.GONE);
            }else {
                holder.selectTip.setVisibility(View.VISIBLE);
            }
            // The tag stores the index into imagePaths, not the grid position, so the click
            // handler reads the path of whatever row this recycled view shows now.
            holder.selectTip.setTag(position - 1);
            holder.selectTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer index = (Integer) view.getTag();
                    String filePath = imagePaths.get(index);
                    if (selectedPaths.contains(filePath)) {
                        selectedPaths.remove(filePath);
                        ((ImageView) view).setImageResource(R.drawable.picture_icon_unselected);
                    } else {
                        // At the cap the tap is refused and the icon stays unselected, yet the
                        // listener below is still called with the unchanged list. The cast
                        // requires the adapter's context to be a BaseActivity.
                        if (selectedPaths.size() == maxCount) {
                            ((BaseActivity)context).showShortToast("最多选择" + maxCount + "张图片！");
                        } else {
                            selectedPaths.add(filePath);
                            ((ImageView) view).setImageResource(R.drawable.picture_icon_selected);
                        }
                    }
                    if(listener != null){
                        // Passes the live list itself, so a listener that keeps it also sees later
                        // taps.
                        listener.onSelectionChanged(selectedPaths);
                    }
                }
            });
            String path = imagePaths.get(position - 1);
            holder.imageView.setTag(path);
            holder.imageView.setLayoutParams(itemLayoutParams);
            ImageLoader.getInstance().displayImage(path, holder.imageView, ImageOptions.defaultItemOptions());
            // Set on every bind, because a recycled cell may still show the tick state of a
            // different path.
            if (selectedPaths.contains(path)) {
                holder.selectTip.setImageResource(R.drawable.picture_icon_selected);
            } else {
                holder.selectTip.setImageResource(R.drawable.picture_icon_unselected);
            }
        }
        return convertView;
    }

    class GridItemViewHolder {
        View normalLayout;
        View cameraLayout;
        ImageView imageView;
        ImageView selectTip;
    }
}
