/*
 * Lists date entries for a price trend selector, formatted by the TrendType fixed at construction.
 * Week rows show a relative-week label and a full date, month rows show year and month, and year
 * rows show only the year. The row at selectedPosition gets a highlight color, and all other rows
 * are white.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.vo.DateItem;
import com.velrilin.main.R;

import java.util.List;

/**
 * 价格日期adaper
 * 
 * 
 */
public class PriceTrendDateAdapter extends ContextBaseAdapter{

	/**
	 * Fixed in the constructor; getView switches on it for every row.
	 */
	public enum TrendType {
		/**
		 * 星期
		 */
		WEEK,
		/**
		 * 月份
		 */
		MONTH,
		
		/**
		 * 年
		 */
		YEAY;

	}

	TrendType trendType;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPosition is called; a new
	 * value shows only when rows are drawn again.
	 */
	int selectedPosition;

	public TrendType getTrendType() {
		return trendType;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public PriceTrendDateAdapter(Context context, TrendType trendType) {
		super(context);
		this.trendType = trendType;
	}

	/**
	 * Stored by reference; setDates must be called before getCount or getView runs.
	 */
	List<DateItem> dates;

	public void setDates(List<DateItem> dates) {
		this.dates = dates;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.price_trend_date, null);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_trend_time);
			holder.weekDayView = (TextView) convertView.findViewById(R.id.tv_trend_weekDay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String weekDoc = null;
		switch (trendType) {
		case WEEK:
			// Position 0 is the current week and positions 1 to 11 count weeks back, so position 3
			// gets the three-weeks-ago label; positions above 11 get a null label, which shows as
			// empty text.
			weekDoc = position == 0 ? "本周" : position == 1 ? "一周前" : position == 2 ? "两周前" : position == 3 ? "三周前"
					: position == 4 ? "四周前" : position == 5 ? "五周前"
							: position == 6 ? "六周前" : position == 7 ? "七周前" : position == 8 ? "八周前" : position == 9 ? "九周前"
									: position == 10 ? "十周前" : position == 11 ? "十一周前" : null;
			if (selectedPosition == position) {
				// Week mode highlights both text views with a fixed color, while month and year
				// modes use a color resource on the date only.
				holder.dateView.setTextColor(Color.parseColor("#ff8000"));
				holder.weekDayView.setTextColor(Color.parseColor("#ff8000"));
			} else {
				holder.dateView.setTextColor(context.getResources().getColor(R.color.color_white));
				holder.weekDayView.setTextColor(context.getResources().getColor(R.color.color_white));
			}
			holder.weekDayView.setVisibility(View.VISIBLE);
			holder.weekDayView.setText(weekDoc);
			// Size 10 is in scaled pixels and is set only in week mode, where the date shares the
			// row with the week label.
			holder.dateView.setTextSize(10);
			// Year, month and day are joined with unit suffixes and no zero padding.
			holder.dateView.setText(dates.get(position).getYear() + "年" + dates.get(position).getMonth() + "月" + dates.get(position).getDay() + "日");

			break;

		case MONTH:
			if (selectedPosition == position) {
				holder.dateView.setTextColor(context.getResources().getColor(R.color.factory_font_select));
			} else {
				holder.dateView.setTextColor(context.getResources().getColor(R.color.color_white));
			}
			holder.dateView.setText(dates.get(position).getYear() + "年" + dates.get(position).getMonth() + "月");
			break;

		case YEAY:
			if (selectedPosition == position) {
				holder.dateView.setTextColor(context.getResources().getColor(R.color.factory_font_select));
			} else {
				holder.dateView.setTextColor(context.getResources().getColor(R.color.color_white));
			}
			holder.dateView.setText(dates.get(position).getYear() + "年");
			break;

		default:
			break;
		}

		return convertView;
	}

	class ViewHolder {
		TextView dateView;
		TextView weekDayView;

	}

}
