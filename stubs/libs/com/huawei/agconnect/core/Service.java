// Stand-in for AGConnect's core Service definition (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.core;

/**
 * One service definition: the interface asked for, the class that implements it, and whether a
 * single instance is shared.
 */
public class Service {
    private final Class<?> interfaceClass;
    private final Class<?> implementation;
    private final boolean singleton;

    public Service(Class<?> interfaceClass, Class<?> implementation, boolean singleton) {
        this.interfaceClass = interfaceClass;
        this.implementation = implementation;
        this.singleton = singleton;
    }

    public Class<?> getInterface() {
        return interfaceClass;
    }

    public Class<?> getImplementation() {
        return implementation;
    }

    public boolean isSingleton() {
        return singleton;
    }
}
