/*
 * Captures a generic type for the JSON mapper: a subclass such as
 * new TypeToken<List<Gift>>() {} gives that full type through getType().
 */
package com.kwai.common.internal.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken needs a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
