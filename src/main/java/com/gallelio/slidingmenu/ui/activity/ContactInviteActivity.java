/*
 * Loads the user's phone contacts through UserService on a background task, lists them with an
 * invite action per row, and filters them by name. onCreate builds the views, shows the loading
 * animation and starts loadContacts. On success showContacts binds filteredUsers to a new
 * InviteUserAdapter, whose invite click passes that row's mobile number to shareApp. On failure
 * showError either toasts or shows the error panel, whose refresh button reloads. users keeps the
 * full list and filteredUsers the shown subset, which the cancel button rebuilds through
 * searchContacts.
 */
package com.gallelio.slidingmenu.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.UserService;
import com.gallelio.slidingmenu.ui.adapter.InviteUserAdapter;
import com.gallelio.slidingmenu.ui.component.DragListView;
import com.gallelio.slidingmenu.ui.vo.UserVO;
import com.velrilin.main.R;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteActivity extends BaseActivity implements View.OnClickListener {

	private DragListView contactListView;
	/**
	 * Full contact list; stays null until a load succeeds, and a later search never changes it.
	 */
	private List<UserVO> users = null;
	/**
	 * List the adapter shows; after a load it is the same object as users, and a search replaces
	 * it with a new list.
	 */
	private List<UserVO> filteredUsers = null;

	private Button refreshButton;
	private TextView descriptionView;
	private View loadingLayout;
	private View errorLayout;
	private AnimationDrawable loadingAnimation;

	private EditText keywordsInput;
	private TextView cancelButton;

	private UserService contactService;

	private void showError(String errorMessage) {
		// hideLoading also hides errorLayout, so it has to run before the error panel is made
		// visible below.
		hideLoading();

		String text = "";
		if (CommonUtils.isNullOrEmpty(errorMessage)) {

			text = getString(R.string.netconnecterror);
		} else {
			text = errorMessage;
		}

		// Once contacts are on screen a failed refresh keeps the list and only toasts, instead of
		// covering it with the error panel.
		if (!CommonUtils.isListEmpty(users)) {
			showShortToast(text);
			return;
		}

		errorLayout.setVisibility(View.VISIBLE);

		refreshButton.setText("刷新");
		descriptionView.setText(text);

	}

	/**
	 * The result of the fetch crosses threads through errorMessage and the two list fields, which
	 * onPostExecute reads back on the UI thread.
	 */
	private void loadContacts() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					users = contactService.getContacts();
					filteredUsers = users;
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The spinner is stopped on both paths, so showContacts and showError never run
				// with it still visible.
				hideLoading();
				if (result) {
					showContacts();
				} else {
					showError(errorMessage);
				}
			}

		}.execute();
	}

	private void showContacts() {
		if (!CommonUtils.isListEmpty(filteredUsers)) {
			contactListView.setVisibility(View.VISIBLE);
			InviteUserAdapter adapter = new InviteUserAdapter(this);

			adapter.setUsers(filteredUsers);
			adapter.setListener(new InviteUserAdapter.InviteClickListener() {
				@Override
				public void onInviteClick(int position) {
					// position is looked up in filteredUsers as it stands at click time, which
					// matches the list this adapter was given because every showContacts call
					// installs a new adapter.
					UserVO user = filteredUsers.get(position);
					contactService.shareApp(ContactInviteActivity.this, user.getMobile());
				}
			});
			contactListView.setAdapter(adapter);
		} else {
			// An empty or null list hides the list view, for example when a search matches no one.
			contactListView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_back).setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("邀请手机通讯录好友开通示例应用");

		contactListView = (DragListView) findViewById(R.id.list);
		contactListView.setPullType(DragListView.ListViewPullType.LV_DISABLE);

		loadingLayout = findViewById(R.id.layout_loading_stream);
		ImageView loadingBackground = (ImageView) findViewById(R.id.iv_loading_in);
		loadingAnimation = (AnimationDrawable) loadingBackground.getBackground();

		errorLayout = findViewById(R.id.layout_error_stream);
		descriptionView = (TextView) findViewById(R.id.tv_description);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);

		keywordsInput = (EditText) findViewById(R.id.edit_keywords);
		keywordsInput.setHint("搜人名");
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(this);
	}

	private void searchContacts() {
		showLoadingView();
		if (!CommonUtils.isListEmpty(users)) {
			filteredUsers = new ArrayList<UserVO>();
			String filterString = keywordsInput.getText().toString().trim();
			for (UserVO user : users) {
				// Case-sensitive substring match on the nickname: keyword "Li" keeps "Li Lei" but
				// not "lily", and an empty keyword keeps everyone, because indexOf("") is 0.
				if (user.getNickName().indexOf(filterString) != -1) {
					filteredUsers.add(user);
				}
			}
		}

		hideLoading();
		showContacts();
	}

	public void showLoadingView() {
		// These views are assigned in initViews, so a call made before it does nothing.
		if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadingAnimation.start();
			errorLayout.setVisibility(View.GONE);
		}
	}

	public void hideLoading() {
		if (loadingLayout != null && errorLayout != null && loadingAnimation != null) {
			loadingLayout.setVisibility(View.GONE);
			loadingAnimation.stop();
			errorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_refresh:
			// The loading view is shown here because loadContacts itself does not show it.
			showLoadingView();
			loadContacts();
			break;
		case R.id.tv_cancel:
			searchContacts();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_group_main);

		contactService = new UserService(this);
		initViews();

		showLoadingView();
		loadContacts();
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
