// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

public interface DamageTypeTags {
    TagKey<DamageType> IS_FALL = tag("is_fall", "fall", "stalagmite");
    TagKey<DamageType> BYPASSES_SHIELD = tag("bypasses_shield", "fall", "magic", "starve", "drown", "generic_kill", "out_of_world", "wither");
    TagKey<DamageType> IS_FIRE = tag("is_fire", "in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball", "campfire");
    TagKey<DamageType> BYPASSES_COOLDOWN = tag("bypasses_cooldown", "out_of_world", "generic_kill");
    TagKey<DamageType> BYPASSES_RESISTANCE = tag("bypasses_resistance", "out_of_world", "generic_kill");
    /**
     * Lists fewer types than the game's tag: on_fire, for one, bypasses armor in the game but not
     * here.
     */
    TagKey<DamageType> BYPASSES_ARMOR = tag("bypasses_armor", "magic", "starve", "drown", "fall", "out_of_world", "generic_kill", "wither", "in_wall", "freeze");
    TagKey<DamageType> BYPASSES_INVULNERABILITY = tag("bypasses_invulnerability", "out_of_world", "generic_kill");

    private static TagKey<DamageType> tag(String name, String... members) {
        TagKey<DamageType> key = TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        MappedRegistry.bindTag(key, members);
        return key;
    }
}
