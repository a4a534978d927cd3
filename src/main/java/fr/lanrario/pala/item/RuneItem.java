/*
 * Rune items carry rolled stat bonuses in custom data, merge in pairs to raise their tier, and can
 * be fused onto one equippable piece as attribute modifiers. roll() assigns tier 1 and one or two
 * of four stats the first time a rune is handled, and use() and fuse() both call it before reading
 * any stats. write() stores the data and rebuilds the lore from it. use() merges an off-hand rune
 * of equal tier into the main-hand rune for an experience cost, summing each stat. fuse() turns
 * the rune's stats into modifiers on an armour piece and flags the piece so it rejects a second
 * rune.
 */
package fr.lanrario.pala.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Rune : 1 à 2 stats tirées parmi (PV, armure, vitesse, dégâts).
 * Clic droit avec une rune du même tier en seconde main pour l'améliorer.
 */
public class RuneItem extends Item {

    /**
     * STATS and PER_TIER are parallel arrays: index i names a stat and gives its tier-1 value,
     * which is stored under "pala_rune_" followed by the name.
     */
    private static final String[] STATS = {"health", "armor", "speed", "damage"};
    // valeur de base : 2 PV / 1 armure / 2% vitesse / 0.5 dégât
    private static final double[] PER_TIER = {2.0, 1.0, 0.02, 0.5};

