/*
 * Supplies ViewModels whose constructor takes one long: each create call builds a new instance of
 * the requested class, passing longParam, and wraps any reflection failure in a RuntimeException
 * that names the class.
 */
package com.quavetia.app.transfer.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ModelFactoryLong implements ViewModelProvider.Factory {
    public final long longParam;

    public ModelFactoryLong(long paramValue) {
        this.longParam = paramValue;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        try {
            // getConstructor only finds a public constructor, and long.class matches a primitive
            // long parameter, not Long.
            Constructor<T> constructor = modelClass.getConstructor(long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(longParam);

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
            throw new RuntimeException("new instance fail for " + modelClass.getName(), e);
        }
    }
}
