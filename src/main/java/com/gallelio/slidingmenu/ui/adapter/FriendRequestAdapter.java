/*
 * Lists incoming friend requests (RequestVO) with avatar, name, company and position, the request
 * message, and either pass and ignore buttons or a status label. setRequests stores the caller's
 * list as it is, and getCount returns 0 while that list is null or empty. Each row's deal result
 * decides between the buttons and the status text. Taps on the buttons report the row position to
 * the OnFriendRequestListener set with setListener, which may be absent.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.AppUiHelper;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.vo.RequestVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendRequestAdapter extends ContextBaseAdapter {

    private List<RequestVO> requests;

    /**
     * Optional receiver of button taps; while it is null, taps are dropped.
     */
    private OnFriendRequestListener listener;

    /**
     * Both callbacks receive the adapter position of the tapped row.
     */
    public interface OnFriendRequestListener {
        public void onIgnoreClick(int pos);

        public void onPassClick(int pos);
    }

    public void setListener(OnFriendRequestListener listener) {
        this.listener = listener;
    }

    public FriendRequestAdapter(Context context) {
        super(context);
    }

    public void setRequests(List<RequestVO> requests) {
        // Stored by reference with no copy, so edits to the caller's list show at the next redraw.
        this.requests = requests;
    }

    @Override
    public int getCount() {
        return !CommonUtils.isListEmpty(requests) ? requests.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Has no empty guard, so positions must stay below getCount.
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendRequestViewHolder holder = null;
        if (convertView == null) {
            holder = new FriendRequestViewHolder();
            convertView = inflater.inflate(R.layout.friend_request_item, null);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.verticalLineText = (TextView) convertView.findViewById(R.id.tv_vertical_line);
            holder.companyText = (TextView) convertView.findViewById(R.id.tv_user_company);
            holder.positionText = (TextView) convertView.findViewById(R.id.tv_user_position);
            holder.relationText = (TextView) convertView.findViewById(R.id.tv_recomend_relation);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_request_content);
            holder.passButton = (TextView) convertView.findViewById(R.id.btn_pass);
            holder.ignoreButton = (TextView) convertView.findViewById(R.id.btn_ignore);
            holder.dealedText = (TextView) convertView.findViewById(R.id.btn_dealed);
            convertView.setTag(holder);
        }
        else {
            holder = (FriendRequestViewHolder) convertView.getTag();
        }

        RequestVO vo = requests.get(position);

        // The avatar URL is also kept as the image view's tag next to the load request.
        holder.avatarImage.setTag(vo.getAvatarUrl());
        ImageLoader.getInstance().displayImage(vo.getAvatarUrl(), holder.avatarImage,
                ImageOptions.defaultItemOptions());

        holder.nameText.setText(vo.getNickName());

        // The divider hides only when both company and position are empty, so one non-empty value
        // is enough to show it.
        if (!(CommonUtils.isNullOrEmpty(vo.getCompany()) && CommonUtils.isNullOrEmpty(vo.getPostion())))
            holder.verticalLineText.setVisibility(View.VISIBLE);
        else
            holder.verticalLineText.setVisibility(View.GONE);

        AppUiHelper.setTruncatedNames(holder.companyText, holder.positionText, vo.getCompany(), vo.getPostion());
        holder.relationText.setText(vo.getRecommendRelationName());
        // A missing message still prints the prefix, followed by an empty string.
        holder.contentText.setText("留言："
                + (!CommonUtils.isNullOrEmpty(vo.getRequestContent()) ? vo.getRequestContent() : ""));

        // Only the pending result (GONING) shows the two buttons. The three settled results hide
        // them and show their own status label instead. The default case changes nothing, so
        // visibility stays as the view last had it.
        switch (vo.getDealResult()) {
        case GONING:
            holder.dealedText.setVisibility(View.GONE);
            holder.passButton.setVisibility(View.VISIBLE);
            holder.ignoreButton.setVisibility(View.VISIBLE);
            break;

        case ACCPTED:
            holder.dealedText.setVisibility(View.VISIBLE);
            holder.dealedText.setText("已通过");

            holder.passButton.setVisibility(View.GONE);
            holder.ignoreButton.setVisibility(View.GONE);
            break;

        case IGNORED:
            holder.dealedText.setVisibility(View.VISIBLE);
            holder.dealedText.setText("已忽略");

            holder.passButton.setVisibility(View.GONE);
            holder.ignoreButton.setVisibility(View.GONE);
            break;

        case REFUSED:
            holder.dealedText.setVisibility(View.VISIBLE);
            holder.dealedText.setText("已拒绝");

            holder.passButton.setVisibility(View.GONE);
            holder.ignoreButton.setVisibility(View.GONE);
            break;

        default:
            break;
        }

        // Re-tagging on every bind keeps recycled buttons reporting the row they currently show.
        holder.passButton.setTag(position);
        // Listeners are attached even while the buttons are hidden, and a new listener object is
        // made on each bind.
        holder.passButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPassClick((Integer) v.getTag());
            }
        });

        holder.ignoreButton.setTag(position);
        holder.ignoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onIgnoreClick((Integer) v.getTag());
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views, including both buttons and the status label.
     */
    class FriendRequestViewHolder {

        ImageView avatarImage;
        TextView nameText;
        TextView verticalLineText;
        TextView companyText;
        TextView positionText;
        TextView relationText;
        TextView contentText;
        TextView passButton;
        TextView ignoreButton;
        TextView dealedText;
    }

}
