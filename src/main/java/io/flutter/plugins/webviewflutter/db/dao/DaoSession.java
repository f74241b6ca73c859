package io.flutter.plugins.webviewflutter.db.dao;

import be.d;

import ce.a_2;

import io.flutter.plugins.webviewflutter.entity.CacheEntity;

import java.util.Map;

import vd.c;

public class DaoSession extends c {

    private final a_2 cacheEntityDaoConfig;

    private final CacheEntityDao cacheEntityDao;

    public DaoSession(ae.a_2 db, d type, Map<Class<? extends vd.a_2<?, ?>>, a_2>
            daoConfigMap) {
        super(db);

        // Map.get returns null when CacheEntityDao is not registered in the map, and then this
        // line throws a NullPointerException.
        cacheEntityDaoConfig = daoConfigMap.get(CacheEntityDao.class).clone();
        cacheEntityDaoConfig.d(type);

        cacheEntityDao = new CacheEntityDao(cacheEntityDaoConfig, this);

        registerDao(CacheEntity.class, cacheEntityDao);
    }
    
    public void clear() {
        cacheEntityDaoConfig.a();
    }

    public CacheEntityDao getCacheEntityDao() {
        return cacheEntityDao;
    }

}
