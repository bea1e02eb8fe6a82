/*
 * Lets the user pick a live cover and returns it to the caller with result code 132. Grid cell 0
 * opens the system picture selector; the picked or captured image is cropped with UCrop at 1:1.78,
 * capped at 540x960, and its path is returned with hasChangeCamera true. Any other cell returns
 * that poster's server url with hasChangeCamera false. The posters come from LivePosterAvailable,
 * and the title action switches an edit mode where non-default posters are selected and deleted
 * through DeletePostesTask. Three lists hold the state: posters has every loaded poster,
 * posiableDeletePaths the deletable ones (rebuilt by getDeleteCoverPaths), and deleteCoverPaths
 * the current selection.
 */
package com.jx.android.elephant.live.txy.invite_live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.jx.android.elephant.R;
import com.jx.android.elephant.config.ParamBuilder;
import com.jx.android.elephant.config.WaquAPI;
import com.jx.android.elephant.content.ResultInfoContent;
import com.jx.android.elephant.live.model.Poster;
import com.jx.android.elephant.live.txy.invite_live.adapter.LiveCoverGvAdapter;
import com.jx.android.elephant.live.txy.invite_live.task.DeletePostesTask;
import com.jx.android.elephant.ui.EditProfileActivity;
import com.jx.android.elephant.ui.abs.BaseActivity;
import com.jx.android.elephant.ui.abs.BaseTitleBarActivity;
import com.jx.android.elephant.ui.dialog.MProgressDialog;
import com.jx.android.elephant.ui.widget.BaseTitleBar;
import com.jx.android.elephant.ui.widget.LoadStatusView;
import com.jx.android.elephant.utils.UIUtils;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.RequestError;

/**
 * 封面选择activity
 */

