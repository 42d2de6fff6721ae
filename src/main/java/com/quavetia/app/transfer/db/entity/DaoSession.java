/*
 * Holds the greenDAO DAOs for Session and SessionMessage over one database. Each DAO gets a cloned
 * DaoConfig, so its identity-scope cache belongs to this DaoSession alone. Registering each DAO
 * under its entity class lets the base class route generic entity operations to the right DAO.
 */
package com.quavetia.app.transfer.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sessionDaoConfig;
    private final DaoConfig sessionMessageDaoConfig;

    private final SessionDao sessionDao;
    private final SessionMessageDao sessionMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for each DAO class; cloning keeps this session's identity
        // scope off the shared template config.
        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        sessionMessageDaoConfig = daoConfigMap.get(SessionMessageDao.class).clone();
        sessionMessageDaoConfig.initIdentityScope(type);

        sessionDao = new SessionDao(sessionDaoConfig, this);
        sessionMessageDao = new SessionMessageDao(sessionMessageDaoConfig, this);

        registerDao(Session.class, sessionDao);
        registerDao(SessionMessage.class, sessionMessageDao);
    }

    /**
     * Empties both identity scopes, so later loads build fresh entity objects instead of returning
     * cached ones.
     */
    public void clear() {
        sessionDaoConfig.clearIdentityScope();
        sessionMessageDaoConfig.clearIdentityScope();
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public SessionMessageDao getSessionMessageDao() {
        return sessionMessageDao;
    }

}
