/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): maps a node onto a bean through
 * its setters, key "url_web" to setUrl_web.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Unlike Firebase, getValue gives null for any node but an object, fills beans through setters
 * only, never public fields, and fails with IllegalStateException.
 */
public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (!(mValue instanceof JSONObject)) {
            return null;
        }
        try {
            T bean = valueType.newInstance();
            JSONObject node = (JSONObject) mValue;
            for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(bean, node.get(key));
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("Can't map " + valueType.getName() + ": " + e.getMessage());
        }
    }
}
