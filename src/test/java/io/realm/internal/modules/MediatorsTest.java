/*
 * Checks how CompositeMediator and FilteredMediator hand work to the mediators they are given,
 * using recording fakes. Each Module maps its own model classes to internal names and logs every
 * createColumnInfo, newInstance, copyOrUpdate and insert call in calls. A test can then see which
 * module a combined or narrowed mediator picked. The composite must send each call to the module
 * that owns the class, refuse a class no module owns, and refuse two classes under one internal
 * name. It must report the transformer as applied only when every module does. The filtered
 * mediator must expose only the asked classes that the wrapped module has, and throw before
 * forwarding any other class.
 */
package io.realm.internal.modules;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The mediators that join or narrow the schemas handed in by their caller.
 */
public class MediatorsTest {

    static class Cat implements RealmModel {
    }

    static class Dog implements RealmModel {
    }

    static class Bird implements RealmModel {
    }

    /** A caller's mediator: owns some classes under the given internal names and records each call. */
    static class Module extends RealmProxyMediator {
        /**
         * The key set is this module's model classes; the values are the internal names the
         * composite compares for clashes.
         */
        final Map<Class<? extends RealmModel>, String> names;
        /**
         * Entries have the form "<verb> <SimpleName>", or "insert <count>" for the collection
         * insert, in the order the calls came.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Returned by transformerApplied. The composite test mixes true and false to show that one
         * false module makes the whole answer false.
         */
        final boolean transformed;

        Module(Map<Class<? extends RealmModel>, String> names, boolean transformed) {
            this.names = names;
            this.transformed = transformed;
        }

        @Override
        public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
            Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new java.util.HashMap<>();
            for (Class<? extends RealmModel> clazz : names.keySet()) {
                // A fresh schema info per class; the tests only count or compare the key set.
                map.put(clazz, new OsObjectSchemaInfo());
            }
            return map;
        }

        @Override
        public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo) {
            calls.add("columns " + clazz.getSimpleName());
            // Returns null because the tests check only which module was called, not the result.
            return null;
        }

        @Override
        protected String getInternalClassNameImpl(Class<? extends RealmModel> clazz) {
            // A class this module does not own gives null.
            return names.get(clazz);
        }

        @Override
        public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            calls.add("new " + clazz.getSimpleName());
            return null;
        }

        @Override
        public Set<Class<? extends RealmModel>> getModelClasses() {
            return names.keySet();
        }

        @Override
        public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
            calls.add("copy " + object.getClass().getSimpleName());
            // Returns the object it was given, so routing can be checked without a Realm.
            return object;
        }

        @Override
        public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
            calls.add("insert " + object.getClass().getSimpleName());
        }

        @Override
        public void insert(Realm realm, Collection<? extends RealmModel> objects) {
            // Records only the size: a list of two Dogs shows up as "insert 2".
            calls.add("insert " + objects.size());
        }

        @Override
        public boolean transformerApplied() {
            return transformed;
        }
    }

    /**
     * Arguments alternate class and name: named(Cat.class, "Cat", Dog.class, "Dog") maps Cat to
     * "Cat" and Dog to "Dog". The count must be even, and a repeated class keeps its last name.
     */
    private static Map<Class<? extends RealmModel>, String> named(Object... classesAndNames) {
        Map<Class<? extends RealmModel>, String> map = new java.util.HashMap<>();
        for (int i = 0; i < classesAndNames.length; i += 2) {
            map.put((Class<? extends RealmModel>) classesAndNames[i], (String) classesAndNames[i + 1]);
        }
        return map;
    }

    @Test
    public void compositeRoutesEachCallToTheMediatorOwningTheClass() {
        // Only cats is transformed, so the composite must answer false further down.
        Module cats = new Module(named(Cat.class, "Cat"), true);
        Module dogs = new Module(named(Dog.class, "Dog"), false);
        CompositeMediator all = new CompositeMediator(cats, dogs);

        // The composite exposes the union of both modules' classes.
        assertEquals(new HashSet<>(Arrays.asList(Cat.class, Dog.class)), all.getModelClasses());
        assertEquals(2, all.getExpectedObjectSchemaInfoMap().size());
        assertEquals("Dog", all.getInternalClassName(Dog.class));
        // Null arguments are enough, because the fakes ignore everything but the class.
        all.createColumnInfo(Dog.class, null);
        all.newInstance(Cat.class, null, null, null, false, Collections.emptyList());
        all.copyOrUpdate(null, new Dog(), false, null, null);
        all.insert(null, new Cat(), null);
        // The list of two Dogs must reach the dog module in one call.
        all.insert(null, Arrays.asList(new Dog(), new Dog()));
        // Each module saw only the calls for its own classes, in call order.
        assertEquals(Arrays.asList("new Cat", "insert Cat"), cats.calls);
        assertEquals(Arrays.asList("columns Dog", "copy Dog", "insert 2"), dogs.calls);
        assertFalse(all.transformerApplied());
        try {
            // Bird belongs to neither module, so routing must fail with a RealmException that
            // names it.
            all.createColumnInfo(Bird.class, null);
            fail();
        } catch (RealmException expected) {
            assertTrue(expected.getMessage().contains("Bird"));
        }
    }

    @Test
    public void twoClassesUnderOneInternalNameAreRefused() {
        try {
            // Cat and Dog both claim "Pet", so construction itself must fail.
            new CompositeMediator(new Module(named(Cat.class, "Pet"), true), new Module(named(Dog.class, "Pet"), true));
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("'Pet'"));
        }
    }

    @Test
    public void filteredKeepsOnlyTheAskedClassesTheMediatorHasAndRefusesTheRest() {
        Module pets = new Module(named(Cat.class, "Cat", Dog.class, "Dog"), true);
        // Bird is asked for but pets lacks it, so only Cat survives the filter.
        FilteredMediator cats = new FilteredMediator(pets, Arrays.asList(Cat.class, Bird.class));

        assertEquals(Collections.singleton(Cat.class), cats.getModelClasses());
        assertEquals(Collections.singleton(Cat.class), cats.getExpectedObjectSchemaInfoMap().keySet());
        assertEquals("Cat", cats.getInternalClassName(Cat.class));
        cats.insert(null, new Cat(), null);
        assertEquals(Arrays.asList("insert Cat"), pets.calls);
        try {
            // Dog is one of pets' classes but was not asked for, so the filter must refuse it.
            cats.insert(null, new Dog(), null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("Dog"));
        }
        // Still one call: the refused insert never reached pets.
        assertEquals(1, pets.calls.size());
    }
}
