package com.gallelio.slidingmenu.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.service.MessageService;
import com.gallelio.slidingmenu.ui.activity.ShareTextActivity;
import com.gallelio.slidingmenu.ui.vo.AddressVO;
import com.velrilin.main.R;

/**
 * 收藏、赞、扩散（转发）资源的帮助类，结果以Toast提示
 */
public class FavorManager {

	private Activity activity;
	private MessageService service;
	private FavoriteListener favoriteListener;

	/**
	 * 收藏成功回调，参数为收藏时传入的位置。调用方实现其中一个方法：FavorManager调用 onFavorSuccess，
	 * 未实现时依次转给 onFavorite、onFavorited。
	 */
	public interface FavoriteListener {
		default void onFavorSuccess(int position) {
			onFavorite(position);
		}

		default void onFavorite(int position) {
			onFavorited(position);
		}

		default void onFavorited(int position) {
		}
	}

	public FavorManager(Activity activity, MessageService service) {
		this.activity = activity;
		this.service = service;
	}

	public void setFavoriteListener(FavoriteListener listener) {
		this.favoriteListener = listener;
	}

	/**
	 * 收藏资源。成功后回调监听，position原样传回。
	 */
	public void addFavorite(final String id, final int position) {
		new AsyncTask<Void, Void, Boolean>() {
			private String errorMessage;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					service.unlikeFeed(id);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showToast("收藏成功");
					if (favoriteListener != null) {
						favoriteListener.onFavorSuccess(position);
					}
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 同 addFavorite
	 */
	public void addFavor(String id, int position) {
		addFavorite(id, position);
	}

	/**
	 * 收藏新闻，同 addFavorite
	 */
	public void collect(String id, int position) {
		addFavorite(id, position);
	}

	/**
	 * 赞或取消赞。服务返回2表示取消了赞。
	 */
	public void praise(final String id, int position) {
		new AsyncTask<Void, Void, Boolean>() {
			private String errorMessage;
			private int type;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					type = service.getCommentCount(id);
				} catch (Exception e) {
					errorMessage = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					showToast(type == 2 ? "您取消了赞" : "赞了一下");
				} else {
					showError(errorMessage);
				}
			}
		}.execute();
	}

	/**
	 * 扩散：打开ShareTextActivity的扩散模式（fid、textImg、textContent），结果码11表示扩散成功
	 */
	public void forward(AddressVO vo) {
		Intent intent = new Intent(activity, ShareTextActivity.class);
		intent.putExtra("fid", vo.getProvince());
		intent.putExtra("textImg", vo.getStreet());
		intent.putExtra("textContent", vo.getDistrict());
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 同 forward
	 */
	public void share(AddressVO vo) {
		forward(vo);
	}

	private void showToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	private void showError(String errorMessage) {
		showToast(CommonUtils.isNullOrEmpty(errorMessage) ? activity.getString(R.string.netconnecterror) : errorMessage);
	}
}
