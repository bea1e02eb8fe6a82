// Stand-in for the Tencent IM SDK (not served): listener for new messages.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /**
     * Returning true stops the messages from reaching the listeners registered after this one.
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
