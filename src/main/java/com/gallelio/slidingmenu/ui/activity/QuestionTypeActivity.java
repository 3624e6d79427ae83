/*
 * Shows a list of question categories and returns the one the user picks to the calling screen.
 * onCreate creates the service, wires the views, shows the loading panel and starts
 * loadCategories. A background task fills the shared categories field from the service's cache,
 * and on the UI thread either binds the list through the inner adapter or shows an error. The
 * refresh button repeats the same show-loading-then-load sequence. Tapping a row puts that
 * category in the "questionType" extra, sets result code 8196 and finishes.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.QuestionService;
import com.gallelio.slidingmenu.ui.vo.QuestionCategoryVO;
import com.velrilin.main.R;

import java.util.List;

public class QuestionTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Created on the first successful load and reused after that.
	 */
	private QuestionTypeAdapter adapter;
	/**
	 * Written by the background task and read on the UI thread by the adapter, showError and
	 * onItemClick; null until a load succeeds.
	 */
	private List<QuestionCategoryVO> categories;
	private TextView titleView;
	private ImageView backView;
	private ListView listView;
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private View errorView;
	private TextView descriptionView;
	private Button refreshButton;
	private QuestionService questionService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_type_main);
		// The service must exist before loadCategories runs, because the task uses it.
		questionService = new QuestionService(this);
		initViews();
		// The loading panel is shown first so the spinner is visible while the task runs.
		showLoadingView();
		loadCategories();
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("选择问题类型");
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		loadingView = findViewById(R.id.layout_loading_stream);
		ImageView ivLoadingIn = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) ivLoadingIn.getBackground();
		errorView = findViewById(R.id.layout_error_stream);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}
	
	private void loadCategories(){
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				try{
					// The service is asked to refresh only when its cached list is null or empty;
					// otherwise the cached list is used as is.
					if(CommonUtils.isListEmpty(questionService.getCachedCategories())){
						questionService.refreshCategories();
					}
					// The cache is read again after a refresh so that categories picks up the
					// refreshed data.
					categories = questionService.getCachedCategories();
					return true;
				}catch (Exception ex) {
					// Kept for onPostExecute; if it is null or empty, showError falls back to the
					// generic network error string.
					errorMessage = ex.getMessage();
					return false;
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Runs for both outcomes, so the animation always stops before the list or the
				// error is shown.
				hideLoading();
				if(result){
					updateList();
				}else{
					showError(errorMessage);
				}
			}
		}.execute();
	}
	
	private void showLoadingView(){
		// If any view is missing, the call does nothing, so it cannot throw.
		if(loadingView != null && errorView != null && loadingAnimation != null){
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorView.setVisibility(View.GONE);
		}
	}
	
	private void hideLoading(){
		if(loadingView != null && errorView != null && loadingAnimation != null){
			loadingView.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorView.setVisibility(View.GONE);
		}
	}
	
	private void showError(String error){
		if(CommonUtils.isNullOrEmpty(error)){
			error = getString(R.string.netconnecterror);
		}
		// The full error panel appears only when there is nothing to show; if an earlier list is
		// still on screen, a toast keeps it visible.
		if(CommonUtils.isListEmpty(categories)){
			errorView.setVisibility(View.VISIBLE);
			refreshButton.setText("刷新");
			descriptionView.setText(error);
		}else{
			showShortToast(error);
		}
	}
	
	/**
	 * The first call creates and attaches the adapter; later calls hand over the new list and
	 * notify the view.
	 */
	protected void updateList() {
		if (adapter == null) {
			adapter = new QuestionTypeAdapter();
			adapter.setCategories(categories);
			listView.setAdapter(adapter);
		} else {
			adapter.setCategories(categories);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_refresh:
			showLoadingView();
			loadCategories();
			break;
		default:
			break;
		}
		
	}

	class QuestionTypeAdapter extends BaseAdapter{

		List<QuestionCategoryVO> categories;
		
		public void setCategories(List<QuestionCategoryVO> categories) {
			this.categories = categories;
		}

		@Override
		public int getCount() {
			// A null or empty list gives zero rows.
			return CommonUtils.isListEmpty(categories) ? 0 : categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Reuses recycled rows through the ViewHolder tag, so each row is inflated and
				// looked up only once.
				convertView = LayoutInflater.from(QuestionTypeActivity.this).inflate(R.layout.question_type_item, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_question_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			QuestionCategoryVO vo = categories.get(position);
			holder.nameView.setText(vo.getName());
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView nameView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes categories directly; a null entry is ignored and the screen
		// stays open.
		QuestionCategoryVO questionType = categories.get(position);
		if(questionType != null){
			Intent it = new Intent();
			it.putExtra("questionType", questionType);
			setResult(8196, it);
			this.finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
}
