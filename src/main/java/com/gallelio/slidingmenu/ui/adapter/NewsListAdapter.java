/*
 * Binds NewsVO items to news rows with an optional thumbnail, a title coloured by read state, an
 * HTML-rendered summary and a subject badge. setNews copies the list and records whether the first
 * item is shown by a header outside this list. With that flag set, rows are shifted by one, so row
 * 0 shows item 1. getView overwrites the currentNews field on each call with the item being bound.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.common.ImageOptions;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.NewsVO;
import com.velrilin.main.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends ContextBaseAdapter {

  private List<NewsVO> newsList;

  private LinearLayout.LayoutParams imageParams = null;

  private NewsVO currentNews;

  private boolean hasHeader = false;

  public NewsListAdapter(Context context, DragListView listView) {
    super(context);
    // The thumbnail is a quarter of the screen width, with a 4:3 width-to-height ratio. On a 1080
    // px screen the width is 270 and the height is 270/4*3 = 67*3 = 201, because dividing first
    // truncates.
    int imageWidth = CommonUtils.getScreenWidth(this.context) / 4;
    int imageHeight = imageWidth / 4 * 3;
    imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
  }

  /**
   * The list is copied, so a null _news throws from the ArrayList copy constructor.
   */
  public void setNews(List<NewsVO> _news, boolean hasHeader) {
    newsList = new ArrayList<NewsVO>(_news);
    this.hasHeader = hasHeader;
  }

  @Override
  public int getCount() {
    // setNews must run before this adapter is queried. With a header flag and 10 items, 9 rows are
    // reported, showing items 1 to 9.
    return (hasHeader && !CommonUtils.isListEmpty(newsList)) ? newsList.size() - 1 : newsList.size();
  }

  @Override
  public Object getItem(int index) {
    return newsList.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Reading past the end of the list is caught, and the incoming convertView is returned
    // unchanged.
    try {
      currentNews = newsList.get(hasHeader ? (position + 1) : position);
    } catch (Exception e) {
      e.printStackTrace();
      return convertView;
    }
    NewsItemHolder holder = null;
    if (convertView == null) {
      holder = new NewsItemHolder();
      convertView = inflater.inflate(R.layout.online_news_item, null);
      holder.title = (TextView) convertView.findViewById(R.id.onlinetitle);
      holder.summary = (TextView) convertView.findViewById(R.id.onlineinstro);
      holder.pic = (ImageView) convertView.findViewById(R.id.onlinepic);
      holder.subjectLogo = (TextView) convertView.findViewById(R.id.tv_subject_logo);
      holder.commentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
      convertView.setTag(holder);
    } else {
      holder = (NewsItemHolder) convertView.getTag();
    }

    // title image
    if (!CommonUtils.isNullOrEmpty(currentNews.getIconPath())) {
      holder.pic.setVisibility(View.VISIBLE);
      holder.pic.setLayoutParams(imageParams);
      ImageLoader.getInstance().displayImage(currentNews.getIconPath(), holder.pic, ImageOptions.defaultItemOptions()); 
    } else {
      holder.pic.setVisibility(View.GONE);
    }

    // title
    holder.title.setText(currentNews.getTitle());

    // Read items get a gray title and unread ones a black title, reset on every bind.
    if (currentNews.isRead()) {
      holder.title.setTextColor(Color.GRAY);
    } else {
      holder.title.setTextColor(Color.BLACK);
    }

    // Subject items show the badge and hide the comment count; other items do the reverse. Either
    // way the summary is parsed as HTML, with a null summary shown as empty text.
    if (currentNews != null && currentNews.isSubject()) {
      holder.subjectLogo.setVisibility(View.VISIBLE);
      holder.commentCount.setVisibility(View.GONE);
      holder.summary.setText(Html.fromHtml((currentNews.getSummary() != null) ? currentNews
          .getSummary() : ""));
    } else {
      holder.subjectLogo.setVisibility(View.GONE);
      holder.commentCount.setVisibility(View.VISIBLE);
      
      holder.commentCount.setText(currentNews.getCommentCount() + "评论");
      holder.summary.setText(Html.fromHtml((currentNews.getSummary() != null) ? currentNews
          .getSummary() : ""));
    }
    // This runs after both branches, so the comment count ends up hidden on every row.
    holder.commentCount.setVisibility(View.GONE);
    return convertView;
  }

  public class NewsItemHolder {
    TextView title;

    TextView summary;

    ImageView pic;

    TextView subjectLogo;
    
    TextView commentCount;
  }

}