    public RuneItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns a copy, so edits reach the stack only when they are passed to write() or set
     * explicitly.
     */
    private static net.minecraft.nbt.CompoundTag data(ItemStack rune) {
        return rune.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** Génère la rune (1 à 2 stats). Sans effet une fois rollée. */
    public static void roll(ItemStack rune, net.minecraft.util.RandomSource random) {
        var tag = data(rune);
        // A tier above zero marks the rune as already rolled, so repeated calls keep its stats.
        if (tag.getIntOr("pala_rune_tier", 0) > 0) return;
        tag.putInt("pala_rune_tier", 1);
        int first = random.nextInt(STATS.length);                       // stat principale
        tag.putDouble("pala_rune_" + STATS[first], PER_TIER[first]);
        if (random.nextBoolean()) {                                     // stat secondaire optionnelle
            // The offset 1..3 added to first modulo 4 never lands on first itself; for example,
            // first=3 with nextInt returning 1 gives (3+2)%4 = 1, which is armor.
            int second = (first + 1 + random.nextInt(STATS.length - 1)) % STATS.length;
            tag.putDouble("pala_rune_" + STATS[second], PER_TIER[second]);
        }
        write(rune, tag);
    }

    private static void write(ItemStack rune, net.minecraft.nbt.CompoundTag tag) {
        rune.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        java.util.List<Component> lore = new java.util.ArrayList<>();
        lore.add(Component.literal("§5Tier " + tag.getIntOr("pala_rune_tier", 0)));
        for (String s : STATS) {
            double v = tag.getDoubleOr("pala_rune_" + s, 0.0);
            // Speed is stored as a fraction and shown as a percentage, so 0.04 appears as "+4 %
            // vitesse". Other stats print their raw double, such as "+4.0 PV".
            if (v > 0) lore.add(Component.literal("§7+" + (s.equals("speed")
                    ? (Math.round(v * 100) + " % vitesse") : (v + " " + label(s)))));
        }
        rune.set(DataComponents.LORE, new net.minecraft.world.item.component.ItemLore(lore));
    }

    private static String label(String s) {
        return switch (s) {
            case "health" -> "PV";
            case "armor" -> "armure";
            // Any stat other than health or armor is labelled as damage. Speed never reaches this
            // label because write() formats it separately.
            default -> "dégâts";
        };
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp && hand == InteractionHand.MAIN_HAND) {
            ItemStack rune = sp.getMainHandItem();
            // The held rune is rolled on first use even when no merge follows.
            roll(rune, sp.getRandom());
            // fusion si une autre rune du même tier est en seconde main
            ItemStack other = sp.getOffhandItem();
            if (!(other.getItem() instanceof RuneItem)) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§7Rune tier "
                        + data(rune).getIntOr("pala_rune_tier", 1) + " : une rune du même tier en seconde main pour l'améliorer.");
                return InteractionResult.SUCCESS;
            }
            // The off-hand rune is rolled before the comparison, so an unrolled rune counts as
            // tier 1.
            roll(other, sp.getRandom());
            var a = data(rune);
            var b = data(other);
            int tier = a.getIntOr("pala_rune_tier", 1);
            // Equal tiers below 4 merge into the next tier, so two tier-1 runes give tier 2, and
            // the highest reachable tier is 4.
            if (tier >= 4 || tier != b.getIntOr("pala_rune_tier", 1)) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§cIl faut deux runes du même tier (max 4).");
                return InteractionResult.FAIL;
            }
            // coût en XP : 10 / 15 / 20 niveaux
            int cost = tier == 1 ? 10 : tier == 2 ? 15 : 20;
            if (!sp.isCreative() && sp.experienceLevel < cost) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§c" + cost + " niveaux d'expérience requis.");
                return InteractionResult.FAIL;
            }
            if (!sp.isCreative()) sp.giveExperienceLevels(-cost);
            a.putInt("pala_rune_tier", tier + 1);
            for (String s : STATS) {
                // Stats add per key; for example, 2.0 health plus 2.0 health becomes 4.0. A stat
                // found on only one of the runes carries over unchanged.
                double sum = a.getDoubleOr("pala_rune_" + s, 0.0) + b.getDoubleOr("pala_rune_" + s, 0.0);
                if (sum > 0) a.putDouble("pala_rune_" + s, sum);
            }
            write(rune, a);
            // Only the off-hand rune is consumed; the main-hand stack carries the merged result.
            other.shrink(1);
            fr.lanrario.pala.network.PalaPopup.send(sp, "§5Rune améliorée au tier " + (tier + 1) + ".");
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Coût de fusion selon l'emplacement de la pièce, -1 si elle n'est pas équipable. */
    public static int fuseCost(ItemStack armor) {
        // The EQUIPPABLE component decides the slot. A piece without it, or with a slot outside
        // head, chest, legs and feet, gives -1.
        var eq = armor.get(DataComponents.EQUIPPABLE);
        if (eq == null) return -1;
        return switch (eq.slot()) {
            case HEAD -> 5;
            case CHEST -> 8;
            case LEGS -> 7;
            case FEET -> 4;
            default -> -1;
        };
    }

    /**
     * Applique la rune à une pièce d'armure. Les stats de la rune sont
     * ajoutées en modificateurs permanents ; la pièce ne peut accueillir qu'UNE rune.
     */
    public static boolean fuse(ItemStack rune, ItemStack armor) {
        var pieceTag = armor.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        var eq = armor.get(DataComponents.EQUIPPABLE);
        // The "pala_rune" flag on the piece blocks a second fusion, and it is set only after the
        // modifiers are written.
        if (eq == null || pieceTag.getBooleanOr("pala_rune", false)) return false;
        // A fresh random source is used, so an unrolled rune still gets stats here.
        roll(rune, net.minecraft.util.RandomSource.create());
        var r = data(rune);
        // The modifiers apply only while the piece is worn in its own slot group.
        var group = net.minecraft.world.entity.EquipmentSlotGroup.bySlot(eq.slot());
        var mods = armor.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
        // The slot name becomes part of each modifier id, for example pala:rune_health_head, so
        // the ids differ per slot.
        String slot = eq.slot().getName();
        double health = r.getDoubleOr("pala_rune_health", 0.0);
        double armorPts = r.getDoubleOr("pala_rune_armor", 0.0);
        double speed = r.getDoubleOr("pala_rune_speed", 0.0);
        double damage = r.getDoubleOr("pala_rune_damage", 0.0);
        if (health > 0)
            mods = mods.withModifierAdded(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH,
                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "rune_health_" + slot),
                            health, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), group);
        if (armorPts > 0)
            mods = mods.withModifierAdded(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR,
                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "rune_armor_" + slot),
                            armorPts, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), group);
        // Speed uses ADD_MULTIPLIED_BASE, so 0.02 means +2% of base speed, while the other three
        // stats add flat points.
        if (speed > 0)
            mods = mods.withModifierAdded(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED,
                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "rune_speed_" + slot),
                            speed, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE), group);
        if (damage > 0)
            mods = mods.withModifierAdded(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE,
                    new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                            net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "rune_damage_" + slot),
                            damage, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), group);
        // The rune stack is neither changed nor consumed here.
        armor.set(DataComponents.ATTRIBUTE_MODIFIERS, mods);
        pieceTag.putBoolean("pala_rune", true);
        armor.set(DataComponents.CUSTOM_DATA, CustomData.of(pieceTag));
        return true;
    }
}
