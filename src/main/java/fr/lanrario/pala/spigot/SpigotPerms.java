package fr.lanrario.pala.spigot;

import fr.lanrario.pala.Pala;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

import net.fabricmc.fabric.api.permission.v1.PermissionContextOwner;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionCheck;

/**
 * Vérification des permissions des commandes du portage.
 *
 * <p>Chaîne : (1) <b>fabric-permissions-api</b> (Lucko) si présent ;
 * (2) repli : {@link PermissionContextOwner} de la source (API de permissions
 * Fabric) ; (3) repli : niveau d'opérateur vanilla.
 *
 * <p>fabric-permissions-api est détecté par réflexion : le mod fonctionne
 * aussi sans lui.
 */
public final class SpigotPerms {

    private SpigotPerms() {
    }

    /** A-t-il {@code node} ? {@code opLevel} (0-4) sert de repli. */
    public static boolean check(CommandSourceStack source, String node, int opLevel) {
        // The first source that gives a definite answer wins. Only when both permission sources
        // have no answer does the vanilla op level decide.
        Boolean lucko = lucko(source, node, opLevel);
        if (lucko != null) return lucko;
        Boolean fabric = fabric(source, node);
        if (fabric != null) return fabric;
        return hasOpLevel(source, opLevel);
    }

    /** Niveau d'opérateur vanilla (borné à 0-4) ; 0 autorise tout. */
    public static boolean hasOpLevel(CommandSourceStack source, int level) {
        // The level is clamped first: -1 becomes 0 and allows everyone, and 7 becomes 4, the owner
        // level.
        PermissionCheck requirement = switch (Math.max(0, Math.min(4, level))) {
            case 0 -> null;
            case 1 -> Commands.LEVEL_MODERATORS;
            case 2 -> Commands.LEVEL_GAMEMASTERS;
            case 3 -> Commands.LEVEL_ADMINS;
            default -> Commands.LEVEL_OWNERS;
        };
        return requirement == null || requirement.check(source.permissions());
    }

    private static boolean luckoResolved;
    private static Method luckoCheck;
    private static boolean luckoIntLevel; // repli entier plutôt que booléen

    private static synchronized void resolveLucko() {
        if (luckoResolved) return;
        // The flag is set before the lookup, so a missing or unusable API is looked up only once.
        luckoResolved = true;
        try {
            Class<?> perms = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            // check(source, node, int) ou check(source, node, boolean).
            for (Method m : perms.getMethods()) {
                if (!m.getName().equals("check") || !Modifier.isStatic(m.getModifiers())
                        || m.getParameterCount() != 3) continue;
                Class<?>[] p = m.getParameterTypes();
                // The first parameter must accept a CommandSourceStack, whether it is that type or
                // a supertype.
                if (!p[0].isAssignableFrom(CommandSourceStack.class) || p[1] != String.class) continue;
                if (p[2] == int.class) {
                    luckoCheck = m;
                    luckoIntLevel = true;
                    break;          // surcharge entière : préférée
                }
                // The boolean overload is kept only until an int overload is found, since a later
                // int overload replaces it.
                if (p[2] == boolean.class && luckoCheck == null) {
                    luckoCheck = m;
                    luckoIntLevel = false;
                }
            }
            if (luckoCheck != null) {
                Pala.LOGGER.info("[LanraRio] fabric-permissions-api détecté : permissions des commandes déléguées.");
            }
        } catch (ClassNotFoundException ignored) {
            // Pas d'API de permissions : chaîne de repli.
        }
    }

    /** Permissions Lucko, appelées par réflexion. */
    private static Boolean lucko(CommandSourceStack source, String node, int opLevel) {
        resolveLucko();
        if (luckoCheck == null) return null;
        try {
            // The fallback must match the chosen overload: the raw op level for int, or the
            // vanilla result computed in advance for boolean.
            Object fallback = luckoIntLevel ? (Object) opLevel : hasOpLevel(source, opLevel);
            return (Boolean) luckoCheck.invoke(null, source, node, fallback);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null; // API incohérente : on continue la chaîne.
        }
    }

    private static Boolean fabric(CommandSourceStack source, String node) {
        Identifier id = toIdentifier(node);
        if (id == null) return null;
        try {
            // A source that does not implement PermissionContextOwner throws ClassCastException
            // here and is treated as having no answer.
            TriState state = ((PermissionContextOwner) source).checkPermission(id);
            // DEFAULT means the permission is undecided, so the op level decides instead.
            return state == TriState.DEFAULT ? null : state == TriState.TRUE;
        } catch (RuntimeException | LinkageError ignored) {
            return null; // aucune source de permissions : la chaîne continue.
        }
    }

    /**
     * Convertit un nœud ({@code paladrillspigot.shop}) en {@link Identifier} :
     * espace de noms avant le premier point, chemin après. {@code null} sans
     * point séparant deux parties non vides, ou si le nœud est invalide.
     */
    static Identifier toIdentifier(String node) {
        String n = node.toLowerCase(Locale.ROOT);
        int dot = n.indexOf('.');
        // A dot in first or last position gives null. Example: "paladrillspigot.shop" gives
        // paladrillspigot:shop, and "a.b.c" gives a:b.c.
        if (dot <= 0 || dot == n.length() - 1) return null;
        return Identifier.tryBuild(n.substring(0, dot), n.substring(dot + 1));
    }
}
