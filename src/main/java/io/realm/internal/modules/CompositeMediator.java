/*
 * Merges several proxy mediators into one by sending each per-class call to the mediator that
 * declared that class. The constructor builds an unmodifiable class-to-mediator map and rejects
 * two different classes that share an internal name. Per-class methods find their target through
 * getMediator, which throws RealmException for a class no mediator declared. Schema-wide calls,
 * such as the expected schema map and the transformer check, visit every mapped mediator instead.
 */
package io.realm.internal.modules;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.exceptions.RealmException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeMediator extends RealmProxyMediator {

    /**
     * Maps internal name to class and is filled only during construction to detect name clashes;
     * nothing reads it after that.
     */
    private final Map<String, Class<? extends RealmModel>> internalNameToClass = new HashMap<>();
    /**
     * Maps each exact model class to the mediator serving it; a class offered by two mediators
     * keeps the later one in argument order.
     */
    private final Map<Class<? extends RealmModel>, RealmProxyMediator> mediators;

    public CompositeMediator(RealmProxyMediator... mediators) {

        Map<Class<? extends RealmModel>, RealmProxyMediator> tempMediators = new HashMap<Class<? extends RealmModel>, RealmProxyMediator>();
        // A null array yields an empty mediator: getModelClasses() is empty and every class lookup throws.
        if (mediators != null) {
            for (RealmProxyMediator mediator : mediators) {
                Set<Class<? extends RealmModel>> modelClasses = mediator.getModelClasses();
                for (Class<? extends RealmModel> modelClass : modelClasses) {
                    String internalName = mediator.getInternalClassName(modelClass);
                    Class<? extends RealmModel> existingClass = internalNameToClass.get(internalName);
                    // Only a different class is an error; the same class reached through two
                    // mediators passes and is reassigned below to the later mediator.
                    if (existingClass != null && !existingClass.equals(modelClass)) {
                        throw new IllegalStateException(String.format("It is not allowed for two different model classes to share the same internal name in Realm. "
                                        + "The classes %s and %s are being included from the modules '%s' and '%s' and they share the same internal name '%s'.",
                                existingClass, modelClass,
                                tempMediators.get(existingClass), mediator,
                                internalName));
                    }
                    tempMediators.put(modelClass, mediator);
                    internalNameToClass.put(internalName, modelClass);
                }
            }
        }

        this.mediators = Collections.unmodifiableMap(tempMediators);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        // A mediator serving several classes appears once per class in values(), so its whole map
        // is merged that many times; putAll keeps the last value for a repeated key.
        for (RealmProxyMediator mediator : mediators.values()) {
            map.putAll(mediator.getExpectedObjectSchemaInfoMap());
        }
        return map;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        return getMediator(clazz).createColumnInfo(clazz, schemaInfo);
    }

    @Override
    protected String getInternalClassNameImpl(Class<? extends RealmModel> clazz) {
        return getMediator(clazz).getInternalClassName(clazz);
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        return getMediator(clazz).newInstance(clazz, baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Read-only view over the keys; adding or removing through it throws
        // UnsupportedOperationException.
        return mediators.keySet();
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The lookup key is Util.getOriginalModelClass(obj.getClass()), not obj.getClass() itself,
        // because the map is keyed by the registered model classes.
        return getMediator(Util.getOriginalModelClass(obj.getClass())).copyOrUpdate(realm, obj, update, cache, flags);
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        getMediator(Util.getOriginalModelClass(object.getClass())).insert(realm, object, cache);
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // The whole collection goes to the mediator of its first element's class; an empty
        // collection makes iterator.next() throw NoSuchElementException.
        Class<? extends RealmModel> clazz = Util.getOriginalModelClass(iterator.next().getClass());
        getMediator(Util.getOriginalModelClass(clazz)).insert(realm, objects);
    }

    @Override
    public boolean transformerApplied() {
        // True only if every mediator answers true; with no mediators the loop is skipped and the
        // result is true.
        for (Map.Entry<Class<? extends RealmModel>,
                RealmProxyMediator> entry : mediators.entrySet()) {
            if (!entry.getValue().transformerApplied()) {
                return false;
            }
        }
        return true;
    }

    private RealmProxyMediator getMediator(Class<? extends RealmModel> clazz) {
        // Lookup is by exact class, so an unregistered class, including a subclass of a registered
        // one, is rejected here.
        RealmProxyMediator mediator = mediators.get(clazz);
        if (mediator == null) {
            throw new RealmException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return mediator;
    }
}
