/*
 * Process-wide event bus. Listeners go into a shared list guarded by its own lock, and postEvent
 * delivers each event on the main thread, directly when already there and through a main-looper
 * Handler otherwise. Delivery walks a snapshot of the list, so listeners added or removed during
 * delivery affect only later events. Event is a mutable carrier whose what field holds one of the
 * EVENT_* codes.
 */
package com.jx.android.elephant.components

import android.os.Handler
import android.os.Looper

/**
 * 应用内事件总线：注册的监听者在主线程收到 postEvent 发出的事件
 */
object EventHandler {

    /**
     * Codes for Event.what; every registered listener receives every event, so each listener has
     * to check what itself.
     */
    val EVENT_FOLLOWER = 1
    val EVENT_COMMENT = 2
    val EVENT_SHARE = 3
    val EVENT_PAY_SUCCESS = 4
    val EVENT_UPDATE_VOTE_COUNT = 5
    val EVENT_UPDATE_FLAME_COUNT = 6
    val EVENT_FRAGMENT_INIT_HOT = 7
    val EVENT_FRAGMENT_INIT_DETAIL = 8
    val EVENT_START_PLAY_HOT = 9
    val EVENT_START_PLAY_DETAIL = 10
    val EVENT_VERTIFY_TICKET_COM = 11
    val EVENT_VERTIFY_TICKET_VOT = 12

    private val mListeners = ArrayList<OnEventChangeListener>()
    private val mHandler = Handler(Looper.getMainLooper())

    fun regist(listener: OnEventChangeListener?) {
        if (listener == null) return
        synchronized(mListeners) {
            // A listener already in the list (by equals) is not added again, so it gets each event
            // once; null is ignored.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener)
            }
        }
    }

    fun unRegist(listener: OnEventChangeListener?) {
        synchronized(mListeners) {
            // Removing a listener that is not registered, or null, changes nothing.
            mListeners.remove(listener)
        }
    }

    /**
     * 非主线程发出的事件转到主线程分发；分发时用监听者列表的副本，监听者可在回调里注销
     */
    fun postEvent(event: Event?) {
        if (event == null) return
        // On the main thread the event is delivered before postEvent returns; from any other
        // thread it is queued and delivered later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event)
        } else {
            mHandler.post { dispatch(event) }
        }
    }

    private fun dispatch(event: Event) {
        // Callbacks run outside the lock, so a slow listener does not block regist or unRegist on
        // other threads.
        val listeners = synchronized(mListeners) { ArrayList(mListeners) }
        for (listener in listeners) {
            listener.onEventChange(event)
        }
    }

    class Event {
        var what: Int = 0
        var obj: Any? = null
        var extra: String? = null
        var result: Boolean = false
    }

    interface OnEventChangeListener {
        fun onEventChange(event: Event)
    }
}
