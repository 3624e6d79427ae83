/*
 * Lets the user pick one font style from a list and reports the choice through confirm or cancel
 * callbacks. The bold flag on each TextStyleVO marks the selection: tapping a row sets it on that
 * font, clears it on the rest and refreshes the list so the adapter draws the selected radio
 * button. Both buttons dismiss the dialog and pass the last selected font, which is null if none
 * was ever tapped or drawn bold.
 */
package com.gallelio.slidingmenu.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.vo.TextStyleVO;
import com.velrilin.main.R;

import java.util.ArrayList;

public class FontSelectDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private OnFontSelectListener confirmListener;
	private OnFontSelectListener cancelListener;
	private Button confirmButton;
	private Button cancelButton;
	private ListView fontList;
	private FontAdapter fontAdapter;
	private TextStyleVO selectedFont;

	public FontSelectDialog(Context context) {
		this(context, 0, 0);
	}

	public FontSelectDialog(Context context, int theme, int defStyle) {
		super(context, R.style.dialog);
		// Hardware volume keys adjust the music stream while this dialog has focus.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.font_size_selected);
		confirmButton = (Button) findViewById(R.id.btnOne);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		fontList = (ListView) findViewById(R.id.listview);
		fontAdapter = new FontAdapter(context);
		fontList.setAdapter(fontAdapter);
		fontList.setOnItemClickListener(this);
		fontList.setDivider(null);
	}

	/**
	 * Returns the dialog so the call can be chained before show(); either listener may be null.
	 */
	public FontSelectDialog setListeners(OnFontSelectListener confirmListener,
			OnFontSelectListener cancelListener) {
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		return this;
	}

	/**
	 * The adapter keeps this list itself, not a copy, so tapping rows changes the bold flag on the
	 * caller's objects.
	 */
	public void setFonts(ArrayList<TextStyleVO> fonts) {
		if (fontAdapter != null) {
			fontAdapter.setFonts(fonts);
			fontAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			this.dismiss();
			// Cancel reports the same current selection as confirm; only the listener differs.
			if (cancelListener != null) {
				cancelListener.onFontSelected(selectedFont);
			}
			break;
		case R.id.btnOne:
			this.dismiss();
			if (confirmListener != null) {
				confirmListener.onFontSelected(selectedFont);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Exactly one font ends up bold, the one at the tapped position; e.g. tapping row 2 of 4
		// leaves rows 0, 1 and 3 plain.
		for (int i = 0; i < fontAdapter.getFonts().size(); i++) {
			TextStyleVO font = fontAdapter.getFonts().get(i);
			if (i == arg2) {
				font.setBold(true);
				selectedFont = font;
			} else {
				font.setBold(false);
			}
		}
		fontAdapter.notifyDataSetChanged();
	}

	public interface OnFontSelectListener {
		void onFontSelected(TextStyleVO font);
	}

	/**
	 * Binds each font to a row with a title and a radio-style option view, reusing row views
	 * through a holder kept in the view tag.
	 */
	class FontAdapter extends BaseAdapter {
		/**
		 * Holder for the row currently being bound; it is reassigned on every getView call.
		 */
		FontViewHolder holder;

		public class FontViewHolder {
			public TextStyleVO font;
			TextView titleView;
			public TextView optionView;
		}

		private Context context;
		private ArrayList<TextStyleVO> fonts;

		public FontAdapter(Context context) {
			super();
			this.context = context;
			this.fonts = new ArrayList<TextStyleVO>();
		}

		public ArrayList<TextStyleVO> getFonts() {
			return fonts;
		}

		public void setFonts(ArrayList<TextStyleVO> fonts) {
			this.fonts = fonts;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return fonts == null ? 0 : fonts.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 3;
		}

		@Override
		public View getView(int pos, View view, ViewGroup group) {
			if (view == null) {
				view = View.inflate(context, R.layout.fonts_selected_item, null);
				holder = new FontViewHolder();
				holder.titleView = (TextView) view
						.findViewById(R.id.tv_font_show_title);
				holder.optionView = (TextView) view
						.findViewById(R.id.tv_font_select_option);
				view.setTag(holder);
			} else {
				holder = (FontViewHolder) view.getTag();
			}
			// Rebinding after a tap refreshes the drawable, and a font that is already bold when
			// the list is set becomes the dialog's selection as soon as its row is drawn.
			holder.font = fonts.get(pos);
			holder.optionView.setTag(holder.font);
			holder.titleView.setText(holder.font.getFontFamily());
			if (holder.font.isBold()) {
				selectedFont = holder.font; // 选中
				holder.optionView
						.setBackgroundResource(R.drawable.radio_button_selected);
			} else {
				holder.optionView.setBackgroundResource(R.drawable.radio_button);
			}
			return view;
		}
	}
}
