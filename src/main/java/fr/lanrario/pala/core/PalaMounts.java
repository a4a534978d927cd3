/*
 * Keeps one tamable mount per player: its progress lives in the player's PalaStorage record, and
 * when summoned it is a happy ghast, horse or donkey tagged as a mount with its owner's UUID. Wild
 * creatures become gems on capture, are tamed and equipped at a barn controller, then summoned or
 * stored after a still three-second cast that the end-of-tick handler counts down. That handler
 * also credits the owner's vanilla XP gains, charges food per distance ridden, syncs health and
 * runs riding powers. Static maps keyed by player UUID hold live, unsaved state. register must run
 * once to hook commands, interactions, death, load, disconnect and tick events.
 */
package fr.lanrario.pala.core;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.serialization.JsonOps;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Montures apprivoisables.
 *
 * <ol>
 *   <li>Capture : avec une pierre de capture vide dans l'inventaire, la créature
 *       sauvage disparaît et une gemme sauvage est ajoutée à l'inventaire.</li>
 *   <li>La gemme s'apprivoise puis s'équipe sur un gestionnaire d'enclos.
 *       Une monture à la fois.</li>
 *   <li>Invocation et rangement : après 3 s sans bouger, hors combat.</li>
 *   <li>Elle gagne l'XP vanilla du joueur, une barre de faim s'use en chevauchant,
 *       et ses stats (vie, vitesse, saut) dépendent de sa race et de son niveau.</li>
 *   <li>Son inventaire grandit avec le niveau ; elle se soigne aux bandages
 *       si une couveuse est posée dans l'étable.</li>
 *   <li>Si elle meurt, son inventaire tombe au sol et elle ne peut plus être
 *       invoquée tant qu'elle n'est pas soignée à 30 %.</li>
 * </ol>
 */
public final class PalaMounts {

    private PalaMounts() {}

    /** Faim maximale. */
    public static final int MAX_FOOD = 10_000;

    /** 3 s d'incantation (60 ticks) avant d'invoquer ou de ranger. */
    private static final int SUMMON_TICKS = 60;

    /** Dernier emplacement d'inventaire : la corne (Dancarok). */
    private static final int HORN_SLOT = 44;

    /**
     * Entity tag on every summoned mount; isMount tests only for this tag, so the interaction,
     * death and load handlers treat any entity carrying it as a mount.
     */
    private static final String TAG = "pala_mount";
    /**
     * Prefix of a second entity tag whose remainder is the owner's UUID string, read back by
     * ownerOf.
     */
    private static final String OWNER_TAG = "pala_mount_owner:";
    /**
     * Set by the load handler on about one untamed horse in four; only horses with this tag can be
     * captured as Tedarok.
     */
    private static final String WILD_TAG = "pala_wild_mount";
    /** Tag posé sur les chevaux déjà vérifiés pour la chance sauvage. */
    private static final String CHECKED_TAG = "pala_wild_checked";

    /** Clé custom-data des données de la gemme. */
    private static final String GEM_KEY = "pala_mount";
    /** Remplisseur de l'écran d'inventaire. */
    private static final String FILLER_KEY = "pala_mount_filler";

    /**
     * Each race fixes the vanilla entity summoned, the health gained per level and the inventory
     * size reached at level 100. The id is what MountData.race and the gem data store.
     */
    public enum Race {
        RAVIROK("ravirok", "Ravirok", 1, 9),      // happy ghast
        TEDAROK("tedarok", "Tedarok", 2, 18),     // cheval sauvage
        DANCAROK("dancarok", "Dancarok", 4, 36);  // âne

        public final String id;
        public final String display;
        /** +1/2/4 vie par niveau selon la race. */
        final int hpPerLevel;
        /** Emplacements d'inventaire au niveau 100. */
        final int maxSlots;

        Race(String id, String display, int hpPerLevel, int maxSlots) {
            this.id = id;
            this.display = display;
            this.hpPerLevel = hpPerLevel;
            this.maxSlots = maxSlots;
        }

        /**
         * Linear lookup by id; an unknown or empty id gives null, which callers throughout the
         * class read as no mount equipped.
         */
        static Race of(String id) {
            for (Race r : values()) if (r.id.equals(id)) return r;
            return null;
        }

        /** Vie à un niveau donné. */
        int hp(int level) {
            // Health grows linearly with level and never drops below 1: a Tedarok at level 10 has
            // 20, a Dancarok at level 100 has 400.
            return Math.max(1, hpPerLevel * level);
        }

        /** Emplacements disponibles pour cette monture à ce niveau. */
        int slots(int level) {
            // Integer division rounds down, so slots open gradually: a Ravirok at level 10 has 90
            // / 100 = 0 slots and gets its first at level 12, while a Dancarok at level 50 has 18.
            return maxSlots * level / 100;
        }

        /** Hauteur du panneau d'inventaire (Dancarok : 5e rangée pour la corne). */
        int rows() {
            // Rows round up to whole lines of nine, giving 1 for Ravirok and 2 for Tedarok.
            // Dancarok is fixed at 5 so its 36 slots fill four rows and the fifth row ends with
            // the horn slot, index 44.
            return this == DANCAROK ? 5 : (maxSlots + 8) / 9;
        }
    }

    // --- accès à la data ---

    private static PalaStorage.MountData data(ServerPlayer sp) {
        // Fetches the player's persistent record and creates the mount record and its item map on
        // first use, so callers never see null there.
        PalaStorage.PlayerData d = PalaStorage.get().data(sp.getUUID());
        if (d.mount == null) d.mount = new PalaStorage.MountData();
        if (d.mount.items == null) d.mount.items = new HashMap<>();
        return d.mount;
    }

    /**
     * Same lazy initialization keyed by UUID, used where only the owner's id is known, as in the
     * death and load handlers, whose owner may be offline.
     */
    private static PalaStorage.MountData data(UUID id) {
        PalaStorage.PlayerData d = PalaStorage.get().data(id);
        if (d.mount == null) d.mount = new PalaStorage.MountData();
        if (d.mount.items == null) d.mount.items = new HashMap<>();
        return d.mount;
    }

    /**
     * Flags the shared storage for saving; methods that change MountData call it afterwards.
     */
    private static void dirty() {
        PalaStorage.get().markDirty();
    }

    /**
     * A mount is any entity carrying the marker tag; null yields false, so vehicle and event
     * checks can pass an entity straight in.
     */
    public static boolean isMount(Entity entity) {
        return entity != null && entity.entityTags().contains(TAG);
    }

