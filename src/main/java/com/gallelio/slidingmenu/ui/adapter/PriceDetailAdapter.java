/*
 * Lists ProductVO2 price records, each row showing material, price, origin and description, with a
 * report button and a clickable name. Clicks find the record again through the position stored in
 * the clicked view's tag. A report click passes two fields of the record to the
 * PriceReportListener; a name click opens UserPriceInfoActivity with three extras.
 */
package com.gallelio.slidingmenu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.activity.UserPriceInfoActivity;
import com.gallelio.slidingmenu.ui.vo.ProductVO2;
import com.velrilin.main.R;

import java.util.List;

public class PriceDetailAdapter extends ContextBaseAdapter {

  List<ProductVO2> prices;

  /**
   * Receives report clicks: the record's brand parsed as an int, and its color string.
   */
  public interface PriceReportListener {
    void onReport(int type, String like);
  }

  private PriceReportListener reportListener;

  public PriceDetailAdapter(Context context) {
    super(context);
  }

  public void setReportListener(PriceReportListener reportListener) {
    this.reportListener = reportListener;
  }

  public void setPrices(List<ProductVO2> prices) {
    this.prices = prices;
  }

  @Override
  public int getCount() {
    // setPrices must be called with a non-null list before the list view asks for a count.
    return prices.size();
  }

  @Override
  public Object getItem(int index) {
    return prices.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    PriceDetailHolder holder = null;
    if (convertView == null) {
      holder = new PriceDetailHolder();
      convertView = inflater.inflate(R.layout.price_detail_item, null);

      holder.name = (TextView) convertView.findViewById(R.id.tv_pDetail_nameNick);
      holder.price = (TextView) convertView.findViewById(R.id.tv_pDetail_price);
      holder.time = (TextView) convertView.findViewById(R.id.tv_pDetail_time);
      holder.recordCount = (TextView) convertView.findViewById(R.id.tv_pDetail_recordCount);
      holder.report = (Button) convertView.findViewById(R.id.btn_pDetail_report);
      convertView.setTag(holder);

    } else {
      holder = (PriceDetailHolder) convertView.getTag();
    }

    holder.name.setText(prices.get(position).getMaterial());
    // Appending to an empty string turns the getPrice value into text.
    holder.price.setText("" + prices.get(position).getPrice());
    holder.time.setText(prices.get(position).getOrigin());
    holder.recordCount.setText(prices.get(position).getDescription());

    // The row's position goes into the button and name tags, so the click handlers, which are
    // replaced on every bind, read the record currently shown in that row.
    holder.report.setTag(position);
    holder.name.setTag(position);
    holder.report.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, a report click does nothing. A brand that is not a decimal integer
        // makes Integer.parseInt throw NumberFormatException.
        if (reportListener != null)
          reportListener.onReport(Integer.parseInt(prices.get((Integer) v.getTag()).getBrand()),
              prices.get((Integer) v.getTag()).getColor());
      }
    });

    holder.name.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The extras option, userId and desc carry the record's model, color and category. The
        // activity is started from the adapter's context.
        Intent intent = new Intent(context, UserPriceInfoActivity.class);
        intent.putExtra("option", prices.get((Integer) v.getTag()).getModel());
        intent.putExtra("userId", prices.get((Integer) v.getTag()).getColor());
        intent.putExtra("desc", prices.get((Integer) v.getTag()).getCategory());
        context.startActivity(intent);

      }
    });
    return convertView;
  }

  class PriceDetailHolder {
    TextView name;

    TextView price;

    TextView time;

    TextView recordCount;

    Button report;
  }
}
