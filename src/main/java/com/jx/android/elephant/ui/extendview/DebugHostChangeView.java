/*
 * Debug panel for switching the app's server host: three fixed choices or a typed URL are saved
 * under the common preference "app_common_host". Every click that saves a value then clears the
 * activity stack, starts LaunchActivity, deletes the files in the database directory and ends the
 * process, so the new host is read on a fresh start.
 */
package com.jx.android.elephant.ui.extendview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jx.android.elephant.BullApplication;
import com.jx.android.elephant.R;
import com.jx.android.elephant.ui.LaunchActivity;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;

public class DebugHostChangeView extends RelativeLayout implements View.OnClickListener {

    private TextView mWaquTv, mWaquTestTv, mWaquStagingTv;
    private Context mContext;

    public DebugHostChangeView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.debug_host_change, this);

        mWaquTv = (TextView) findViewById(R.id.tv_waqucom_host);
        mWaquTestTv = (TextView) findViewById(R.id.tv_waqutest_host);
        mWaquStagingTv = (TextView) findViewById(R.id.tv_waqustaging_host);

        mWaquTv.setText("正式环境 online");
        mWaquTestTv.setText("测试环境 offline");
        mWaquStagingTv.setText("预览环境 staging");

        mWaquTv.setOnClickListener(this);
        mWaquTestTv.setOnClickListener(this);
        mWaquStagingTv.setOnClickListener(this);

        findViewById(R.id.btn_edit_waqu_url).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mWaquTv) {
            PrefsUtil.saveCommonStringPrefs("app_common_host", "online");
        } else if (v == mWaquTestTv) {
            PrefsUtil.saveCommonStringPrefs("app_common_host", "offline");
        } else if (v == mWaquStagingTv) {
            PrefsUtil.saveCommonStringPrefs("app_common_host", "staging");
        } else if (v.getId() == R.id.btn_edit_waqu_url) {
            TextView et = (TextView) findViewById(R.id.et_waqu_url);
            String url = et.getText().toString();
            // An empty typed URL returns before any preference is written or restart happens.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            PrefsUtil.saveCommonStringPrefs("app_common_host", url);
        }

        LogUtil.d("--------- " + PrefsUtil.getCommonStringPrefs("app_common_host", ""));
        // The default database file is used only to find its parent directory.
        File file = mContext.getDatabasePath(Config.DEFAULT_DATABASE);
        File dir = file.getParentFile();

        // The stack is cleared and the launch screen started before the files are deleted and the
        // process exits.
        BullApplication.getInstance().clearStack();
        LaunchActivity.invoke(mContext);
        // 切换环境后清空数据库目录并退出进程
        if (dir != null) {
            // Deletes only the directory's direct entries, logging whether each delete succeeded.
            for (File f : dir.listFiles()) {
                LogUtil.d("----------f del: " + f.delete());
            }

        }
        // Ends the process unconditionally once a host has been saved.
        System.exit(0);
    }
}
