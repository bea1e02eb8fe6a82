/*
 * Gson model for task responses: a success flag, a list of Task entries and an op banner list,
 * each left null or at its default when its key is absent. A Task's type is compared with the
 * TYPE_* constants.
 */
package com.jx.android.elephant.content

import com.google.gson.annotations.Expose
import com.belvilor.android.framework.lib.data.DataContent
import com.belvilor.android.framework.store.model.Banner
import java.io.Serializable

/**
 * 任务列表（task/getTasks.json）及签到结果（task/signin.json）
 */
class BullTaskContent : DataContent() {

    @Expose
    var success: Boolean = false

    @Expose
    var tasks: List<Task>? = null

    /**
     * 任务页顶部的运营位
     */
    @Expose
    var op: List<Banner>? = null

    /**
     * Serializable, and every field here is a String or a boolean, so a Task can be written with
     * Java serialization as a whole.
     */
    class Task : Serializable {
        /**
         * 任务类型，取值见 TYPE_*
         */
        @Expose
        var type: String = ""

        /**
         * 做任务的页面参数
         */
        @Expose
        var url: String? = null

        /**
         * 完成可得钻石数
         */
        @Expose
        var reward: String? = null

        /**
         * 签到任务：明日签到可得钻石数
         */
        @Expose
        var nextReward: String? = null

        /**
         * Stays false when the key is missing from the response.
         */
        @Expose
        var finished: Boolean = false
    }

    /**
     * Known Task.type values; type defaults to the empty string, which matches none of them.
     */
    companion object {
        const val TYPE_QQ = "qq"
        const val TYPE_WECHAT = "wechat"
        const val TYPE_OFFICIAL = "official"
        const val TYPE_INVITE = "invite"
        const val TYPE_READ_NOVEL = "novel"
    }
}