public class LiveCoverPicActivity extends BaseTitleBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DeletePostesTask.DeletePostersListener,
		LoadStatusView.OnLoadErrorListener {

	/**
	 * Started for a result with request code 132; coverPath is the current cover, which cannot be
	 * ticked one cell at a time in edit mode.
	 */
	public static void invoke(BaseActivity activity, String coverPath) {
		Intent intent = new Intent(activity, LiveCoverPicActivity.class);
		intent.putExtra("cover_path", coverPath);
		activity.startActivityForResult(intent,
				132);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_cover_activity);
		// The poster request is started first and finishes asynchronously; the cover path is only
		// read later, when a cell is tapped.
		getData();
		initView();
		if (getIntent().getExtras() != null) {
			mCoverPath = getIntent().getExtras().getString("cover_path");
		}
	}

	private void initView() {
		// The title action doubles as the edit toggle; updateDelArea switches its label between
		// delete and cancel.
		mTitleBar = initTitleBar().setActionText(R.string.app_delete);
		mTitleBar.setTitle(R.string.publish_update_crop_pic);
		mTitleBar.mTextAction.setOnClickListener(this);
		// All three lists are made here, and the request callbacks and click handlers write into
		// them in place.
		posters = new ArrayList<>();
		deleteCoverPaths = new ArrayList<>();
		posiableDeletePaths = new ArrayList<>();
		gvAdapter = new LiveCoverGvAdapter(mContext);

		mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
		mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
		mDelBtn = (TextView) findViewById(R.id.tv_delete);
		GridView mGridView = (GridView) findViewById(R.id.gv_live_cover_img_view);
		mGridView.setAdapter(gvAdapter);
		mSelectAllBtn.setOnClickListener(this);
		mDelBtn.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public String getRefer() {
		return "pcover";
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view identity; the grid cells go through onItemClick instead.
		if (v == mSelectAllBtn) {
			selectAll();
		} else if (v == mDelBtn) {
			onDelBtnClick();
		} else if (v == mTitleBar.mTextAction) {
			setEditMode();
		}
	}

	private void setEditMode() {
		// Edit mode can only be entered when at least one poster is not the default one, because
		// the default poster can never be deleted; leaving it is always allowed.
		if (isEditMode || getDeleteCoverPaths().size() > 0) {
			isEditMode = !isEditMode;// 编辑模式改变
			updateDelArea(isEditMode);
			onEditModeClick(isEditMode);
			updateSelectStatus();
		} else {
			UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.status_error);
		}
	}

	/**
	 * Rebuilds posiableDeletePaths in place and returns that same list, so isSelectAll and
	 * onSelectBtnClick see the current deletable set.
	 */
	private List<Poster> getDeleteCoverPaths() {
		posiableDeletePaths.clear();
		for (Poster poster : posters) {
			if (poster.default_status != 1L) {
				posiableDeletePaths.add(poster);
			}
		}
		return posiableDeletePaths;
	}

	public void updateSelectStatus() {
		// Refreshes both the count on the delete button and the select-all label from the
		// selection list.
		setSelectCount(deleteCoverPaths.size());
		mSelectAllBtn
				.setText(isSelectAll() ? R.string.action_un_select_all : R.string.action_select_all);
	}

	protected void onEditModeClick(boolean isEdit) {
		if (isEdit) {
			// Entering edit mode starts with nothing selected; leaving it keeps the list and only
			// redraws the grid.
			deleteCoverPaths.clear();
		}
		gvAdapter.notifyDataSetChanged();
	}

	protected void onDelBtnClick() {
		// A null or empty selection only shows a toast, so no request is sent.
		if (deleteCoverPaths == null || deleteCoverPaths.size() == 0) {
			UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.publish_plz_poster);
		} else {
			// The result comes back through onDeletePostersSuccess or onDeletePostersFail, since
			// this activity is the listener.
			new DeletePostesTask(mContext, deleteCoverPaths, this)
					.start(1,
							ResultInfoContent.class);
		}
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Returns the selection list itself, not a copy.
	 */
	public List<Poster> getVideoSet() {
		return deleteCoverPaths;
	}

	public String getCoverPath() {
		return mCoverPath;
	}

	/**
	 * 全选或全不选
	 */
	private void selectAll() {
		// Toggles from the real selection state rather than the stored flag, so a selection made
		// one cell at a time is respected.
		isSelectAll = !isSelectAll();
		onSelectBtnClick(isSelectAll);
		mSelectAllBtn
				.setText(isSelectAll ? R.string.action_un_select_all : R.string.action_select_all);
	}
	protected boolean isSelectAll() {
		// All is selected only when the selection is non-empty and as large as the deletable list:
		// 3 of 3 gives true, and 0 selected gives false even when nothing is deletable.
		return deleteCoverPaths.size() > 0 ? deleteCoverPaths.size() == posiableDeletePaths.size()
				: false;
	}

	/**
	 * 底部按钮区域显示影藏
	 */
	private void updateDelArea(boolean isEdit) {
		mTitleBar.setActionText(isEdit ? R.string.app_cancel
				: R.string.app_delete);
		mDelArea.setVisibility(isEdit ? View.VISIBLE : View.GONE);
	}

	private Uri mSelectPath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles the picker result; both a gallery pick and a camera capture lead to the crop
		// step.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == EditProfileActivity.Companion.getREQUEST_CODE_IMAGE()) {
			Uri originalUri = null;
			// A non-capture result uses its data uri, falling back to mSelectPath; a capture, or
			// no intent at all, uses mSelectPath, the file given to the picker.
			if (data != null
					&& (data.getAction() == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(data
							.getAction()))) {
				originalUri = data.getData();// 获得图片的uri
				if (originalUri == null) {
					originalUri = mSelectPath;
				}
			} else {
				originalUri = mSelectPath;
			}
			UCrop.Options options = new UCrop.Options();
			options.k(ContextCompat.getColor(this, R.color.black));
			options.l(ContextCompat.getColor(this, R.color.black));
			options.a(90);
			options.d(true);
			// The crop writes its output over mSelectPath, so the source and output may be the
			// same file.
			UCrop.of(originalUri, mSelectPath).withOptions(options)
					.withAspectRatio(1f, 1.78f) // 宽高比 1:1.78
					.withMaxResultSize(540, 960) // 设置最大大小结果图像
					.start(this);
		}

		// A successful crop finishes with the cropped file path and hasChangeCamera true.
		if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			if (data != null && !isFinishing()) {
				final Uri resultUri = UCrop.getOutput(data);
				if (resultUri != null) {
					setResultFinish(resultUri.getPath(), true);
				}
			}
		} else if (resultCode == UCrop.RESULT_ERROR) {
			if (data != null) {
				final Throwable cropError = UCrop.getError(data);
				UIUtils.INSTANCE.showShortMessage(this, cropError == null ? getString(R.string.status_error) : cropError
						.getMessage());
			} else {
				UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.status_error);
			}
		}
	}

	/**
	 * The result code 132 is the same value invoke uses as its request code; callers read the path
	 * under PHOTO_PATH.
	 */
	private void setResultFinish(String photoPath, boolean hasChangeCamera) {
		Intent intent = new Intent();
		intent.putExtra(PHOTO_PATH, photoPath);
		intent.putExtra("hasChangeCamera", hasChangeCamera);
		this.setResult(
				132, intent);
		finish();
	}

	private BaseTitleBar mTitleBar;
	private List<Poster> deleteCoverPaths;
	private List<Poster> posiableDeletePaths;
	private List<Poster> posters;
	private LiveCoverGvAdapter gvAdapter;
	public boolean isEditMode;
	public boolean isSelectAll;
	private String mCoverPath;
	protected RelativeLayout mDelArea;
	protected TextView mSelectAllBtn;
	protected TextView mDelBtn;
	public static final String PHOTO_PATH = "photo_path";

	/**
	 * Both LoadStatusView callbacks do nothing here.
	 */
	@Override
	public void onError() {

	}

	@Override
	public void onEmptyError() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isEditMode && position > 0) {
			// In edit mode a poster cell toggles its selection for deletion; neither the default
			// poster nor the current cover can be selected.
			Poster poster = posters.get(position - 1);
			// remove doubles as the test: if the poster was selected it is removed, otherwise it
			// is added, which toggles it.
			if (poster.default_status != 1L && !poster.url.equals(mCoverPath)
					&& !deleteCoverPaths.remove(poster)) {
				deleteCoverPaths.add(poster);
			}
			updateSelectStatus();
			gvAdapter.notifyDataSetChanged();
			return;
		}
		if (isEditMode) {
			// Tapping the photo cell while in edit mode leaves edit mode first.
			setEditMode();
		}
		// Cell 0 is the picker cell, so grid position n maps to posters.get(n - 1).
		if (position == 0) {
			// Each pick gets a new file in the images directory, named with the current time in
			// milliseconds.
			mSelectPath = Uri.fromFile(new File(FileHelper.getImagesDir()
					+ System.currentTimeMillis() + ".jpg"));// 指定调用相机拍照后照片的储存路径
			UIUtils.INSTANCE.showSystemPictureSelect(this, mSelectPath);
		} else {
			if (!isEditMode) {
				setResultFinish(posters.get(position - 1).url, false);
			}
		}
	}

	/**
	 * Selecting all copies posiableDeletePaths, which getDeleteCoverPaths has already filled when
	 * edit mode was entered.
	 */
	protected void onSelectBtnClick(boolean isSelect) {
		if (isSelect) {
			deleteCoverPaths.clear();
			if (!CommonUtil.isEmpty(posters)) {
				deleteCoverPaths.addAll(posiableDeletePaths);
			}
		} else {
			deleteCoverPaths.clear();
		}
		setSelectCount(deleteCoverPaths.size());
		gvAdapter.notifyDataSetChanged();
	}

	public void setSelectCount(int count) {
		// With a count of 3 the button reads the delete text followed by "(3)"; with 0 it shows
		// the plain text.
		if (count == 0) {
			mDelBtn.setText(R.string.app_delete);

		} else {
			mDelBtn.setText(String.format(
					getString(R.string.app_delete) + "(%1$s)", count));
		}
	}

	private void getData() {
		// The response arrives asynchronously and fills posters in onSuccess.
		new LivePosterAvailable(this).start(PosterContent.class);
	}

	@Override
	public void onDeletePostersSuccess() {
		// Deleted posters leave the full list, the deletable list is rebuilt, and the selection is
		// cleared so the count returns to 0.
		for (Poster poster : deleteCoverPaths) {
			if (posters.contains(poster)) {
				posters.remove(poster);
			}
		}
		gvAdapter.setList(posters);
		getDeleteCoverPaths();
		deleteCoverPaths.clear();
		gvAdapter.notifyDataSetChanged();
		setSelectCount(0);
	}

	@Override
	public void onDeletePostersFail() {
		UIUtils.INSTANCE.showShortMessage(mDelArea, R.string.live_delete_post_fail);
	}

	/**
	 * Gson model for the poster response; only the exposed posters field is read.
	 */
	private class PosterContent extends DataContent {

		@Expose
		List<Poster> posters;
	}

	/**
	 * Static with a WeakReference, so the request holds no strong reference to the activity.
	 */
	private static class LivePosterAvailable extends GsonRequestWrapper<PosterContent> {

		private WeakReference<LiveCoverPicActivity> mOwner;
		private ProgressDialog progressDialog;

		private LivePosterAvailable(LiveCoverPicActivity baseActivity) {

			mOwner = new WeakReference<>(baseActivity);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is cancelled in each of the three callbacks.
			progressDialog = MProgressDialog.dialog(mOwner.get(),
					R.string.live_load_poster);
		}

		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			// The request carries no parameters beyond those ParamBuilder and parseGetUrl add.
			return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_POSTER_AVAILABLE);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			// An auth failure only closes the dialog; no message is shown.
			LiveCoverPicActivity mContext = mOwner.get();
			if (mContext != null && !mContext.isFinishing()
					&& progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
		}

		@Override
		protected void onError(int errorCode, RequestError requestError) {
			LiveCoverPicActivity mContext = mOwner.get();
			if (mContext != null && !mContext.isFinishing()) {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				UIUtils.INSTANCE.showShortMessage(mContext.mDelArea,
						R.string.live_load_post_fail);

			}
		}

		@Override
		protected void onSuccess(PosterContent data) {
			LiveCoverPicActivity mContext = mOwner.get();
			if (mContext != null && !mContext.isFinishing()) {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				if (data != null) {
					// Server posters are appended to posters, and then the whole posters list is
					// handed to the adapter.
					if (!CommonUtil.isEmpty(data.posters)) {
						mContext.posters.addAll(data.posters);
					}
				}
				mContext.gvAdapter.addAll(mContext.posters);
				mContext.gvAdapter.notifyDataSetChanged();
			}

		}
	}
}
