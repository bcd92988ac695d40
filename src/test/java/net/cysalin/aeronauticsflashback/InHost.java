package net.cysalin.aeronauticsflashback;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.neoforged.fml.loading.MixinHost;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test body inside the host stand-in: the test class is loaded again through the mod's
 * class loader, after the mod is loaded, so the test drives the classes as the mixins left them.
 */
public class InHost implements InvocationInterceptor {
    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
        invocation.skip();
        ClassLoader loader = MixinHost.loader();
        Class.forName("net.neoforged.fml.ModLoader", true, loader).getMethod("loadMods").invoke(null);
        Class<?> test = Class.forName(context.getTargetClass().getName(), true, loader);
        Method method = test.getDeclaredMethod(context.getExecutable().getName());
        Constructor<?> constructor = test.getDeclaredConstructor();
        constructor.setAccessible(true);
        method.setAccessible(true);
        try {
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
