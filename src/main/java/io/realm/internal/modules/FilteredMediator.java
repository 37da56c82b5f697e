/*
 * Wraps one delegate mediator and narrows it to a fixed set of allowed model classes, computed
 * once in the constructor. Each per-class method first checks the class against that set and then
 * forwards its arguments unchanged to the delegate. getModelClasses and the schema info map show
 * only the allowed classes. The collection insert checks just the first element's class before
 * passing the whole collection on.
 */
package io.realm.internal.modules;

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

    private final RealmProxyMediator originalMediator;
    /**
     * Unmodifiable and fixed after construction; every membership check in this class reads it.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses;

    /**
     * Allowed classes are the requested ones that mediator.getModelClasses() also contains. Requested classes it
     * lacks are dropped without error.
     */
    public FilteredMediator(RealmProxyMediator mediator, Collection<Class<? extends RealmModel>> modelClasses) {
        this.originalMediator = mediator;
        Set<Class<? extends RealmModel>> allowedClasses = new HashSet<>();
        // With a null mediator the allowed set stays empty, so every checked call throws.
        if (mediator != null) {
            Set<Class<? extends RealmModel>> classes = mediator.getModelClasses();
            // Example: the delegate has A and B and the request is A and C, so the allowed set is
            // {A} and C is silently dropped; a null request collection throws NullPointerException
            // here.
            for (Class<? extends RealmModel> clazz : modelClasses) {
                if (classes.contains(clazz)) {
                    allowedClasses.add(clazz);
                }
            }
        }
        // Wrapping the local set stops callers of getModelClasses from changing what the checks
        // accept.
        this.allowedClasses = Collections.unmodifiableSet(allowedClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        // Filtering into a new map leaves the delegate's map untouched.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> schemaInfoMap = originalMediator.getExpectedObjectSchemaInfoMap();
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
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkSchemaHasClass(clazz);
        return originalMediator.createColumnInfo(clazz, schemaInfo);
    }

    @Override
    protected String getInternalClassNameImpl(Class<? extends RealmModel> clazz) {
        checkSchemaHasClass(clazz);
        // Forwards to the delegate's public getInternalClassName, not its Impl method.
        return originalMediator.getInternalClassName(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The class is checked exactly as given, without the Util.getOriginalModelClass step that
        // the object-based methods use.
        checkSchemaHasClass(clazz);
        return originalMediator.newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return allowedClasses;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The check uses the class that Util.getOriginalModelClass returns for the object's
        // runtime class, not getClass() itself.
        checkSchemaHasClass(Util.getOriginalModelClass(obj.getClass()));
        return originalMediator.copyOrUpdate(realm, obj, update, cache, flags);
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        checkSchemaHasClass(Util.getOriginalModelClass(object.getClass()));
        originalMediator.insert(realm, object, cache);
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Only the first element's class is checked before the whole collection goes to the
        // delegate; an empty collection throws NoSuchElementException from next().
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(iterator.next().getClass());
        checkSchemaHasClass(clazz);
        originalMediator.insert(realm, objects);
    }


    @Override
    public boolean transformerApplied() {
        // A null delegate counts as true.
        return (originalMediator == null) ? true : originalMediator.transformerApplied();
    }

    /**
     * Throws IllegalArgumentException, not RealmException, for classes outside the allowed set.
     */
    private void checkSchemaHasClass(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }
}
