// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack) {}