    private static UUID ownerOf(Entity entity) {
        // Returns the UUID from the first owner-prefixed tag. A malformed suffix yields null
        // instead of throwing, and callers treat null as owned by no one.
        for (String tag : entity.entityTags()) {
            if (tag.startsWith(OWNER_TAG)) {
                try {
                    return UUID.fromString(tag.substring(OWNER_TAG.length()));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    // --- (dé)sérialisation des objets ---

    private static String encode(ItemStack stack, HolderLookup.Provider reg) {
        // Serialization is delegated to the market code; the inventory menu treats an empty result
        // as a failure to encode.
        return PalaMarket.encode(stack, reg);
    }

    private static ItemStack decode(String json, HolderLookup.Provider reg) {
        // Stored slots are read back through this; an empty string marks an empty slot or a
        // missing horn, so it maps straight to an empty stack.
        if (json == null || json.isEmpty()) return ItemStack.EMPTY;
        try {
            // Parses the JSON and runs the item codec with registry access. A codec error gives an
            // empty result, and malformed JSON throws, which the catch also turns into an empty
            // stack, so a bad entry decodes to nothing instead of breaking the caller.
            return ItemStack.CODEC
                    .parse(reg.createSerializationContext(JsonOps.INSTANCE),
                            com.google.gson.JsonParser.parseString(json))
                    .result().orElse(ItemStack.EMPTY);
        } catch (RuntimeException e) {
            return ItemStack.EMPTY;
        }
    }

    /** Cornes acceptées dans l'emplacement de corne. */
    private static boolean isHorn(ItemStack stack) {
        // Only these three horns may go in the Dancarok horn slot; hornMine maps each one to a
        // mining size and rhythm.
        return stack.is(PalaItems.AMETHYST_HORN)
                || stack.is(PalaItems.TITANE_HORN)
                || stack.is(PalaItems.PALADIUM_HORN);
    }

    // --- nourriture ---

    /** Points de faim rendus par un aliment (0 = pas comestible pour une monture). */
    private static int foodValue(ItemStack stack) {
        // Values are hunger points on the 0 to MAX_FOOD scale, so a bar emptied to 0 refills with
        // ten hay blocks or four golden apples.
        if (stack.is(Items.HAY_BLOCK)) return 1000;
        if (stack.is(Items.GOLDEN_APPLE) || stack.is(Items.ENCHANTED_GOLDEN_APPLE)) return 2500;
        if (stack.is(Items.GOLDEN_CARROT)) return 600;
        if (stack.is(Items.APPLE) || stack.is(Items.CARROT)) return 250;
        if (stack.is(Items.WHEAT)) return 120;
        // Zero means the item is not mount food; both feeding paths test for a positive value.
        return 0;
    }

    // --- capture sauvage ---

    /** Gemme sauvage d'une race et d'un niveau donnés. */
    private static ItemStack wildGem(Race race, int level) {
        // Wild gems carry only race and level under the gem key; taming later turns them into a
        // full MountData.
        ItemStack stack = new ItemStack(PalaItems.MOUNT_GEM_WILD);
        CompoundTag tag = new CompoundTag();
        CompoundTag data = new CompoundTag();
        data.putString("race", race.id);
        data.putInt("level", level);
        tag.put(GEM_KEY, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Race : §f" + race.display),
                Component.literal("§7Niveau : §f" + level),
                Component.literal("§8À apprivoiser dans un gestionnaire d'enclos."))));
        return stack;
    }

    /** Gemme apprivoisée : garde race, nom, niveau, XP, vie, faim et état de blessure. */
    private static ItemStack tamedGem(PalaStorage.MountData m) {
        // Packs the mount record into a tamed gem, leaving out its live entity, inventory and
        // horn, so storing and re-equipping keeps level, XP, health, food and injury.
        Race race = Race.of(m.race);
        ItemStack stack = new ItemStack(PalaItems.MOUNT_GEM);
        CompoundTag tag = new CompoundTag();
        CompoundTag data = new CompoundTag();
        data.putString("race", m.race);
        data.putString("name", m.name);
        data.putInt("level", m.level);
        data.putLong("xp", m.xp);
        data.putFloat("health", m.health);
        data.putInt("food", m.food);
        data.putBoolean("dead", m.dead);
        tag.put(GEM_KEY, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal("§d" + m.name));
        // With an unknown race the lore shows the raw id and a maximum of 1 instead of failing.
        int max = race == null ? 1 : race.hp(m.level);
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("§7Race : §f" + (race == null ? m.race : race.display)),
                Component.literal("§7Niveau : §f" + m.level),
                Component.literal(String.format("§7Vie : §f%.0f / %d%s",
                        m.health, max, m.dead ? " §c(blessée)" : "")),
                Component.literal("§7Nourriture : §f" + m.food + " / " + MAX_FOOD))));
        return stack;
    }

    /**
     * Reads the gem sub-compound from a copy of the custom data. A stack without it yields an
     * empty compound, whose missing keys fall back to the defaults the callers pass.
     */
    private static CompoundTag gemTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompoundOrEmpty(GEM_KEY);
    }

    /**
     * Capture d'une créature sauvage adulte (happy ghast, âne, ou cheval marqué
     * sauvage) avec une pierre de capture vide de l'inventaire.
     * @return {@code true} si capture, {@code false} refusée, {@code null} si sans objet.
     */
    public static Boolean tryCaptureWild(ServerPlayer attacker, LivingEntity target) {
        // Return is three-valued: null means the target is not a capturable species, false means
        // capture was refused, true means the creature is gone and a gem was given. A creature
        // that is already a mount is always refused.
        if (isMount(target)) return false;
        Race race = null;
        // Babies are never capturable. Horses also need the wild tag from the load handler, while
        // any adult happy ghast or donkey qualifies.
        if (target instanceof HappyGhast ghast && !ghast.isBaby()) {
            race = Race.RAVIROK;
        } else if (target instanceof Donkey donkey && !donkey.isBaby()) {
            race = Race.DANCAROK;
        } else if (target instanceof Horse horse && target.entityTags().contains(WILD_TAG)
                && !horse.isBaby()) {
            race = Race.TEDAROK;
        }
        if (race == null) return null;
        // A creature with an owner reference can only be captured by that owner.
        if (target instanceof OwnableEntity owned && owned.getOwnerReference() != null
                && !owned.getOwnerReference().matches(attacker)) {
            PalaPopup.send(attacker, "§cCette créature appartient à un autre joueur.");
            return false;
        }
        var inv = attacker.getInventory();
        // Scans the whole player inventory and uses the first empty capture stone found.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(PalaItems.CAPTURE_STONE_EMPTY)) {
                stack.shrink(1);
                // Wild level is uniform from 10 to 15 inclusive, so a fresh capture already meets
                // the level 10 summon requirement once tamed.
                int level = 10 + ThreadLocalRandom.current().nextInt(6);
                inv.placeItemBackInInventory(
                        wildGem(race, level), Prediction.SERVER_ONLY);
                // Riders are ejected before the creature is discarded, so no player is left
                // sitting on a removed entity.
                target.ejectPassengers();
                target.discard();
                // Capture also costs one durability from whatever is held in the main hand.
                attacker.getMainHandItem().hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND);
                PalaPopup.send(attacker, "§a" + race.display + " sauvage capturé (niveau "
                        + level + ") !");
                return true;
            }
        }
        PalaPopup.send(attacker, "§cIl faut une pierre de capture vide pour capturer cette monture.");
        return false;
    }

    // --- gestionnaire d'enclos ---

    /**
     * L'étable doit être complète : au moins 8 barrières ou fondations d'enclos
     * dans un volume 9×3×9 autour du gestionnaire, et une botte de foin.
     * La couveuse est optionnelle (elle seule autorise le soin).
     */
    private static String barnProblem(ServerLevel level, BlockPos ctrl) {
        // Counts blocks in the 9×3×9 box (243 positions) from one below to one above the
        // controller. A fence or foundation counts as a barrier, and one hay block anywhere in the
        // box is enough. Returns the first unmet requirement as a message, or null when the barn
        // is complete.
        int barriers = 0;
        boolean hay = false;
        for (BlockPos p : BlockPos.betweenClosed(ctrl.offset(-4, -1, -4), ctrl.offset(4, 1, 4))) {
            BlockState s = level.getBlockState(p);
            if (s.is(PalaBlocks.BARN_FENCE) || s.is(PalaBlocks.BARN_FOUNDATION)) {
                barriers++;
            } else if (s.is(Blocks.HAY_BLOCK)) {
                hay = true;
            }
        }
        // Barriers are checked before hay, so a barn missing both reports the barrier count first.
        if (barriers < 8) {
            return "§cÉtable incomplète : " + barriers
                    + " / 8 barrières ou fondations d'enclos autour du gestionnaire.";
        }
        if (!hay) {
            return "§cÉtable incomplète : il manque une botte de foin autour du gestionnaire.";
        }
        return null;
    }

    /**
     * Same box as barnProblem; only bandage healing requires an incubator.
     */
    private static boolean hasIncubator(ServerLevel level, BlockPos ctrl) {
        for (BlockPos p : BlockPos.betweenClosed(ctrl.offset(-4, -1, -4), ctrl.offset(4, 1, 4))) {
            if (level.getBlockState(p).is(PalaBlocks.BARN_INCUBATOR)) return true;
        }
        return false;
    }

    /** Interaction avec le gestionnaire d'enclos (mainhand uniquement). */
    private static InteractionResult useController(ServerPlayer sp, ServerLevel level,
                                                   InteractionHand hand, BlockPos ctrl) {
        // Off-hand use passes. From here on every branch returns SUCCESS, consuming the click even
        // when it only shows a message.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack held = sp.getMainHandItem();
        PalaStorage.MountData m = data(sp);
        // The barn must be complete before any action, taming and storing included.
        String barn = barnProblem(level, ctrl);
        if (barn != null) {
            PalaPopup.send(sp, barn);
            return InteractionResult.SUCCESS;
        }

        // Taming does not need a free mount slot: it only converts the held stack, and equipping
        // is a separate, second use.
        if (held.is(PalaItems.MOUNT_GEM_WILD)) {
            // Apprivoisement : la gemme sauvage devient une gemme apprivoisée.
            CompoundTag data = gemTag(held);
            Race race = Race.of(data.getStringOr("race", ""));
            if (race == null) {
                PalaPopup.send(sp, "§cGemme vide.");
                return InteractionResult.SUCCESS;
            }
            PalaStorage.MountData tamed = new PalaStorage.MountData();
            tamed.race = race.id;
            tamed.name = race.display;
            // Level is clamped to 1–100, a missing level defaults to 10, and the new mount starts
            // at full health and full food.
            tamed.level = Math.max(1, Math.min(100,
                    data.getIntOr("level", 10)));
            tamed.health = race.hp(tamed.level);
            tamed.food = MAX_FOOD;
            sp.setItemInHand(hand, tamedGem(tamed));
            PalaPopup.send(sp, "§d" + race.display + " apprivoisé ! Reposez la gemme "
                    + "sur le gestionnaire pour l'équiper.");
            return InteractionResult.SUCCESS;
        }

        if (held.is(PalaItems.MOUNT_GEM)) {
            // One mount at a time: equipping is refused while a race is set.
            if (!m.race.isEmpty()) {
                PalaPopup.send(sp, "§cVous avez déjà une monture équipée (" + m.name
                        + "). Accroupi + main vide pour la ranger.");
                return InteractionResult.SUCCESS;
            }
            CompoundTag data = gemTag(held);
            Race race = Race.of(data.getStringOr("race", ""));
            if (race == null) {
                PalaPopup.send(sp, "§cGemme vide.");
                return InteractionResult.SUCCESS;
            }
            m.race = race.id;
            // Gem values are clamped on the way in: level to 1–100, health to at most the race
            // maximum for that level, food to 0–MAX_FOOD. A missing key falls back to a default
            // such as full health or full food.
            m.name = data.getStringOr("name", race.display);
            m.level = Math.max(1, Math.min(100,
                    data.getIntOr("level", 10)));
            m.xp = data.getLongOr("xp", 0L);
            m.health = Math.min(race.hp(m.level),
                    data.getFloatOr("health", race.hp(m.level)));
            m.food = Math.max(0, Math.min(MAX_FOOD,
                    data.getIntOr("food", MAX_FOOD)));
            m.dead = data.getBooleanOr("dead", false);
            // A freshly equipped mount is not summoned and starts with an empty inventory and no
            // horn, since the gem carries neither.
            m.entity = "";
            m.items.clear();
            m.horn = "";
            // The gem is consumed only after every field has been copied.
            held.shrink(1);
            dirty();
            PalaPopup.send(sp, "§d" + m.name + " est équipé ! Touche K ou /monture pour l'invoquer.");
            return InteractionResult.SUCCESS;
        }

        if (held.is(PalaItems.BANDAGE)) {
            // Soin : +10 % de la vie max par bandage (au moins 1). Exige la couveuse.
            Race race = Race.of(m.race);
            if (race == null) {
                PalaPopup.send(sp, "§cAucune monture équipée.");
                return InteractionResult.SUCCESS;
            }
            // Healing only applies to a stored mount; a summoned one has its health synced from
            // the entity every second.
            if (!m.entity.isEmpty()) {
                PalaPopup.send(sp, "§cRangez d'abord votre monture pour la soigner.");
                return InteractionResult.SUCCESS;
            }
            if (!hasIncubator(level, ctrl)) {
                PalaPopup.send(sp, "§cIl faut une couveuse d'enclos dans l'étable pour soigner.");
                return InteractionResult.SUCCESS;
            }
            if (m.health >= race.hp(m.level)) {
                PalaPopup.send(sp, "§a" + m.name + " est en pleine santé.");
                return InteractionResult.SUCCESS;
            }
            int max = race.hp(m.level);
            // Each bandage adds 10 % of max, at least 1, capped at max. A Ravirok at level 10 (max
            // 10) gains 1 per bandage and a Dancarok at level 50 (max 200) gains 20, so an injured
            // mount at 0 needs three bandages either way.
            m.health = Math.min(max, m.health + Math.max(1f, max * 0.10f));
            // Three 10 % steps added in float can fall a hair short of 30 % (max 56 gives 16.799999
            // against 16.8), so the threshold allows for that rounding.
            if (m.dead && m.health >= max * 0.30f - 1e-3f) m.dead = false;
            held.shrink(1);
            dirty();
            PalaPopup.send(sp, String.format("§a%s soigné : %.0f / %d PV%s", m.name,
                    m.health, max, m.dead ? " §c(30 % requis pour l'invoquer)" : ""));
            return InteractionResult.SUCCESS;
        }

        // Storing needs an equipped mount that is not summoned. It returns the mount's inventory
        // and horn to the player, then a gem holding its progress, and resets the record so
        // another gem can be equipped.
        if (held.isEmpty() && sp.isShiftKeyDown()) {
            if (m.race.isEmpty()) {
                PalaPopup.send(sp, "§cAucune monture équipée.");
                return InteractionResult.SUCCESS;
            }
            if (!m.entity.isEmpty()) {
                PalaPopup.send(sp, "§cRangez d'abord votre monture (touche K).");
                return InteractionResult.SUCCESS;
            }
            // An open mount inventory is closed first so that its removed hook saves into the
            // record before the items are handed back and the record is replaced.
            closeMountMenu(sp);
            giveBackInventory(sp, m);
            sp.getInventory().placeItemBackInInventory(
                    tamedGem(m), Prediction.SERVER_ONLY);
            // The name is kept because the record is replaced a few lines below.
            String name = m.name;
            // Réinitialisation complète.
            PalaStorage.PlayerData d = PalaStorage.get().data(sp.getUUID());
            d.mount = new PalaStorage.MountData();
            dirty();
            PalaPopup.send(sp, "§d" + name + " a été rangé dans sa gemme.");
            return InteractionResult.SUCCESS;
        }

        PalaPopup.send(sp, "§7Gestionnaire d'enclos : gemme sauvage = apprivoiser, "
                + "gemme = équiper, bandage = soigner, accroupi main vide = ranger.");
        return InteractionResult.SUCCESS;
    }

    /** Rend au joueur tout ce qui était dans l'inventaire de la monture. */
    private static void giveBackInventory(ServerPlayer sp, PalaStorage.MountData m) {
        // Each stored stack is decoded and returned; stacks that decode to empty are skipped.
        // Items and horn are then cleared so nothing can be returned twice.
        for (String json : m.items.values()) {
            ItemStack stack = decode(json, sp.registryAccess());
            if (!stack.isEmpty()) {
                sp.getInventory().placeItemBackInInventory(
                        stack, Prediction.SERVER_ONLY);
            }
        }
        ItemStack horn = decode(m.horn, sp.registryAccess());
        if (!horn.isEmpty()) {
            sp.getInventory().placeItemBackInInventory(
                    horn, Prediction.SERVER_ONLY);
        }
        m.items.clear();
        m.horn = "";
    }

    // --- invocation ---

    private static String summonProblem(ServerPlayer sp, PalaStorage.MountData m) {
        // Checks, in this order: equipped, level at least 10, not injured, fed, not in combat.
        // Returns the first failing message or null. toggle checks it before the cast and summon
        // checks it again after, since state can change during those three seconds.
        Race race = Race.of(m.race);
        if (race == null) return "§cAucune monture équipée (gestionnaire d'enclos).";
        if (m.level < 10) return "§cVotre monture doit être au moins niveau 10.";
        if (m.dead || m.health <= 0) {
            return "§cVotre monture est blessée : soignez-la à 30 % (bandages, étable avec couveuse).";
        }
        if (m.food <= 0) return "§cVotre monture est affamée : nourrissez-la (/monture nourrir).";
        if (PalaCombat.inCombat(sp)) return "§cImpossible en combat.";
        return null;
    }

    /** Lance l'incantation d'invocation ou de rangement. */
    public static void toggle(ServerPlayer sp) {
        // A new cast replaces any pending one for this player, because PENDING is keyed by UUID.
        // Storing skips summonProblem and only forbids combat, so an injured or starving mount can
        // still be put away outside combat.
        PalaStorage.MountData m = data(sp);
        boolean summoned = !m.entity.isEmpty();
        if (!summoned) {
            // Pré-contrôle immédiat : inutile d'incanter si ca ne marchera pas.
            String problem = summonProblem(sp, m);
            if (problem != null) {
                PalaPopup.send(sp, problem);
                return;
            }
        } else if (PalaCombat.inCombat(sp)) {
            PalaPopup.send(sp, "§cImpossible en combat.");
            return;
        }
        // The counter is a one-element array so the tick loop can decrement it through the final
        // field; the flag records which action runs when it reaches zero.
        PENDING.put(sp.getUUID(), new Pending(sp.position(), new int[]{SUMMON_TICKS}, !summoned));
        PalaPopup.send(sp, summoned
                ? "§7Rangement de " + m.name + "... ne bougez pas (3 s)."
                : "§7Invocation de " + m.name + "... ne bougez pas (3 s).");
    }

    /**
     * Runs when a summon cast completes: re-validates, spawns the race's vanilla entity at the
     * player's position and facing, marks it as this owner's mount, and equips gear that does not
     * drop.
     */
    private static void summon(ServerPlayer sp) {
        PalaStorage.MountData m = data(sp);
        String problem = summonProblem(sp, m);
        if (problem != null) {
            PalaPopup.send(sp, problem);
            return;
        }
        Race race = Race.of(m.race);
        ServerLevel level = sp.level();
        // The switch needs no default because each race maps to exactly one entity type.
        EntityType<? extends Mob> type = switch (race) {
            case RAVIROK -> EntityTypes.HAPPY_GHAST;
            case TEDAROK -> EntityTypes.HORSE;
            case DANCAROK -> EntityTypes.DONKEY;
        };
        Mob mob = type.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (mob == null) {
            PalaPopup.send(sp, "§cInvocation impossible.");
            return;
        }
        mob.snapTo(sp.getX(), sp.getY(), sp.getZ(), sp.getYRot(), 0);
        mob.addTag(TAG);
        // Déjà vérifiée : pas de tirage sauvage au chargement.
        mob.addTag(CHECKED_TAG);
        // The owner tag lets handlers find the owner from the entity alone, even when ACTIVE has
        // no entry for it.
        mob.addTag(OWNER_TAG + sp.getUUID());
        // Persistence stops the mount from despawning like an ordinary mob.
        mob.setPersistenceRequired();
        mob.setCustomName(Component.literal("§d" + m.name));
        mob.setCustomNameVisible(true);

        // Saddle or harness carries this marker in its custom data, and a drop chance of 0 keeps
        // the gear out of any drops.
        CompoundTag gear = new CompoundTag();
        gear.putBoolean("pala_mount_gear", true);
        if (mob instanceof AbstractHorse horse) {
            // Cheval ou âne : apparaît déjà domestiqué et sellé.
            horse.setTamed(true);
            horse.setOwner(sp);
            ItemStack saddle = new ItemStack(Items.SADDLE);
            saddle.set(DataComponents.CUSTOM_DATA, CustomData.of(gear));
            horse.setItemSlot(EquipmentSlot.SADDLE, saddle);
            horse.setDropChance(EquipmentSlot.SADDLE, 0.0f);
        } else {
            // Happy ghast : harnais.
            ItemStack harness = new ItemStack(Items.HARNESS.pink());
            harness.set(DataComponents.CUSTOM_DATA, CustomData.of(gear));
            mob.setItemSlot(EquipmentSlot.BODY, harness);
            mob.setDropChance(EquipmentSlot.BODY, 0.0f);
        }

        applyStats(mob, m);
        // Health is set after applyStats has raised max health, and it is clamped between 1 and
        // the race maximum for the current level.
        mob.setHealth(Math.max(1, Math.min(m.health, race.hp(m.level))));
        // Recorded before the add, so the ENTITY_LOAD handler does not take this mount for a stale
        // copy. If the level refuses the entity, m.entity is cleared and the mount can be summoned again.
        m.entity = mob.getUUID().toString();
        if (!level.addFreshEntity(mob)) {
            m.entity = "";
            PalaPopup.send(sp, "§cInvocation impossible ici.");
            return;
        }
        // ACTIVE caches the entity for the per-tick lookup. LAST_POS is seeded with the spawn
        // point, so the first second's travel is measured from there.
        ACTIVE.put(sp.getUUID(), mob);
        MISSING.remove(sp.getUUID());
        LAST_POS.put(sp.getUUID(), mob.position());
        dirty();
        PalaPopup.send(sp, "§d" + m.name + " est invoqué ! Clic droit pour monter, "
                + "accroupi pour descendre.");
    }

    // --- stats selon la race et le niveau ---

    private static void applyStats(Mob mob, PalaStorage.MountData m) {
        // Sets base attributes from race and level, and halves speed for a starving mount (food
        // 0). A level 50 Tedarok walks at 0.27 + 0.03 = 0.30, or 0.15 when starving; a level 100
        // Ravirok flies at 0.10.
        Race race = Race.of(m.race);
        if (race == null) return;
        boolean fed = m.food > 0;
        double hunger = fed ? 1.0 : 0.5;
        // Vie : +1/2/4 par niveau selon la race.
        setBase(mob, Attributes.MAX_HEALTH, race.hp(m.level));
        switch (race) {
            case RAVIROK -> {
                // Vitesse de vol.
                setBase(mob, Attributes.FLYING_SPEED, (0.06 + 0.0004 * m.level) * hunger);
            }
            case TEDAROK -> {
                // Rapide, saut augmenté, franchit un bloc sans sauter.
                setBase(mob, Attributes.MOVEMENT_SPEED, (0.27 + 0.0006 * m.level) * hunger);
                setBase(mob, Attributes.JUMP_STRENGTH, 1.0);
                setBase(mob, Attributes.STEP_HEIGHT, 1.0);
            }
            case DANCAROK -> {
                // Plus lent, saut réduit, franchit un bloc sans sauter.
                setBase(mob, Attributes.MOVEMENT_SPEED, (0.19 + 0.0004 * m.level) * hunger);
                setBase(mob, Attributes.JUMP_STRENGTH, 0.75);
                setBase(mob, Attributes.STEP_HEIGHT, 1.0);
            }
        }
    }

    private static void setBase(LivingEntity mob, net.minecraft.core.Holder<
            net.minecraft.world.entity.ai.attributes.Attribute> attr, double value) {
        // An attribute the entity lacks is skipped instead of throwing.
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst != null) inst.setBaseValue(value);
    }

    // --- rangement / mort ---

    private static void dismiss(ServerPlayer sp, boolean quiet) {
        // Stores the mount: finds its entity through ACTIVE, or else by the recorded UUID in the
        // player's current level, saves its health if it is still alive, removes it and clears all
        // tracking. Quiet mode skips the message, for the disconnect and distance cases.
        PalaStorage.MountData m = data(sp);
        Entity current = ACTIVE.remove(sp.getUUID());
        // The fallback lookup only searches the player's current level; if nothing is found, the
        // record is unlinked anyway and keeps its last synced health.
        if (current == null && !m.entity.isEmpty()) {
            try {
                current = sp.level().getEntity(UUID.fromString(m.entity));
            } catch (IllegalArgumentException e) {
                current = null;
            }
        }
        if (current instanceof LivingEntity le && le.isAlive()) {
            m.health = le.getHealth();
            le.ejectPassengers();
            le.discard();
        }
        m.entity = "";
        LAST_POS.remove(sp.getUUID());
        MISSING.remove(sp.getUUID());
        dirty();
        if (!quiet) PalaPopup.send(sp, "§d" + m.name + " est rangé.");
    }

    // --- nourriture ---

    /** Nourrit la monture avec les aliments de l'inventaire. */
    public static void feedFromInventory(ServerPlayer sp) {
        // Consumes food slot by slot, one item at a time, until the bar is full or nothing edible
        // remains; the last item can overshoot and is capped. At 9,500, for instance, one hay
        // block is eaten and the bar stops at 10,000, with 500 points unused.
        PalaStorage.MountData m = data(sp);
        if (m.race.isEmpty()) {
            PalaPopup.send(sp, "§cAucune monture équipée.");
            return;
        }
        int before = m.food;
        var inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize() && m.food < MAX_FOOD; i++) {
            ItemStack stack = inv.getItem(i);
            int v = foodValue(stack);
            while (v > 0 && !stack.isEmpty() && m.food < MAX_FOOD) {
                stack.shrink(1);
                m.food = Math.min(MAX_FOOD, m.food + v);
            }
        }
        // No change means the mount was already full or no food was found; the message tells the
        // two apart by the current level.
        if (m.food == before) {
            PalaPopup.send(sp, m.food >= MAX_FOOD
                    ? "§a" + m.name + " n'a plus faim."
                    : "§cPas de nourriture (blé, pomme, carotte, carotte dorée, botte de foin).");
            return;
        }
        afterFeed(sp, m, before);
    }

    /** Après un repas : stats si la monture sortait de son jeûne, puis message. */
    private static void afterFeed(ServerPlayer sp, PalaStorage.MountData m, int before) {
        // Stats are reapplied only when the mount was starving, because applyStats halves speed at
        // 0 food and a mount with any food already has full speed.
        dirty();
        Entity e = ACTIVE.get(sp.getUUID());
        if (before <= 0 && e instanceof Mob mob) {
            applyStats(mob, m);
        }
        PalaPopup.send(sp, "§a" + m.name + " nourri : " + m.food + " / " + MAX_FOOD);
    }

    // --- XP / montée de niveau ---

    /** XP vanilla ajoutée à la monture ; 8 × niveau XP pour passer au niveau suivant. */
    private static void addXp(ServerPlayer sp, PalaStorage.MountData m, int vanilla) {
        // A level costs 8 × the current level in XP, with the rest carried over: a level 10 mount
        // with 75 XP that gains 10 reaches 85, pays 80 and becomes level 11 with 5 toward the next
        // 88. Injured mounts, level 100 and non-positive gains add nothing.
        Race race = Race.of(m.race);
        if (race == null || m.dead || m.level >= 100 || vanilla <= 0) return;
        m.xp += vanilla;
        boolean up = false;
        // The loop handles several levels from one large gain and stops at 100, healing the record
        // by the race's per-level health for each level.
        while (m.level < 100 && m.xp >= 8L * m.level) {
            m.xp -= 8L * m.level;
            m.level++;
            // 1/2/4 PV par niveau selon la race, soignés au passage.
            m.health = Math.min(race.hp(m.level), m.health + race.hpPerLevel);
            up = true;
        }
        if (up) {
            Entity e = ACTIVE.get(sp.getUUID());
            if (e instanceof Mob mob) {
                applyStats(mob, m);
                // The live entity is healed separately, after applyStats raised its max health,
                // since its health is what gets synced back into the record every second.
                mob.setHealth(Math.min(mob.getHealth() + race.hpPerLevel, mob.getMaxHealth()));
            }
            PalaPopup.send(sp, "§d" + m.name + " passe niveau " + m.level + " !");
        }
        // Saved even without a level-up, since the XP itself changed.
        dirty();
    }

    // --- inventaire ---

    private static ItemStack filler(String label) {
        // Filler panes are marked in custom data so isFiller can tell them from real items when a
        // menu closes.
        ItemStack stack = new ItemStack(Items.STAINED_GLASS_PANE.gray());
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(label));
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(FILLER_KEY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Builds a chest view from the stored JSON: the Dancarok horn slot, then unlocked slots below
     * the level's count, then locked filler. A Dancarok with zero unlocked slots still opens for
     * its horn slot; other races with zero are refused.
     */
    public static void openInventory(ServerPlayer sp) {
        PalaStorage.MountData m = data(sp);
        Race race = Race.of(m.race);
        if (race == null) {
            PalaPopup.send(sp, "§cAucune monture équipée.");
            return;
        }
        if (m.dead) {
            PalaPopup.send(sp, "§cVotre monture est blessée.");
            return;
        }
        int usable = race.slots(m.level);
        if (usable == 0 && race != Race.DANCAROK) {
            PalaPopup.send(sp, "§c" + m.name + " n'a pas encore d'inventaire (niveau " + m.level + ").");
            return;
        }
        // Closing an already open mount menu first saves it, so the view built here reads
        // up-to-date data.
        closeMountMenu(sp);
        int rows = race.rows();
        SimpleContainer container = new SimpleContainer(rows * 9);
        for (int i = 0; i < rows * 9; i++) {
            if (race == Race.DANCAROK && i == HORN_SLOT) {
                container.setItem(i, decode(m.horn, sp.registryAccess()));
            } else if (i < usable && i < race.maxSlots) {
                // m.items is keyed by slot index; a missing key decodes to an empty stack.
                container.setItem(i, decode(m.items.get(i), sp.registryAccess()));
            } else {
                // Slots past the current level but within race capacity are shown as locked. Slots
                // past capacity, such as the Dancarok's indices 36 to 43, are plain padding.
                container.setItem(i, filler(i < race.maxSlots
                        ? "§8Verrouillé (niveau supérieur)" : "§8—"));
            }
        }
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, player) -> new MountMenu(id, inv, container, rows, usable, race),
                Component.literal(m.name + (race == Race.DANCAROK ? " §8(corne : dernier emplacement)" : ""))));
    }

    private static void closeMountMenu(ServerPlayer sp) {
        if (sp.containerMenu instanceof MountMenu) sp.closeContainer();
    }

    /** Coffre dont les emplacements de la monture sont verrouillés selon le niveau. */
    private static final class MountMenu extends ChestMenu {
        /**
         * Snapshot of the unlocked slot count and race at opening, used both for the slot rules
         * and for which slots removed saves.
         */
        private final int usable;
        private final Race race;

        MountMenu(int id, Inventory playerInv, SimpleContainer container, int rows,
                  int usable, Race race) {
            // The menu type follows the row count; anything above 4 uses the five-row type, and
            // rows() never exceeds 5.
            super(switch (rows) {
                case 1 -> MenuType.GENERIC_9x1;
                case 2 -> MenuType.GENERIC_9x2;
                case 3 -> MenuType.GENERIC_9x3;
                case 4 -> MenuType.GENERIC_9x4;
                default -> MenuType.GENERIC_9x5;
            }, id, playerInv, container, rows);
            this.usable = usable;
            this.race = race;
            // Remplace chaque slot du panneau monture par le verrouillage adéquat.
            for (int i = 0; i < rows * 9 && i < this.slots.size(); i++) {
                // Slots of the player's inventory belong to another container and are kept; only
                // the mount panel is swapped. The new slot copies the original's position and menu
                // index, so client and server slot numbering stay aligned.
                Slot original = this.slots.get(i);
                if (original.container != container) continue;
                int idx = original.getContainerSlot();
                // Kind 2 is the horn slot, kind 1 an unlocked slot, and kind 0 everything else,
                // including filler, which then can neither be taken nor replaced.
                int kind = race == Race.DANCAROK && idx == HORN_SLOT ? 2
                        : idx < usable && idx < race.maxSlots ? 1 : 0;
                MountSlot slot = new MountSlot(container, idx, original.x, original.y, kind);
                slot.index = original.index;
                this.slots.set(i, slot);
            }
        }

        /**
         * On close the panel is written back. If the equipped race no longer matches, every real
         * item goes back to the player; otherwise unlocked slots are re-encoded into a cleared map
         * and the Dancarok horn slot into m.horn.
         */
        @Override
        public void removed(Player player) {
            super.removed(player);
            if (!(player instanceof ServerPlayer sp)) return;
            PalaStorage.MountData m = data(sp);
            // Si la monture n'est plus équipée, les objets sont rendus au joueur.
            if (!race.id.equals(m.race)) {
                for (int i = 0; i < getContainer().getContainerSize(); i++) {
                    ItemStack stack = getContainer().getItem(i);
                    if (!stack.isEmpty() && !isFiller(stack)) {
                        sp.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
                    }
                }
                return;
            }
            m.items.clear();
            for (int i = 0; i < usable && i < race.maxSlots; i++) {
                ItemStack stack = getContainer().getItem(i);
                if (!stack.isEmpty()) {
                    String json = encode(stack, sp.registryAccess());
                    if (json.isEmpty()) {
                        // Sérialisation impossible : l'objet ne se perd pas.
                        sp.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
                    } else {
                        m.items.put(i, json);
                    }
                }
            }
            if (race == Race.DANCAROK) {
                ItemStack horn = getContainer().getItem(HORN_SLOT);
                // An empty horn slot clears the stored horn, which stops hornMine at its next
                // call.
                m.horn = horn.isEmpty() ? "" : encode(horn, sp.registryAccess());
            }
            dirty();
        }
    }

    private static boolean isFiller(ItemStack stack) {
        // Stacks without custom data have no filler key, so only marked panes count.
        return Boolean.TRUE.equals(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().contains(FILLER_KEY));
    }

    /** kind : 0 verrouillé, 1 libre, 2 corne (uniquement une corne, 1 seul). */
    private static final class MountSlot extends Slot {
        private final int kind;

        MountSlot(Container container, int index, int x, int y, int kind) {
            super(container, index, x, y);
            this.kind = kind;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return kind == 1 || (kind == 2 && PalaMounts.isHorn(stack));
        }

        @Override
        public boolean mayPickup(Player player) {
            return kind != 0;
        }

        @Override
        public int getMaxStackSize() {
            return kind == 2 ? 1 : super.getMaxStackSize();
        }
    }

    // --- GUI : touche K ---

    public static void openGui(ServerPlayer sp) {
        // Shows a one-row menu of display items: the gem preview at slot 0 and buttons at 2, 4, 6
        // and 8. GuiMenu turns clicks on them into actions.
        PalaStorage.MountData m = data(sp);
        Race race = Race.of(m.race);
        if (race == null) {
            PalaPopup.send(sp, "§cAucune monture équipée : posez une gemme sur "
                    + "un gestionnaire d'enclos.");
            return;
        }
        SimpleContainer display = new SimpleContainer(9);
        display.setItem(0, tamedGem(m));
        boolean summoned = !m.entity.isEmpty();
        // The summon button shows the action the next click will take, based on whether an entity
        // is recorded.
        display.setItem(2, button(summoned ? Items.BARRIER : Items.SADDLE,
                summoned ? "§cRanger" : "§aInvoquer",
                "§73 s sans bouger, hors combat"));
        display.setItem(4, button(Items.HAY_BLOCK, "§eNourrir",
                "§7Blé, pomme, carotte, foin de l'inventaire"));
        display.setItem(6, button(Items.CHEST, "§6Inventaire",
                "§7" + race.slots(m.level) + " / " + race.maxSlots + " emplacements"
                        + (race == Race.DANCAROK ? " + corne" : "")));
        display.setItem(8, button(Items.NAME_TAG, "§bRenommer",
                "§7/monture nom <nom> (4 à 16 caractères)"));
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, player) -> new GuiMenu(id, inv, display),
                Component.literal("Monture : " + m.name)));
    }

    private static ItemStack button(net.minecraft.world.item.Item item, String name, String lore) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        stack.set(DataComponents.LORE,
                new ItemLore(List.of(Component.literal(lore))));
        return stack;
    }

    private static final class GuiMenu extends ChestMenu {
        GuiMenu(int id, Inventory inv, SimpleContainer display) {
            super(MenuType.GENERIC_9x1, id, inv, display, 1);
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput input, Player player) {
            // Clicks in the nine display slots never move items. A plain pickup on a button runs
            // its action, and the full menu state is resent so any change the client predicted is
            // undone.
            if (slotId >= 0 && slotId < 9) {
                if (player instanceof ServerPlayer sp && input == ContainerInput.PICKUP) {
                    switch (slotId) {
                        // The menu closes before a summon cast starts and after feeding; opening
                        // the inventory replaces this menu directly.
                        case 2 -> { sp.closeContainer(); toggle(sp); }
                        case 4 -> { feedFromInventory(sp); sp.closeContainer(); }
                        case 6 -> openInventory(sp);
                        case 8 -> { sp.closeContainer();
                            PalaPopup.send(sp, "§7Renommer : /monture nom <nom>"); }
                        default -> { }
                    }
                }
                sendAllDataToRemote();
                return;
            }
            // Shift-clicks are ignored everywhere, the player's own inventory included, so nothing
            // can be moved into the display row.
            if (input == ContainerInput.QUICK_MOVE) {
                sendAllDataToRemote();
                return;
            }
            super.clicked(slotId, button, input, player);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // Returning empty turns any other quick-move path into a no-op as well.
            return ItemStack.EMPTY;
        }
    }

    // --- /monture ---

    public static String info(ServerPlayer sp) {
        // Builds a three-line status text; XP is shown against the 8 × level needed for the next
        // level.
        PalaStorage.MountData m = data(sp);
        Race race = Race.of(m.race);
        if (race == null) {
            return "§7Aucune monture équipée. Capturez-en une (épée + pierre de "
                    + "capture) puis passez par un gestionnaire d'enclos.";
        }
        return String.format("§d[Monture] %s §7(%s) niveau §e%d §7(%d / %d XP)%n"
                        + "§7Vie §e%.0f / %d%s§7, nourriture §e%d / %d%n"
                        + "§7Inventaire : %d / %d emplacements. %s",
                m.name, race.display, m.level, m.xp, 8 * m.level,
                m.health, race.hp(m.level), m.dead ? " §c(blessée)" : "",
                m.food, MAX_FOOD,
                race.slots(m.level), race.maxSlots,
                m.entity.isEmpty() ? "Rangée." : "Invoquée.");
    }

    private static void rename(ServerPlayer sp, String name) {
        PalaStorage.MountData m = data(sp);
        if (m.race.isEmpty()) {
            PalaPopup.send(sp, "§cAucune monture équipée.");
            return;
        }
        // Section signs are stripped before trimming, so colour codes cannot be used, and the 4 to
        // 16 length rule applies to what remains.
        String clean = name.replace("§", "").trim();
        if (clean.length() < 4 || clean.length() > 16) {
            PalaPopup.send(sp, "§cLe nom doit compter entre 4 et 16 caractères.");
            return;
        }
        m.name = clean;
        dirty();
        Entity e = ACTIVE.get(sp.getUUID());
        // A summoned mount's visible name changes at once; the record keeps the plain name, and
        // the colour is added when it is shown.
        if (e != null) e.setCustomName(Component.literal("§d" + clean));
        PalaPopup.send(sp, "§aVotre monture s'appelle maintenant " + clean + ".");
    }

    // --- traqueur de tick / suivi ---

    /** Invocation en cours : départ pour détecter le mouvement. */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /** Entité invoquée de chaque joueur. */
    private static final Map<UUID, Entity> ACTIVE = new HashMap<>();
    /** Vérifications consécutives (une par seconde) sans trouver la monture. */
    private static final Map<UUID, Integer> MISSING = new HashMap<>();
    /** Dernière XP vanilla totale connue de chaque joueur. */
    private static final Map<UUID, Integer> LAST_XP = new HashMap<>();
    /** Dernière position connue : sert à mesurer la distance parcourue. */
    private static final Map<UUID, Vec3> LAST_POS = new HashMap<>();
    /** Distance accumulée non encore consommée en faim (blocs). */
    private static final Map<UUID, Double> WALKED = new HashMap<>();
    /** Entités de montures obsolètes à supprimer au prochain tick. */
    private static final List<Entity> STALE = new ArrayList<>();
    /** Incantation en cours : position de départ, ticks restants, invocation ou rangement. */
    private static final class Pending {
        final Vec3 start;
        final int[] ticks;
        final boolean summon;
        Pending(Vec3 start, int[] ticks, boolean summon) {
            this.start = start;
            this.ticks = ticks;
            this.summon = summon;
        }
    }

    // --- enregistrement ---

    public static void register() {
        // Commandes
        CommandRegistrationCallback.EVENT.register((dispatcher, ctx, sel) ->
                dispatcher.register(Commands.literal("monture")
                        .executes(c -> { openGui(c.getSource().getPlayerOrException()); return 1; })
                        .then(Commands.literal("info").executes(c -> {
                            // The status text is sent as command feedback instead of a popup.
                            String text = info(c.getSource().getPlayerOrException());
                            c.getSource().sendSuccess(
                                    () -> Component.literal(text), false);
                            return 1;
                        }))
                        .then(Commands.literal("invoquer").executes(c -> {
                            toggle(c.getSource().getPlayerOrException()); return 1; }))
                        .then(Commands.literal("nourrir").executes(c -> {
                            feedFromInventory(c.getSource().getPlayerOrException()); return 1; }))
                        .then(Commands.literal("inventaire").executes(c -> {
                            openInventory(c.getSource().getPlayerOrException()); return 1; }))
                        .then(Commands.literal("nom")
                                .then(Commands.argument("nom", StringArgumentType.greedyString())
                                        .executes(c -> {
                                            // greedyString takes the rest of the command line, so
                                            // names may contain spaces.
                                            rename(c.getSource().getPlayerOrException(),
                                                    StringArgumentType.getString(c, "nom"));
                                            return 1;
                                        })))));

        // Gestionnaire d'enclos (clic droit sur le bloc)
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Clicks on any other block pass through untouched.
            if (!world.getBlockState(hit.getBlockPos()).is(PalaBlocks.BARN_CONTROLLER)) {
                return InteractionResult.PASS;
            }
            // Off the server, a controller click is still reported as SUCCESS and goes no further.
            if (!(player instanceof ServerPlayer sp) || !(world instanceof ServerLevel sl)) {
                return InteractionResult.SUCCESS;
            }
            return useController(sp, sl, hand, hit.getBlockPos());
        });

        // Clic droit sur une monture : nourrir, ou bloquer les actions vanilla
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide() || !(player instanceof ServerPlayer sp) || !isMount(entity)) {
                return InteractionResult.PASS;
            }
            UUID owner = ownerOf(entity);
            // Non-owners are blocked for both hands, but only the main-hand call shows the
            // message.
            if (owner == null || !owner.equals(sp.getUUID())) {
                if (hand == InteractionHand.MAIN_HAND) {
                    PalaPopup.send(sp, "§cCette monture ne vous appartient pas.");
                }
                return InteractionResult.FAIL;
            }
            ItemStack stack = sp.getItemInHand(hand);
            int v = foodValue(stack);
            // Food in hand feeds one item at a time while the mount is summoned; a full bar
            // refuses without using the item.
            if (v > 0) {
                PalaStorage.MountData m = data(sp);
                if (m.food >= MAX_FOOD) {
                    PalaPopup.send(sp, "§a" + m.name + " n'a plus faim.");
                    return InteractionResult.FAIL;
                }
                int before = m.food;
                m.food = Math.min(MAX_FOOD, m.food + v);
                stack.shrink(1);
                afterFeed(sp, m, before);
                return InteractionResult.SUCCESS;
            }
            // La monture reste la monture : aucune action vanilla (selle,
            // harnais, coffre, etc.).
            if (stack.is(Items.SHEARS) || stack.is(Items.LEAD) || stack.is(Items.NAME_TAG)
                    || stack.is(Items.SADDLE) || stack.is(Items.CHEST)
                    || stack.is(ItemTags.HARNESSES)) {
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        // La monture meurt : inventaire au sol, invocation bloquée tant que < 30 %.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Returning false cancels the vanilla death, so the vanilla death handling never runs;
            // onMountDeath makes its own drops and removes the entity.
            if (!isMount(entity)) return true;
            onMountDeath(entity);
            return false; // l'entité est retirée ici
        });

        // Chargement d'entité : une monture qui n'est plus l'invocation de son
        // propriétaire est supprimée au tick suivant ; un cheval non apprivoisé,
        // à son premier chargement, a une chance sur 4 d'être un Tedarok sauvage.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // A mount entity is stale when its owner tag cannot be read or the owner's record
            // points to another UUID, such as a copy saved in a chunk after the mount was stored.
            // It is queued and removed on the next tick.
            if (isMount(entity)) {
                UUID owner = ownerOf(entity);
                if (owner == null || !entity.getUUID().toString().equals(data(owner).entity)) {
                    STALE.add(entity);
                }
            } else if (entity instanceof Horse horse && !horse.isTamed()
                    && entity.addTag(CHECKED_TAG)
                    && ThreadLocalRandom.current().nextInt(4) == 0) {
                // Reached for about one untamed horse in four, and at most once per horse: addTag
                // returns false when the horse already has the checked tag, which skips the roll.
                entity.addTag(WILD_TAG);
                entity.setCustomName(Component.literal("§7Tedarok sauvage"));
            }
        });

        // Déconnexion : la monture est rangée.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Disconnecting cancels any cast and forgets the XP baseline, and a summoned mount is
            // stored quietly instead of staying in the world without its owner.
            ServerPlayer sp = handler.player;
            PENDING.remove(sp.getUUID());
            LAST_XP.remove(sp.getUUID());
            if (!data(sp).entity.isEmpty()) dismiss(sp, true);
        });

        ServerTickEvents.END_SERVER_TICK.register(PalaMounts::tick);
    }

    /**
     * Handles a cancelled death. Only when the entity is the owner's recorded mount are its stored
     * items and horn dropped where it stands and the record marked dead at 0 health; any other
     * tagged entity is just removed. If the owner is offline, no menu closes and no message is
     * sent.
     */
    private static void onMountDeath(LivingEntity entity) {
        UUID owner = ownerOf(entity);
        if (owner != null) {
            PalaStorage.MountData m = data(owner);
            if (entity.getUUID().toString().equals(m.entity)) {
                // L'inventaire de la monture tombe au sol.
                net.minecraft.server.MinecraftServer server =
                        ((ServerLevel) entity.level()).getServer();
                ServerPlayer sp = server.getPlayerList().getPlayer(owner);
                // Closing the menu first lets its removed hook save, so items moved in the open
                // panel are part of the drop.
                if (sp != null) closeMountMenu(sp);
                var reg = entity.level().registryAccess();
                for (String json : m.items.values()) {
                    ItemStack stack = decode(json, reg);
                    if (!stack.isEmpty()) {
                        net.minecraft.world.Containers.dropItemStack(entity.level(),
                                entity.getX(), entity.getY(), entity.getZ(), stack);
                    }
                }
                ItemStack horn = decode(m.horn, reg);
                if (!horn.isEmpty()) {
                    net.minecraft.world.Containers.dropItemStack(entity.level(),
                            entity.getX(), entity.getY(), entity.getZ(), horn);
                }
                m.items.clear();
                m.horn = "";
                // The dead flag stays set until bandages bring health to 30 %; addXp and
                // openInventory both refuse while it is set.
                m.health = 0;
                m.dead = true;
                m.entity = "";
                ACTIVE.remove(owner);
                LAST_POS.remove(owner);
                dirty();
                if (sp != null) {
                    PalaPopup.send(sp, "§c" + m.name + " est mort ! Son inventaire est "
                            + "tombé au sol. Soignez-le à l'étable.");
                }
            }
        }
        // Since the death was cancelled, the entity is removed here in every case.
        entity.ejectPassengers();
        entity.discard();
    }

    /**
     * Runs on each server tick in three phases: deferred removal of stale mounts, the countdown of
     * pending casts, then per-player tracking of XP, the live entity and its race's effects.
     */
    private static void tick(MinecraftServer server) {
        // Montures obsolètes repérées au chargement : suppression différée.
        if (!STALE.isEmpty()) {
            // Entities already removed by other means are skipped.
            for (Entity e : STALE) if (!e.isRemoved()) e.discard();
            STALE.clear();
        }

        // Invocations en cours.
        if (!PENDING.isEmpty()) {
            Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Pending> e = it.next();
                ServerPlayer sp = server.getPlayerList().getPlayer(e.getKey());
                Pending p = e.getValue();
                // A cast is dropped when its player is no longer online.
                if (sp == null) { it.remove(); continue; }
                // The squared threshold of 0.25 below means more than half a block of movement;
                // the riding exemption lets a player store the mount from the saddle.
                boolean riding = sp.getVehicle() != null && isMount(sp.getVehicle());
                // Bouger annule, sauf en selle sur une monture.
                if (!riding && sp.position().distanceToSqr(p.start) > 0.25) {
                    PalaPopup.send(sp, "§cAnnulé : vous avez bougé.");
                    it.remove();
                    continue;
                }
                // The action fires on the 60th tick after the cast starts, and the entry is
                // removed first.
                if (--p.ticks[0] <= 0) {
                    it.remove();
                    if (p.summon) summon(sp); else dismiss(sp, false);
                }
            }
        }

        // Suivi des joueurs.
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            PalaStorage.MountData m = data(sp);
            if (m.race.isEmpty()) {
                // Players without a mount keep their baseline current every tick, so XP gained
                // before equipping is never credited.
                LAST_XP.put(sp.getUUID(), sp.totalExperience);
                continue;
            }
            // XP vanilla gagnée ajoutée à la monture.
            if (server.getTickCount() % 20 == 0) {
                // Once a second only gains are credited; a drop, such as from spending levels,
                // just moves the baseline. A player with no baseline yet starts from the current
                // total and is credited nothing.
                int last = LAST_XP.getOrDefault(sp.getUUID(), sp.totalExperience);
                if (sp.totalExperience > last) addXp(sp, m, sp.totalExperience - last);
                LAST_XP.put(sp.getUUID(), sp.totalExperience);
            }
            // Everything below applies only to a summoned mount.
            if (m.entity.isEmpty()) continue;

            Entity current = ACTIVE.get(sp.getUUID());
            // When the cached entity is missing or removed, the lookup by UUID in the player's
            // level is retried once a second.
            if (current == null || current.isRemoved()) {
                if (server.getTickCount() % 20 != 0) continue;
                try {
                    current = sp.level().getEntity(UUID.fromString(m.entity));
                } catch (IllegalArgumentException e) {
                    current = null;
                }
                if (current == null || !isMount(current)) {
                    // Monture introuvable : abandon après 5 vérifications.
                    int missing = MISSING.merge(sp.getUUID(), 1, Integer::sum);
                    if (missing >= 5) {
                        m.entity = "";
                        MISSING.remove(sp.getUUID());
                        ACTIVE.remove(sp.getUUID());
                        dirty();
                        PalaPopup.send(sp, "§7" + m.name + " est retourné "
                                + "dans sa gemme (trop loin).");
                    }
                    continue;
                }
                ACTIVE.put(sp.getUUID(), current);
                MISSING.remove(sp.getUUID());
            }
            // A mount in another dimension, or more than 128 blocks away (squared 16,384), is
            // stored.
            if (current.level() != sp.level() || current.distanceToSqr(sp) > 128 * 128) {
                dismiss(sp, true);
                PalaPopup.send(sp, "§7" + m.name + " est retourné dans sa gemme (trop loin).");
                continue;
            }
            tickMount(sp, m, current, server.getTickCount());
        }
    }

    /**
     * For each summoned mount on each tick: health and hunger bookkeeping once a second, then
     * riding powers only while the owner is a passenger.
     */
    private static void tickMount(ServerPlayer sp, PalaStorage.MountData m, Entity e, int tick) {
        Race race = Race.of(m.race);
        if (race == null || !(e instanceof Mob mob)) return;
        ServerLevel level = (ServerLevel) e.level();
        boolean mounted = e.hasPassenger(sp);

        if (tick % 20 == 0) {
            // Vie synchronisée chaque seconde.
            m.health = mob.getHealth();
            // LAST_POS is refreshed every second even while unmounted, so only distance covered
            // while ridden is charged.
            Vec3 last = LAST_POS.put(sp.getUUID(), e.position());
            // Faim : 1 point / 4 blocs parcourus, chevaucheur en selle uniquement.
            if (last != null && mounted) {
                // Distance per second is capped at 64 blocks, so a teleport is not charged in
                // full, and anything under 4 blocks carries over. For instance 2.5 carried plus 8
                // moved gives 10.5, which costs 2 points and carries 2.5.
                double walked = WALKED.getOrDefault(sp.getUUID(), 0.0)
                        + Math.min(64, last.distanceTo(e.position()));
                int cost = (int) (walked / 4.0);
                WALKED.put(sp.getUUID(), walked - cost * 4.0);
                if (cost > 0 && m.food > 0) {
                    m.food = Math.max(0, m.food - cost);
                    // Reaching zero reapplies stats, halving speed, and warns once; the cost check
                    // above stops any further drain at zero.
                    if (m.food == 0) {
                        applyStats(mob, m);
                        PalaPopup.send(sp, "§c" + m.name + " est affamé : il ralentit. "
                                + "Nourrissez-le.");
                    }
                }
            }
            // Saved every second because health is synced even when nothing else changed.
            dirty();
        }

        if (!mounted) return;

        // Frost walking only happens while the Tedarok is on the ground.
        if (race == Race.TEDAROK && e.onGround()) {
            frostWalk(level, e);
        }
        // Horn mining is tried on even ticks; the horn's own interval of 6, 8 or 10 ticks, all
        // even, decides which of those ticks actually mine.
        if (race == Race.DANCAROK && tick % 2 == 0) {
            hornMine(sp, m, level, e, tick);
        }
    }

    /**
     * Tedarok : gèle en glace givrée les sources d'eau sous ses sabots
     * (disque d'environ 2 blocs), si l'air est libre au-dessus.
     */
    private static void frostWalk(ServerLevel level, Entity e) {
        // Checks the layer under the hooves in a 5×5 square without its four corners (squared
        // distance 8 > 6), 21 positions. Only water source blocks with air above turn into frosted
        // ice.
        BlockPos center = e.blockPosition().below();
        for (BlockPos p : BlockPos.betweenClosed(
                center.offset(-2, 0, -2), center.offset(2, 0, 2))) {
            if (p.distSqr(center) > 6) continue;
            if (level.getBlockState(p).is(Blocks.WATER)
                    && level.getFluidState(p).isSource()
                    && level.getBlockState(p.above()).isAir()) {
                // An immutable copy is needed because betweenClosed reuses one mutable position on
                // every iteration.
                BlockPos copy = p.immutable();
                // Pose de la glace puis fonte programmée.
                level.setBlockAndUpdate(copy, Blocks.FROSTED_ICE.defaultBlockState());
                // The scheduled tick, 60 to 119 ticks ahead, starts the frosted ice's own melting.
                level.scheduleTick(copy, Blocks.FROSTED_ICE,
                        60 + ThreadLocalRandom.current().nextInt(60));
            }
        }
    }

    /** Dernière position de minage de chaque joueur. */
    private static final Map<UUID, Vec3> MINE_POS = new HashMap<>();

    /**
     * Dancarok : en marchant, la corne casse les blocs devant lui — améthyste
     * 3×3 toutes les 10 ticks, titane 4×4 toutes les 8, paladium 5×5 toutes
     * les 6 (obsidienne comprise). Dureté max 5, blocs à entité exclus,
     * protection de faction respectée ; chaque bloc cassé use la corne d'un point.
     */
    private static void hornMine(ServerPlayer sp, PalaStorage.MountData m, ServerLevel level,
                                 Entity e, int tick) {
        // No stored horn means no mining, and the check avoids decoding on every call.
        if (m.horn.isEmpty()) return;
        // Inventaire de la monture ouvert : pas de minage.
        if (sp.containerMenu instanceof MountMenu) return;

        // The horn is decoded from its stored JSON each time and written back after use, so that
        // string is the only copy of its damage.
        ItemStack horn = decode(m.horn, sp.registryAccess());
        int size;
        int interval;
        boolean obsidian = false;
        if (horn.is(PalaItems.PALADIUM_HORN)) { size = 5; interval = 6; obsidian = true; }
        else if (horn.is(PalaItems.TITANE_HORN)) { size = 4; interval = 8; }
        else if (horn.is(PalaItems.AMETHYST_HORN)) { size = 3; interval = 10; }
        else return;

        // Mining happens only on ticks divisible by the horn's interval.
        if (tick % interval != 0) return;

        // Il faut marcher : à l'arrêt, pas de minage.
        Vec3 last = MINE_POS.put(sp.getUUID(), e.position());
        // Position is compared between mining ticks; less than 0.1 block of movement (squared
        // 0.01) counts as standing still, and the first call only records the position.
        if (last == null || last.distanceToSqr(e.position()) < 0.01) return;

        // The wall begins just past the front of the hitbox, half its width plus 0.6, at foot
        // level, and spreads sideways along the clockwise direction.
        Direction dir = Direction.fromYRot(e.getYRot());
        Direction side = dir.getClockWise();
        double reach = e.getBbWidth() / 2 + 0.6;
        BlockPos base = BlockPos.containing(e.getX() + dir.getStepX() * reach,
                e.getY() + 0.2, e.getZ() + dir.getStepZ() * reach);
        int durabilityUsed = 0;
        // Columns run from -(size-1)/2 to size/2 and rows from 0 to size-1: size 3 gives -1..1,
        // size 5 gives -2..2, and size 4 gives -1..2, one extra column on the clockwise side.
        for (int dx = -(size - 1) / 2; dx <= size / 2; dx++) {
            for (int dy = 0; dy < size; dy++) {
                BlockPos p = base.relative(side, dx).above(dy);
                BlockState s = level.getBlockState(p);
                // Ni air, ni fluide, ni bloc à entité.
                if (s.isAir() || !s.getFluidState().isEmpty()) continue;
                if (level.getBlockEntity(p) != null) continue;
                float hardness = s.getDestroySpeed(level, p);
                // Negative hardness marks unbreakable blocks. Hardness above 5 is skipped too,
                // except obsidian and crying obsidian under a paladium horn.
                if (hardness < 0) continue;
                boolean isObsidian = s.is(Blocks.OBSIDIAN) || s.is(Blocks.CRYING_OBSIDIAN);
                if (hardness > 5f && !(obsidian && isObsidian)) continue;
                // Faction protection is checked per block, so a wall partly on protected land is
                // only partly mined.
                if (!PalaFactionProtect.canAct(sp, level, p)) continue;
                PalaPlacedBlocks.consume(level, p);
                // Only blocks that are actually destroyed count toward wear; the destroy call also
                // spawns their drops.
                if (level.destroyBlock(p, true, sp, 512)) durabilityUsed++;
            }
        }
        if (durabilityUsed == 0) return;
        // Remaining durability is compared before and after, so the near-worn warning fires only
        // on the break that first takes it to 200 or below.
        int before = horn.getMaxDamage() - horn.getDamageValue();
        horn.setDamageValue(horn.getDamageValue() + durabilityUsed);
        int left = horn.getMaxDamage() - horn.getDamageValue();
        // A horn with no durability left is deleted instead of being stored broken.
        if (left <= 0) {
            m.horn = "";
            PalaPopup.send(sp, "§cLa corne de " + m.name + " s'est brisée !");
        } else {
            m.horn = encode(horn, sp.registryAccess());
            if (before > 200 && left <= 200) {
                PalaPopup.send(sp, "§6La corne de " + m.name + " est presque usée ("
                        + left + ").");
            }
        }
        dirty();
    }
}
