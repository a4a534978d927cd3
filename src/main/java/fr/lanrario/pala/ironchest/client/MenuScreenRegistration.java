/*
 * Registers a client screen factory for a menu type by building a MenuScreens.ScreenConstructor at
 * runtime and handing it to the private MenuScreens.register through reflection. Callers give a
 * plain Factory lambda, and the proxy routes each create call to it. Any reflection failure
 * becomes an IllegalStateException naming the menu type.
 */
package fr.lanrario.pala.ironchest.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreenRegistration {

    private MenuScreenRegistration() {
    }

    public static <M extends AbstractContainerMenu> void register(MenuType<M> type, Factory<M> factory) {
        try {
            // ScreenConstructor is not accessible here, so it is implemented through a dynamic proxy.
            Class<?> builderClass = Class.forName("net.minecraft.client.gui.screens.MenuScreens$ScreenConstructor");
            Object constructor = Proxy.newProxyInstance(
                    builderClass.getClassLoader(),
                    new Class[]{builderClass},
                    (proxy, method, args) -> {
                        if (method.getName().equals("create") && args != null && args.length == 3) {
                            @SuppressWarnings("unchecked") M menu = (M) args[0];
                            return factory.create(menu, (Inventory) args[1], (Component) args[2]);
                        }
                        // Object methods are answered here with identity semantics, because
                        // invokeDefault accepts only interface default methods; toString falls to
                        // the fixed name.
                        if (method.getDeclaringClass() == Object.class) {
                            return switch (method.getName()) {
                                case "hashCode" -> System.identityHashCode(proxy);
                                case "equals" -> proxy == args[0];
                                default -> "PalaScreenConstructor";
                            };
                        }
                        return InvocationHandler.invokeDefault(proxy, method, args);
                    });
            // Looked up by its exact parameter types and invoked with a null receiver, which
            // requires the method to be static.
            Method register = MenuScreens.class.getDeclaredMethod("register", MenuType.class, builderClass);
            register.setAccessible(true);
            register.invoke(null, type, constructor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Enregistrement de l'écran impossible pour " + type, e);
        }
    }

    public interface Factory<M extends AbstractContainerMenu> {
        Screen create(M menu, Inventory inventory, Component title);
    }
}
