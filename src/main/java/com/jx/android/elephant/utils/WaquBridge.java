/*
 * Base class for an object that page script calls. Subclasses must supply onGetShareData and
 * login. Every other method is a default that does nothing, or returns 0 or null, and a subclass
 * overrides only the actions it supports. Only toast carries @JavascriptInterface here. From API
 * 17 on, WebView exposes to script only methods that carry that annotation.
 */
package com.jx.android.elephant.utils;

import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

public abstract class WaquBridge {
    protected abstract void onGetShareData(String shareUrl, String remark, String title, String desc, String imageUrl, String tag);

    protected abstract void login();

    public int getAppStatus(String pkg) {
        // The default status is 0 for any package.
        return 0;
    }

    public void downloadApp(String url) {

    }

    public void copyContent(String content) {

    }

    public void consumeDiamond(int diamond) {

    }

    public void openGiftPackage() {

    }

    public void closeWebview() {

    }

    @JavascriptInterface
    public void toast(String message) {
        // Messages that StringUtil.isNotNull rejects are dropped without a toast.
        if (StringUtil.isNotNull(message)) {
            CommonUtil.showToast(message);
        }
    }

    public void openPage(String url, String target) {
    }

    public void bindWeixin() {
    }

    public void bindAliPay() {
    }

    public void withdrawCash() {
    }

    public void jumpHome() {
    }

    public void jumpJingpin() {
    }

    public void  recomVideoByMaster() {
    }

    public void bindPhone() {
    }

    public void updateTicketNum(int num) {
    }

    public void updateVipTime(int days) {
    }

    public void matchContants() {
    }

    public void openWallet() {
    }

    public void refreshPrePage() {
    }

    public void joinTelegramOrBiyong() {

    }

    public String getAk(long uid) {
        // The default returns null for any uid.
        return null;
    }

    public void share(int[] channels, int type, String title, String intro, String url, String sharePic) {

    }

    public void shareFriend(String key, String type, String accept, String screenShot, String flag) {

    }

    public void openAnchorView(String uid) {

    }
    public void openShareList(){

    }

    public void uploadFile(int fileType,int k){

    }

    public void bankSuccess(String status){

    }
}
