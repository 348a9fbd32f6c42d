/*
 * Holds one process-wide context that must be set up once with initialize before getInstance or
 * getComponent is used, and both static methods share lock. initialize builds a component runtime
 * from registrars found through MlKitComponentDiscoveryService, registers the application Context
 * and the context itself as components, and starts the eager components. getComponent resolves a
 * type from that runtime and fails once this object is no longer the current instance.
 */
package app.mlkit;

import android.content.Context;

import checks.NamedThreadFactory;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import components.Component;
import components.ComponentRuntime;
import components.RegistrarProcessors;

import core.LazyFactory;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import loaders.ServiceReader;

import registrar.RegistrarProcessor;

public final class MlKitContext {

    public static final Object lock = new Object();

    public static MlKitContext instance;

    public ComponentRuntime componentRuntime;

    public static MlKitContext getInstance() {
        MlKitContext current;
        synchronized (lock) {
            // Throws through checkState with this message when initialize has not run.
            NamedThreadFactory.checkState("MlKitContext has not been initialized", instance != null);
            current = instance;
            NamedThreadFactory.checkNotNull(current);
        }
        return current;
    }

    public static MlKitContext initialize(Context context, Executor executor) {
        synchronized (lock) {
            // A second initialize fails here while an instance exists.
            NamedThreadFactory.checkState("MlKitContext is already initialized", instance == null);
            MlKitContext mlKitContext = new MlKitContext();
            instance = mlKitContext;
            Context applicationContext = context.getApplicationContext();
            // Falls back to the given context when it has no application context.
            if (applicationContext != null) {
                context = applicationContext;
            }
            LazyFactory lazyFactory = new LazyFactory(29, context, new ServiceReader(MlKitComponentDiscoveryService.class, 5));
            ArrayList registrars = lazyFactory.discover();
            RegistrarProcessor processor = RegistrarProcessors.DEFAULT;
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            arrayList.addAll(registrars);
            arrayList2.add(Component.of(context, Context.class));
            arrayList2.add(Component.of(mlKitContext, MlKitContext.class));
            // The discovered registrars are the runtime's registrars, while the Context and
            // MlKitContext entries are supplied as ready-made instances.
            ComponentRuntime runtime = new ComponentRuntime(executor, arrayList, arrayList2, processor);
            mlKitContext.componentRuntime = runtime;
            runtime.initializeEagerComponents(true);
            return instance;
        }
    }

    public final <T> T getComponent(Class<T> cls) {
        NamedThreadFactory.checkState("MlKitContext has been deleted", instance == this);
        NamedThreadFactory.checkNotNull(componentRuntime);
        return (T) componentRuntime.get(cls);
    }

    public final Context getApplicationContext() {
        return (Context) getComponent(Context.class);
    }
}
