/*
 * Defines Pala's armor materials as shared constants. Each ArmorMaterial bundles a durability
 * multiplier, per-slot defense, enchantability, equip sound, toughness, knockback resistance, a
 * repair tag and an equipment asset key. The two helpers build those last two keys in the fixed
 * "pala" namespace, which has the same value as Pala.MOD_ID. The field initializers call these
 * helpers in declaration order when the class is first loaded. Several materials share a repair
 * tag or an asset key, so changing one of those tags or assets affects every material that uses
 * it.
 */
package fr.lanrario.pala;

/**
 * Matériaux d'armure de Pala. Chaque matériau a son tag de réparation
 * (pala:*_repairs) et son asset d'équipement dans le namespace pala.
 */
public final class PalaArmorMaterials {

    /**
     * The class holds only constants and helpers, so it cannot be instantiated.
     */
    private PalaArmorMaterials() {}

    /** Tag des items qui réparent le matériau. */
    public static net.minecraft.tags.TagKey<net.minecraft.world.item.Item> repair(String path) {
        // This only creates a key in the item registry. Which items belong to pala:<path> comes
        // from tag data loaded later, so nothing here checks that the tag exists.
        return net.minecraft.tags.TagKey.create(
                net.minecraft.core.registries.Registries.ITEM,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", path));
    }

    /** Clé de l'asset d'équipement utilisé pour le rendu. */
    public static net.minecraft.resources.ResourceKey<
            net.minecraft.world.item.equipment.EquipmentAsset> asset(String path) {
        // The key sits under the equipment asset root, so asset("amethyst") names pala:amethyst.
        // The client resolves that key to an equipment model when it draws the worn piece.
        return net.minecraft.resources.ResourceKey.create(
                net.minecraft.world.item.equipment.EquipmentAssets.ROOT_ID,
                net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", path));
    }

    /**
     * Durability is a multiplier that ArmorType applies per slot (base 11 helmet, 16 chestplate,
     * 15 leggings, 13 boots). Here 170 gives a 1870 helmet and a 2720 chestplate, and a full set
     * adds up to 15 armor points.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial AMETHYST =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            170,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("amethyst_repairs"), asset("amethyst"));

    /**
     * A multiplier of 400 gives a 6400 chestplate and 5200 boots. Each worn piece adds 5.0
     * toughness, so a full set carries 20 toughness and 30 armor points.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial ENDIUM =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            400,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 5,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 11,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 9,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 5),
            25,
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_DIAMOND, 5.0F, 0.0F,
            repair("endium_repairs"), asset("endium"));

    /**
     * This has the highest multiplier of all these materials: 480 makes a 7680 chestplate.
     * Knockback resistance of 0.1 is added per worn piece, so four pieces give 0.4, and set
     * defense totals 34.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial ANTIQUE =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            480,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 6,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 12,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 10,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 6),
            25,
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_NETHERITE, 6.0F, 0.1F,
            repair("antique_repairs"), asset("antique"));
    /**
     * The values match vanilla iron (multiplier 15, defense 2/6/5/2, enchantability 9). However,
     * the asset is "paladium", the same key PALADIUM renders with, so these pieces are drawn with
     * that model. The travel_repairs tag is also used by JUMP, SLIMY, SCUBA, HOOD and CAVE.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial TRAVEL =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("travel_repairs"), asset("paladium"));
    /**
     * Stats and repair tag are identical to TRAVEL; only the asset differs. A balance change meant
     * for this group has to be repeated in all six of these constants.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial JUMP =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("travel_repairs"), asset("jump"));
    public static final net.minecraft.world.item.equipment.ArmorMaterial SLIMY =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("travel_repairs"), asset("slimy"));
    public static final net.minecraft.world.item.equipment.ArmorMaterial SCUBA =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("travel_repairs"), asset("scuba"));
    public static final net.minecraft.world.item.equipment.ArmorMaterial HOOD =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("travel_repairs"), asset("hood"));
    /**
     * This is the last of the six iron-like materials sharing travel_repairs. Adding an item to
     * that tag makes it repair all six at once.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial CAVE =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 6,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            9, // enchantability = iron
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("travel_repairs"), asset("cave"));
    /**
     * The multiplier is low but defense is high: 65 gives a 715 helmet and a 1040 chestplate.
     * Leggings (26) outrank the chestplate (22), a full set sums to 66 armor points, and
     * enchantability 39 is the highest here.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial KISAKAY =
            new net.minecraft.world.item.equipment.ArmorMaterial(65,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 9,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 22,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 26,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 9),
            39, // enchantability
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_DIAMOND, 0, 0, // sound
            repair("kisakay_repairs"), asset("kisakay"));
    /**
     * A multiplier of 260 gives a 4160 chestplate, with 3.0 toughness per piece and 24 armor
     * points for a set. Its asset key "paladium" is also used by TRAVEL, so editing that model
     * changes both.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial PALADIUM =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            260,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 4,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 9,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 7,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 4),
            18, // enchantability
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 3.0F, 0.0F,
            repair("paladium_repairs"), asset("paladium"));
    /**
     * Compared with PALADIUM, this has a higher multiplier (300, for a 4800 chestplate), set
     * defense (26 against 24), enchantability (20) and toughness (4.0). It uses the diamond equip
     * sound.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial PALADIUM_GREEN =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            300,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 4,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 10,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 8,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 4),
            20,
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_DIAMOND, 4.0F, 0.0F,
            repair("paladium_green_repairs"), asset("paladium_green"));
    /**
     * Multiplier and enchantability match PALADIUM, but toughness is lower (2.0) and set defense
     * higher (27). Like ANTIQUE, it adds 0.1 knockback resistance per worn piece.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial SYMBIOTIC =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            260,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 5,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 9,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 8,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 5),
            18,
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_NETHERITE, 2.0F, 0.1F,
            repair("symbiotic_repairs"), asset("symbiotic"));
    /**
     * A multiplier of 200 gives a 3200 chestplate, with set defense 16 and 1.0 toughness per
     * piece.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial TITANE =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            200,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 7,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 5,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            12,
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 1.0F, 0.0F,
            repair("titane_repairs"), asset("titane"));
    /**
     * Every slot gets 2 defense, so each piece made from this material adds 2. A multiplier of 16
     * gives boots 208 durability and a chestplate 256.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial WEIGHTED_BOOTS =
            new net.minecraft.world.item.equipment.ArmorMaterial(
            16,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 2,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 2,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 2),
            7,
            net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GENERIC, 0, 0,
            repair("weighted_boots_repairs"), asset("weighted_boots"));

    // --- Pièces cosmétiques (aucune protection ou presque) -------------------
    public static final net.minecraft.world.item.equipment.ArmorMaterial BALACLAVA =
            new net.minecraft.world.item.equipment.ArmorMaterial(1,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 0,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 0,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 0,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 0),
            1, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0,
            repair("balaclava_repairs"), asset("balaclava"));
    /**
     * No slot has any defense, but the multiplier of 128 still gives pieces real durability, such
     * as 1664 for boots. BALACLAVA's multiplier of 1 leaves a helmet at 11.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial ROLLER =
            new net.minecraft.world.item.equipment.ArmorMaterial(128,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 0,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 0,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 0,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 0),
            1, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0,
            repair("roller_repairs"), asset("roller"));
    /**
     * Only the helmet slot carries defense (2, like an iron helmet). With iron's multiplier and
     * enchantability, a mask lasts 165 uses.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial GUARD_MASK =
            new net.minecraft.world.item.equipment.ArmorMaterial(15,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 2,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 0,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 0,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 0),
            9, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_IRON, 0, 0,
            repair("guard_mask_repairs"), asset("guard_mask"));
    /**
     * Defense is 1 on the helmet only. A multiplier of 11 gives a helmet 121 durability, and
     * enchantability 12 matches TITANE.
     */
    public static final net.minecraft.world.item.equipment.ArmorMaterial TRUE_VISION =
            new net.minecraft.world.item.equipment.ArmorMaterial(11,
            java.util.Map.of(
                    net.minecraft.world.item.equipment.ArmorType.HELMET, 1,
                    net.minecraft.world.item.equipment.ArmorType.CHESTPLATE, 0,
                    net.minecraft.world.item.equipment.ArmorType.LEGGINGS, 0,
                    net.minecraft.world.item.equipment.ArmorType.BOOTS, 0),
            12, net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0,
            repair("true_vision_repairs"), asset("true_vision"));
}
