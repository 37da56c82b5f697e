package io.realm.internal.b;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes only a subset of another mediator's classes and rejects every class outside it before
 * delegating.
 */
public class FilteredMediator extends RealmProxyMediator {

    private final RealmProxyMediator a;
    private final Set<Class<? extends RealmModel>> allowedClasses;

    /**
     * Allowed classes are the requested ones that mediator.b() also contains. Requested classes it
     * lacks are dropped without error.
     */
    public FilteredMediator(RealmProxyMediator mediator, Collection<Class<? extends RealmModel>> modelClasses) {
        this.a = mediator;
        Set<Class<? extends RealmModel>> allowedClasses = new HashSet<>();
        // With a null mediator the allowed set stays empty, so every checked call throws.
        if (mediator != null) {
            Set<Class<? extends RealmModel>> classes = mediator.b();
            for (Class<? extends RealmModel> clazz : modelClasses) {
                if (classes.contains(clazz)) {
                    allowedClasses.add(clazz);
                }
            }
        }
        this.allowedClasses = Collections.unmodifiableSet(allowedClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> a() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> schemaInfoMap = a.a();
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : schemaInfoMap.entrySet()) {
            // Keeps only allowed classes; entries for other classes are left out of the returned
            // map.
            if (allowedClasses.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    @Override
    public ColumnInfo a(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        e(clazz);
        return a.a(clazz, schemaInfo);
    }

    @Override
    protected String a(Class<? extends RealmModel> clazz) {
        e(clazz);
        return a.b(clazz);
    }

    @Override
    public <E extends RealmModel> E a(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        e(clazz);
        return a.a(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Set<Class<? extends RealmModel>> b() {
        return allowedClasses;
    }

    @Override
    public <E extends RealmModel> E a(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        e(Util.a(obj.getClass()));
        return a.a(realm, obj, update, cache, flags);
    }

    @Override
    public void a(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        e(Util.a(object.getClass()));
        a.a(realm, object, cache);
    }

    @Override
    public void a(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Class<? extends RealmModel> clazz = Util.a(iterator.next().getClass());
        e(clazz);
        a.a(realm, objects);
    }


    @Override
    public boolean c() {
        // A null delegate counts as true.
        return (a == null) ? true : a.c();
    }

    /**
     * Throws IllegalArgumentException, not RealmException, for classes outside the allowed set.
     */
    private void e(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }
}
