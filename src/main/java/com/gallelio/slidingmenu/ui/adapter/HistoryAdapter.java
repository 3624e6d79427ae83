/*
 * Shows a list of plain strings, one text row per entry, recycling rows through a holder stored in
 * the view tag. setItems only swaps the list reference.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.velrilin.main.R;

import java.util.List;

public class HistoryAdapter extends ContextBaseAdapter {

	private List<String> items;

	public HistoryAdapter(Context context) {
		super(context);
	}

	public void setItems(List<String> historyItems) {
		this.items = historyItems;
	}

	public int getCount() {
		return !CommonUtils.isListEmpty(items) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The size check repeats the emptiness test, so null comes back for both a null list and
		// an empty one.
		return (!CommonUtils.isListEmpty(items) && items.size() > 0) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, with 0 when there is no list.
		return !CommonUtils.isListEmpty(items) ? position : 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHolder holder = null;
		if (convertView == null) {
			holder = new HistoryHolder();
			convertView = inflater.inflate(R.layout.mall_history_item, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_mall_history);
			convertView.setTag(holder);
		} else {
			holder = (HistoryHolder) convertView.getTag();
		}

		// This reads the list directly, so it relies on the list being non-empty whenever getCount
		// reports rows.
		holder.textView.setText(items.get(position));

		return convertView;
	}

	class HistoryHolder {
		TextView textView;
	}
}
