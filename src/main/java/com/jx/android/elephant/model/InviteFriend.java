/*
 * Extends UserInfo with a partner's contribution values at two levels and a client-only isExpand
 * flag for the list row.
 */
package com.jx.android.elephant.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.Serializable;

/**
 * 生态伙伴.
 */
public class InviteFriend extends UserInfo {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 生态贡献值.
     */
    @Expose
    public InviteeContribute inviteeCon;

    /**
     * 邀请好友.
     */
    public static class InviteeContribute implements Serializable {
        /**
         * The nested class sets its own UID because it is serialized as a separate object inside
         * InviteFriend.
         */
        private static final long serialVersionUID = -1227939717518142102L;

        /**
         * levelOne.
         */
        @Expose
        public double levelOne;

        /**
         * levelTwo.
         */
        @Expose
        public double levelTwo;
    }

    /**
     * 生态伙伴是否展开了.
     */
    public boolean isExpand;
}
