/*
 * Builds the greenDAO session that holds one DAO for each stored entity type. The constructor gets
 * a shared map of per-DAO configs. For each of the thirteen entities it clones that DAO's config,
 * gives the clone a fresh identity scope of the requested type, builds the DAO around it, and
 * registers it under its entity class. Each DAO gets its own clone, so sessions built from the
 * same map never share identity-scope caches.
 */
package com.belvilor.android.framework.store.db;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.dao.ContactInfoDao;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.LarticleEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.dao.LquDianEventDao;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.ContactInfo;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LarticleEvent;
import com.belvilor.android.framework.store.model.LddEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LquDianEvent;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
import com.belvilor.android.framework.store.model.PushSimpleMessage;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity class; getDao(entityClass) finds it.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Keyed by DAO class and read only by getDaoConfigCopy, which clones each entry instead of
     * handing it out.
     */
    private final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Must be set before any registerDao line below, because getDaoConfigCopy reads this
        // field.
        this.daoConfigMap = daoConfigMap;

        // Each line pairs an entity class with its DAO and passes this session to the DAO. Adding
        // an entity needs both a line here and a config entry for its DAO class in the map.
        registerDao(ContactInfo.class, new ContactInfoDao(getDaoConfigCopy(type, ContactInfoDao.class), this));
        registerDao(DynamicPic.class, new DynamicPicDao(getDaoConfigCopy(type, DynamicPicDao.class), this));
        registerDao(LarticleEvent.class, new LarticleEventDao(getDaoConfigCopy(type, LarticleEventDao.class), this));
        registerDao(LddEvent.class, new LddEventDao(getDaoConfigCopy(type, LddEventDao.class), this));
        registerDao(LquDianEvent.class, new LquDianEventDao(getDaoConfigCopy(type, LquDianEventDao.class), this));
        registerDao(PushSimpleMessage.class, new PushSimpleMessageDao(getDaoConfigCopy(type, PushSimpleMessageDao.class), this));
        registerDao(Snap.class, new SnapDao(getDaoConfigCopy(type, SnapDao.class), this));
        registerDao(UserInfo.class, new UserInfoDao(getDaoConfigCopy(type, UserInfoDao.class), this));
        registerDao(Topic.class, new TopicDao(getDaoConfigCopy(type, TopicDao.class), this));
        registerDao(Event.class, new EventDao(getDaoConfigCopy(type, EventDao.class), this));
        registerDao(LdwEvent.class, new LdwEventDao(getDaoConfigCopy(type, LdwEventDao.class), this));
        registerDao(LPLiveEvent.class, new LpLiveEventDao(getDaoConfigCopy(type, LpLiveEventDao.class), this));
        registerDao(MTDownloadSplitter.class, new MTDownloadSplitterDao(getDaoConfigCopy(type, MTDownloadSplitterDao.class), this));
    }

    /**
     * A copy of the DAO's config with its own identity scope of the given type.
     */
    public DaoConfig getDaoConfigCopy(IdentityScopeType type, Class<? extends AbstractDao<?, ?>> daoClass) {
        // Throws NullPointerException when the map has no entry for daoClass. Cloning leaves the
        // shared template untouched, so the identity scope set next belongs to this copy alone.
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    /**
     * Declared public here, so code outside the session can register DAOs as well.
     */
    @Override
    public <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        super.registerDao(entityClass, dao);
    }
}
