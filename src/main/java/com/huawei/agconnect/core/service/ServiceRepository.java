/*
 * Maps each service interface to its definition and builds implementations by reflection on
 * demand. getService finds the definition by the class passed in and returns the cached instance
 * for singletons. Otherwise it calls createInstance, which tries a (Context, AGConnectInstance)
 * constructor, then a (Context) one, then the no-argument one. Only non-null singleton results are
 * cached, so a build that fails is attempted again on the next call.
 */
package com.huawei.agconnect.core.service;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.core.Service;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered service definitions and creates their instances,
 * caching the ones that are marked as singletons.
 */
public final class ServiceRepository
{
    private Map<Class<?>, Service> serviceDefinitions;
    private Map<Class<?>, Object> serviceInstances;

    ServiceRepository(List<Service> srvDefs)
    {
        this.serviceDefinitions = new HashMap<>();
        this.serviceInstances = new HashMap<>();

        if (srvDefs == null)
        {
            // A null list leaves the registry empty, and every lookup then returns null.
            return;
        }

        for (Service srv : srvDefs)
        {
            // A later definition with the same interface replaces an earlier one, so the last in
            // the list wins.
            this.serviceDefinitions.put(srv.getInterface(), srv);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(AGConnectInstance app, Class<?> clz)
    {
        // The lookup uses the exact Class key, so asking by an implementation class or a subtype
        // finds nothing.
        Service definition = this.serviceDefinitions.get(clz);

        if (definition == null)
        {
            return null;
        }

        // T is inferred at the call site, so if it does not match the real instance type, the
        // ClassCastException is raised at the caller's assignment, not here.
        T instance;

        // if need singleton, return single instance
        if (definition.isSingleton())
        {
            instance = (T) this.serviceInstances.get(clz);
            if (instance != null)
            {
                return instance;
            }
        }

        // create instance
        instance = (T) createInstance(app, definition);

        // if instance is null, return null
        if (instance == null)
        {
            return null;
        }

        // if need singleton, put instance to cache
        if (definition.isSingleton())
        {
            this.serviceInstances.put(clz, instance);
        }

        return instance;
    }

    private Object createInstance(AGConnectInstance app, Service serviceDefinition)
    {
        Class<?> implClz = serviceDefinition.getImplementation();
        if (implClz == null)
        {
            return null;
        }

        try
        {
            // find 2-parameter constructor: Context and AGConnect
            Constructor<?> c = findConstructor(implClz, Context.class, AGConnectInstance.class);
            if (c != null)
            {
                // Both arguments come from app. A null app makes getContext throw, and the catch
                // below turns that into a null result.
                return c.newInstance(app.getContext(), app);
            }

            // find 1-parameter constructor: Context
            c = findConstructor(implClz, Context.class);
            if (c != null)
            {
                return c.newInstance(app.getContext());
            }

            // find default constructor
            return implClz.newInstance();
        }
        catch (Exception ex)
        {
            Log.e("ServiceRepository", "Instantiate service exception " + ex.getLocalizedMessage());
            return null;
        }
    }

    /**
     * It searches declared constructors, so non-public ones are considered too. Parameter types
     * are compared by identity, so a constructor taking a subclass of Context does not match.
     */
    private static Constructor<?> findConstructor(Class<?> clz, Class<?> ... paramClzs)
    {
        for (Constructor<?> c : clz.getDeclaredConstructors())
        {
            Class<?>[] types = c.getParameterTypes();
            if (types.length != paramClzs.length)
            {
                continue;
            }

            boolean found = true;
            for (int i = 0; i < paramClzs.length; i++)
            {
                if (types[i] != paramClzs[i])
                {
                    found = false;
                    break;
                }
            }

            if (found)
            {
                return c;
            }
        }

        return null;
    }
}
