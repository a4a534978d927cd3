/*
 * Runs faction guardian golems as ordinary iron golems whose whole state lives in "key=value"
 * entity tags, while the faction record keeps only the golem's UUID, home position and name
 * whitelist. Using a Guardian Stone on the ground or on the guardian block structure calls summon,
 * which seeds the tags from the stone's custom data. The server-side callbacks registered in
 * register feed, rename, kill and protect the golem, and a guard pass once per second heals it,
 * drives its boss bar and picks targets. On death the tags are written back into a new stone, so
 * level, XP and skills carry over to the next summon.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaFactions.Faction;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Golems de faction : invoqués avec une Guardian Stone dans un claim + 3 blocs de paladium de
 * la part du joueur. Ils défendent le claim (agressifs envers les étrangers), gagnent de l'XP en étant
 * nourris au paladium, montent jusqu'au niveau 40 et proposent des compétences spécialisées.
 */
public final class PalaGolem {

    /**
     * Same key is used twice: as the prefix of a "pala_golem_level=N" tag on the golem, and as a
     * plain int key in the stone's custom data. This lets summon and the death handler read each
     * other's format.
     */
    private static final String LEVEL = "pala_golem_level";
    private static final String XP = "pala_golem_xp";
    /**
     * Each key is also the suffix of a pala_golem_skill_<name> tag, and the value is the rank cap
     * enforced in skill. Total ranks bought are limited by the golem's level, because skill counts
     * free points as level minus ranks used.
     */
    private static final Map<String, Integer> SKILLS = new LinkedHashMap<>(Map.of(
            "combattant", 3, "berserker", 3, "acceleration", 2, // voie guerrier
            "gourmand", 1, "discret", 1, "witherhunter", 1, "fermier", 1)); // fermier : exclut la voie guerrier

    /**
     * Identifies a claim chunk as dimension id plus chunk X and Z. The shift by 4 divides by 16
     * rounding toward negative infinity, so block x = -1 gives chunk -1 and x = 31 gives chunk 1.
     * The string has to match the format stored in faction.claims for the contains checks to
     * succeed.
     */
    private static String claimKey(ServerLevel level, BlockPos pos) {
        return level.dimension().identifier() + ":" + (pos.getX() >> 4) + ":" + (pos.getZ() >> 4);
    }

    /** @param structure true si le golem vient de la structure du bloc gardien : aucun bloc de paladium n'est alors pris dans l'inventaire. */
    private static boolean summon(ServerPlayer player, ItemStack stone, BlockPos body, boolean structure) {
        // Every refusal below returns before any inventory change or spawn: the body block must
        // lie in a claim of the caller's faction, and the faction must not already have a living
        // golem in a loaded level.
        PalaFactions factions = PalaFactions.get();
        Faction faction = factions.byMember(player.getUUID().toString());
        ServerLevel level = player.level();
        if (faction == null || !faction.claims.contains(claimKey(level, body))) {
            PalaPopup.send(player, "§cLe golem s'invoque dans un claim de votre faction.");
            return false;
        }
        // A recorded golem that is dead or in an unloaded area is not found here, so a new golem
        // can then be summoned and the faction record is overwritten below.
        if (faction.golem != null && !faction.golem.isEmpty() && find(level.getServer(), faction.golem) != null) {
            PalaPopup.send(player, "§cVotre faction a déjà un golem.");
            return false;
        }
        Item corps = PalaBlocks.PALADIUM_ORE_BLOCK.asItem();
        // Counts paladium ore blocks across every inventory slot. The total is checked only when
        // the stone was used on the ground (structure false).
        int trouves = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(corps)) {
                trouves += player.getInventory().getItem(i).getCount();
            }
        }
        if (!structure && trouves < 3) {
            PalaPopup.send(player, "§cIl faut 3 blocs de paladium dans l'inventaire (le corps du golem), "
                    + "ou la structure du bloc gardien.");
            return false;
        }
        // Spawning comes before the blocks are taken, so a failed spawn costs the player nothing.
        IronGolem golem = EntityTypes.IRON_GOLEM.spawn(level, body, EntitySpawnReason.EVENT);
        if (golem == null) {
            return false;
        }
        // Takes three blocks spread over as many stacks as needed; for example, stacks of 2 and 5
        // give up 2 and then 1. Structure summons take none here because the caller removes the
        // placed blocks instead.
        int aConsommer = structure ? 0 : 3;
        for (int i = 0; i < player.getInventory().getContainerSize() && aConsommer > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(corps)) {
                int take = Math.min(aConsommer, stack.getCount());
                stack.shrink(take);
                aConsommer -= take;
            }
        }
        // Reprend l'XP et les compétences encodées sur la guardian stone.
        CompoundTag stored = stone.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Persistence keeps the golem from despawning, and the plain pala_golem tag is what every
        // event handler tests to recognise a faction golem.
        golem.setPlayerCreated(true);
        golem.setPersistenceRequired();
        golem.addTag("pala_golem");
        // A stone without data, or with level 0, yields level 1 and 0 XP. Only skills with a
        // positive rank get a tag, since tagInt already reads a missing tag as 0.
        golem.addTag(LEVEL + "=" + Math.max(1, stored.getIntOr(LEVEL, 1)));
        golem.addTag(XP + "=" + stored.getIntOr(XP, 0));
        for (String skill : SKILLS.keySet()) {
            int rank = stored.getIntOr("pala_golem_skill_" + skill, 0);
            if (rank > 0) {
                golem.addTag("pala_golem_skill_" + skill + "=" + rank);
            }
        }
        // applyStats heals to full, so the reduced starting health must be set after it. A level 1
        // golem without berserker has 210 max health and therefore starts at 21.
        applyStats(golem, faction.name);
        golem.setHealth(golem.getMaxHealth() * 0.1f); // se remet ensuite avec le temps (cf. guard)
        // golemHome is dimension id, x, y and z joined by ':'. With a namespaced dimension id the
        // split gives five parts, which is what guard and recall test with the length checks.
        faction.golem = golem.getUUID().toString();
        faction.golemHome = level.dimension().identifier() + ":" + body.getX() + ":" + body.getY() + ":" + body.getZ();
        factions.markDirty();
        // The stone is consumed only once the golem exists and the faction record has been
        // updated.
        stone.shrink(1);
        PalaPopup.send(player, "§aLe golem de " + faction.name + " monte la garde (niveau " + levelOf(golem) + ").");
        return true;
    }

    /**
     * Returns the integer after "key=" from the first matching tag, or 0 when none matches. Skills
     * rely on 0 meaning "not bought", and levelOf lifts a missing level to 1.
     */
    private static int tagInt(Entity golem, String key) {
        for (String t : golem.entityTags()) {
            if (t.startsWith(key + "=")) {
                return Integer.parseInt(t.substring(key.length() + 1));
            }
        }
        return 0;
    }

    /**
     * Iterates over a copy because removeTag changes the set being looped over. Every old value
     * for the key is dropped before the new one is added, so tagInt finds a single value.
     */
    private static void setTag(Entity golem, String key, int value) {
        for (String t : new ArrayList<>(golem.entityTags())) {
            if (t.startsWith(key + "=")) {
                golem.removeTag(t);
            }
        }
        golem.addTag(key + "=" + value);
    }

    private static int levelOf(Entity golem) {
        return Math.max(1, tagInt(golem, LEVEL));
    }

    /**
     * Members match by UUID string and whitelisted players by lower-cased name, the same
     * lower-casing that whitelist applies when storing. Since && binds before ||, the null check
     * guards only the whitelist lookup, and a null whitelist counts as empty.
     */
    private static boolean friend(Faction faction, ServerPlayer player) {
        return faction.members.contains(player.getUUID().toString())
                || faction.golemWhitelist != null
                && faction.golemWhitelist.contains(player.getName().getString().toLowerCase());
    }

    /**
     * Reads the name set through the Guardian Renamer. Null lets applyStats fall back to the
     * faction-based default name.
     */
    private static String customName(Entity golem) {
        for (String t : golem.entityTags()) {
            if (t.startsWith("pala_golem_name=")) {
                return t.substring("pala_golem_name=".length());
            }
        }
        return null;
    }

    /** PV, dégâts, vitesse et nom selon le niveau et les compétences. */
    private static void applyStats(IronGolem golem, String faction) {
        // Worked example at level 10 with berserker 2, combattant 1 and acceleration 1: health
        // (200 + 100) × 1.2 = 360, damage (6 + 5) × 1.1 = 12.1, and speed 0.25 × 1.15 = 0.2875.
        // Skill ranks are read from tags, so an absent skill multiplies by 1.
        int lvl = levelOf(golem);
        golem.getAttribute(Attributes.MAX_HEALTH).setBaseValue((200 + 10 * lvl)
                * (1 + 0.10 * tagInt(golem, "pala_golem_skill_berserker")));
        golem.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue((6 + 0.5 * lvl)
                * (1 + 0.10 * tagInt(golem, "pala_golem_skill_combattant")));
        golem.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25
                * (1 + 0.15 * tagInt(golem, "pala_golem_skill_acceleration")));
        // Healing to full here means any caller that must keep the current health has to save it
        // before the call and restore it after, as the renamer and skill code do.
        golem.setHealth(golem.getMaxHealth());
        String nom = customName(golem);
        golem.setCustomName(Component.literal("§6" + (nom != null ? nom : "Golem de " + faction)
                + " §7(niv. " + lvl + ")"));
        golem.setCustomNameVisible(true);
    }

    /** Retrouve le golem d'une faction dans n'importe quel monde chargé. */
    private static IronGolem find(MinecraftServer server, String uuid) {
        // UUID.fromString throws on a malformed string, which is why callers skip null or empty
        // golem fields first. A golem still present in a level but dead is treated as not found,
        // so callers get null for both death and an unloaded golem.
        UUID id = UUID.fromString(uuid);
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof IronGolem golem && golem.isAlive()) {
                return golem;
            }
        }
        return null;
    }

    /**
     * Linear scan comparing each faction's recorded golem UUID. It returns null for a golem that
     * no faction points to any more, and the handlers treat that case as a golem without an owner.
     */
    private static Faction factionOf(Entity golem) {
        for (String name : PalaFactions.get().names()) {
            Faction f = PalaFactions.get().byName(name);
            if (f != null && golem.getUUID().toString().equals(f.golem)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Boss bars keyed by golem UUID. They are created lazily in guard and dropped there or on
     * death; each bar's own UUID is random and unrelated to the golem's.
     */
    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

    public static void register() {
        // Boucle défensive (toutes les secondes) : aggro sur les intrus du claim.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // 20 ticks make one second at the normal tick rate, so guard runs on every twentieth
            // server tick.
            if (server.getTickCount() % 20 == 0) {
                guard(server);
            }
        });

        // Clic droit sur son golem avec du paladium : XP (9 pour un bloc).
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only server-side, main-hand interactions with tagged iron golems are handled.
            // Everything else returns PASS so that other handlers and vanilla behaviour still run.
            if (!world.isClientSide() && hand == InteractionHand.MAIN_HAND
                    && entity.entityTags().contains("pala_golem")
                    && player instanceof ServerPlayer sp && entity instanceof IronGolem golem) {
                ItemStack held = sp.getMainHandItem();
                if (held.is(PalaItems.GUARDIAN_RENAMER)) {
                    // Donne au golem le nom porté par le Guardian Renamer (renommé à l'enclume).
                    Faction f = factionOf(golem);
                    // Renaming requires a faction member holding a renamer that carries a custom
                    // name; otherwise the FAIL branch explains what is missing.
                    if (f != null && f.members.contains(sp.getUUID().toString()) && held.has(DataComponents.CUSTOM_NAME)) {
                        String name = held.getHoverName().getString().replace("=", "").trim();
                        for (String t : new ArrayList<>(golem.entityTags())) {
                            if (t.startsWith("pala_golem_name=")) {
                                golem.removeTag(t);
                            }
                        }
                        golem.addTag("pala_golem_name=" + name);
                        // applyStats restores full health, so the current value is saved and put
                        // back; renaming therefore never heals the golem.
                        float health = golem.getHealth();
                        applyStats(golem, f.name);
                        golem.setHealth(health);
                        PalaPopup.send(sp, "§aLe golem s'appelle désormais " + name + ".");
                        return InteractionResult.SUCCESS;
                    }
                    PalaPopup.send(sp, "§cRenommez le Guardian Renamer à l'enclume (membre de la faction).");
                    return InteractionResult.FAIL;
                }
                // An ingot gives 1 XP and a paladium ore block gives 9. Any other item, a
                // non-member or a golem without a faction only shows the status line, with current
                // XP over the 2 × level needed for the next level.
                int xp = held.is(PalaItems.PALADIUM_INGOT) ? 1
                        : held.is(PalaBlocks.PALADIUM_ORE_BLOCK.asItem()) ? 9 : 0;
                Faction faction = factionOf(golem);
                if (xp == 0 || faction == null || !faction.members.contains(sp.getUUID().toString())) {
                    PalaPopup.send(sp, "§7Golem niveau " + levelOf(golem) + " (" + tagInt(golem, XP) + " / "
                            + 2 * levelOf(golem) + "), " + (int) golem.getHealth() + " / "
                            + (int) golem.getMaxHealth() + " PV.");
                    return InteractionResult.SUCCESS;
                }
                if (levelOf(golem) >= 40) {
                    PalaPopup.send(sp, "§7Le golem est au niveau maximum (40).");
                    return InteractionResult.SUCCESS;
                }
                held.shrink(1);
                // Gourmand at any rank doubles the gain, so one block gives 18.
                int gained = xp * (tagInt(golem, "pala_golem_skill_gourmand") > 0 ? 2 : 1);
                int pool = tagInt(golem, XP) + gained;
                int level = levelOf(golem);
                // XP can carry the golem across several levels in one feed. From level 3 with 4
                // XP, a block with gourmand makes a pool of 22: 6 pays for level 4, 8 pays for
                // level 5, and the remaining 8 is short of the 10 needed for level 6. At level 40
                // the loop stops and any surplus stays in the pool.
                while (level < 40 && pool >= 2 * level) {
                    pool -= 2 * level;
                    level++;
                }
                // Evaluated before the tags are rewritten, while levelOf still returns the old
                // level.
                boolean levelled = level > levelOf(golem);
                setTag(golem, XP, pool);
                setTag(golem, LEVEL, level);
                // Stats are reapplied only on a level-up, and that also heals the golem to full.
                if (levelled) {
                    applyStats(golem, faction.name);
                    PalaPopup.send(sp, "§6Le golem passe niveau " + level + " !");
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // Frapper le golem avec le Guardian Hammer (chef / co-chef) le tue.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only a Guardian Hammer hit on a tagged golem is intercepted. Other attacks return
            // PASS and deal normal damage.
            if (world.isClientSide() || !(player instanceof ServerPlayer sp)
                    || !(entity instanceof IronGolem golem)
                    || !golem.entityTags().contains("pala_golem")
                    || !sp.getMainHandItem().is(PalaItems.GUARDIAN_HAMMER)) {
                return InteractionResult.PASS;
            }
            Faction faction = factionOf(golem);
            if (faction == null || !PalaFactions.isOfficer(faction, sp.getUUID().toString())) {
                PalaPopup.send(sp, "§cSeul un chef ou co-chef de la faction peut abattre son golem.");
                return InteractionResult.FAIL;
            }
            // Each execution costs the hammer one point of durability, taken from the main-hand
            // slot.
            sp.getMainHandItem().hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
            golem.kill((ServerLevel) golem.level());
            return InteractionResult.SUCCESS;
        });

        // Pas d'agression entre alliés (membres + whitelist).
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((target, source, amount) -> {
            // Returning false cancels damage from a tagged golem to its faction's members or
            // whitelisted players. A golem that no faction claims may hurt any player.
            if (target instanceof ServerPlayer sp && source.getEntity() instanceof IronGolem g
                    && g.entityTags().contains("pala_golem")) {
                Faction faction = factionOf(g);
                return faction == null || !friend(faction, sp);
            }
            return true;
        });

        // Mort du golem : une guardian stone garde son niveau, son XP et ses compétences.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // The stone mirrors the format summon reads: level, XP and one int per skill under the
            // same keys, with zero ranks included.
            if (entity instanceof IronGolem golem && golem.entityTags().contains("pala_golem")) {
                Faction faction = factionOf(golem);
                ItemStack stone = new ItemStack(PalaItems.GUARDIAN_STONE);
                CompoundTag meta = new CompoundTag();
                meta.putInt(LEVEL, levelOf(golem));
                meta.putInt(XP, tagInt(golem, XP));
                for (String skill : SKILLS.keySet()) {
                    meta.putInt("pala_golem_skill_" + skill, tagInt(golem, "pala_golem_skill_" + skill));
                }
                stone.set(DataComponents.CUSTOM_DATA, CustomData.of(meta));
                stone.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(
                        "§7Golem niveau " + levelOf(golem)))));
                // Le chef reçoit la pierre s'il est connecté, sinon elle tombe au sol.
                ServerPlayer owner = faction == null ? null
                        : golem.level().getServer().getPlayerList()
                                .getPlayer(UUID.fromString(faction.owner));
                // owner is null when the golem has no faction or its owner is offline. In that
                // case the stone is dropped at the golem's block position instead.
                if (owner != null) {
                    owner.getInventory().placeItemBackInInventory(stone, Prediction.SERVER_ONLY);
                    PalaPopup.send(owner, "§cLe golem de votre faction est tombé : sa pierre vous revient.");
                } else {
                    Block.popResource(golem.level(), golem.blockPosition(), stone);
                }
                // Setting the field to an empty string lets summon, info, skill and recall treat
                // the faction as having no golem.
                if (faction != null) {
                    faction.golem = "";
                    PalaFactions.get().markDirty();
                }
                // The bar is detached from its viewers here, so it does not linger until the next
                // guard pass.
                ServerBossEvent dead = BARS.remove(golem.getUUID());
                if (dead != null) {
                    dead.removeAllPlayers();
                }
            }
        });
    }

    /**
     * Runs once per second. It prunes stale bars, then for each faction's loaded golem it heals,
     * updates the bar, enforces the claim boundary and picks a target. Skills are handled in
     * order: fermier suppresses targeting, and witherhunter takes priority over players.
     */
    private static void guard(MinecraftServer server) {
        PalaFactions factions = PalaFactions.get();
        // Retire les barres des golems qui ne sont plus rattachés à une faction.
        Set<String> workedGolems = new HashSet<>();
        // Collects every golem UUID still recorded, then drops the bars whose golem no faction
        // records any more, for example after the death handler cleared the field.
        for (String name : factions.names()) {
            Faction faction = factions.byName(name);
            if (faction != null && faction.golem != null) {
                workedGolems.add(faction.golem);
            }
        }
        BARS.entrySet().removeIf(e -> {
            if (!workedGolems.contains(e.getKey().toString())) {
                e.getValue().removeAllPlayers();
                return true;
            }
            return false;
        });

        for (String name : factions.names()) {
            Faction faction = factions.byName(name);
            if (faction == null || faction.golem == null || faction.golem.isEmpty()) {
                continue;
            }
            IronGolem golem = find(server, faction.golem);
            // A dead or unloaded golem loses its bar, so no player keeps seeing a stale one.
            if (golem == null) {
                BARS.entrySet().removeIf(e -> {
                    if (e.getKey().toString().equals(faction.golem)) {
                        e.getValue().removeAllPlayers();
                        return true;
                    }
                    return false;
                });
                continue; // golem mort ou non chargé
            }
            ServerLevel level = (ServerLevel) golem.level();
            // Régénération hors combat : 1 % des PV max par seconde.
            if (golem.getTarget() == null && golem.getHealth() < golem.getMaxHealth()) {
                // Heals 1 % of max health per pass, and only while the golem has no target. At 210
                // max health that is 2.1 per second, so the 10 % summon health reaches full in
                // about 90 seconds.
                golem.heal(golem.getMaxHealth() * 0.01f);
            }
            // Barre de vie : les joueurs à moins de 32 blocs la voient, elle suit le nom du golem.
            ServerBossEvent bar = BARS.computeIfAbsent(golem.getUUID(), id -> new ServerBossEvent(
                    UUID.randomUUID(), golem.getCustomName() != null ? golem.getCustomName() : Component.literal("Golem"),
                    BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10));
            // Progress is clamped at zero. With discret the bar is hidden rather than removed, and
            // its title follows renames and level changes through the custom name.
            bar.setProgress(Math.max(0f, golem.getHealth() / golem.getMaxHealth()));
            bar.setVisible(tagInt(golem, "pala_golem_skill_discret") == 0);
            if (golem.getCustomName() != null) {
                bar.setName(golem.getCustomName());
            }
            // Removes viewers who changed level or moved beyond 32 blocks (squared distance 1024),
            // iterating over a copy because removePlayer changes the set. The following loop adds
            // players who are in range.
            for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
                if (p.level() != level || p.distanceToSqr(golem) > 32 * 32) {
                    bar.removePlayer(p);
                }
            }
            for (ServerPlayer p : level.players()) {
                if (p.distanceToSqr(golem) <= 32 * 32) {
                    bar.addPlayer(p);
                }
            }
            // Ne défend que son territoire : hors claim, il rentre au point posé à l'invocation.
            if (!faction.claims.contains(claimKey(level, golem.blockPosition()))) {
                String[] home = faction.golemHome.split(":");
                if (home.length >= 5) {
                    golem.teleportTo(Integer.parseInt(home[2]) + 0.5, Integer.parseInt(home[3]),
                            Integer.parseInt(home[4]) + 0.5);
                }
                golem.setTarget(null);
                continue;
            }
            // Voie fermier : pacifié, il excrète un lingot aléatoire toutes les 7 minutes.
            if (tagInt(golem, "pala_golem_skill_fermier") > 0) {
                golem.setTarget(null);
                // Because guard runs only on ticks divisible by 20, this holds for exactly one
                // pass every 8400 ticks, which is seven minutes at 20 ticks per second.
                if (server.getTickCount() % 8400 < 20) {
                    // With a roll from 0 to 99: 0–49 gives iron (50 %), 50–74 amethyst (25 %),
                    // 75–92 titane (18 %) and 93–99 paladium (7 %).
                    int roll = golem.getRandom().nextInt(100);
                    Item ingot = roll < 50 ? Items.IRON_INGOT : roll < 75 ? PalaItems.AMETHYST_INGOT
                            : roll < 93 ? PalaItems.TITANE_INGOT : PalaItems.PALADIUM_INGOT;
                    Block.popResource(level, golem.blockPosition(), new ItemStack(ingot));
                }
                continue;
            }
            // Witherhunter : les withers à moins de 24 blocs passent avant les intrus.
            if (tagInt(golem, "pala_golem_skill_witherhunter") > 0) {
                // Takes the first wither the level returns inside the bounding box grown by 24
                // blocks each way, which is not necessarily the nearest. Intruder selection is
                // skipped for that pass.
                List<WitherBoss> withers = level.getEntitiesOfClass(WitherBoss.class,
                        golem.getBoundingBox().inflate(24));
                if (!withers.isEmpty()) {
                    golem.setTarget(withers.get(0));
                    continue;
                }
            }
            // L'intrus le plus proche dans un rayon de 16 blocs autour de lui.
            ServerPlayer intruder = null;
            // best starts at 16 squared, so only players closer than 16 blocks can be chosen.
            // Spectators, creative players, friends and players standing outside the faction's
            // claims are ignored.
            double best = 16 * 16;
            for (ServerPlayer p : level.players()) {
                if (p.isSpectator() || p.isCreative() || friend(faction, p)) {
                    continue;
                }
                if (!faction.claims.contains(claimKey(level, p.blockPosition()))) {
                    continue;
                }
                double d = p.distanceToSqr(golem);
                if (d < best) {
                    best = d;
                    intruder = p;
                }
            }
            // With no intruder, a player target is dropped, but a non-player target such as a
            // wither is kept.
            if (intruder != null) {
                golem.setTarget(intruder);
            } else if (golem.getTarget() instanceof Player) {
                golem.setTarget(null);
            }
        }
    }

    /**
     * Officers holding a Guardian Whitelist add or remove a lower-cased name. Adding a name
     * already present or removing an absent one leaves the list unchanged, and the list is created
     * on first use and echoed back.
     */
    public static void whitelist(ServerPlayer player, boolean add, String target) {
        Faction faction = PalaFactions.get().byMember(player.getUUID().toString());
        if (!player.getMainHandItem().is(PalaItems.GUARDIAN_WHITELIST) || faction == null
                || !PalaFactions.isOfficer(faction, player.getUUID().toString())) {
            PalaPopup.send(player, "§cGuardian Whitelist en main, chef ou co-chef d'une faction.");
            return;
        }
        if (faction.golemWhitelist == null) {
            faction.golemWhitelist = new ArrayList<>();
        }
        String key = target.toLowerCase();
        if (add && !faction.golemWhitelist.contains(key)) {
            faction.golemWhitelist.add(key);
        } else if (!add) {
            faction.golemWhitelist.remove(key);
        }
        PalaFactions.get().markDirty();
        PalaPopup.send(player, "§aWhitelist du golem : "
                + (faction.golemWhitelist.isEmpty() ? "vide" : String.join(", ", faction.golemWhitelist)));
    }

    /**
     * Covers three cases: no golem recorded, a golem not found in any loaded level, or its level
     * and current health.
     */
    public static String info(ServerPlayer player) {
        Faction faction = PalaFactions.get().byMember(player.getUUID().toString());
        if (faction == null || faction.golem == null || faction.golem.isEmpty()) {
            return "§7Votre faction n'a pas de golem (guardian stone dans un claim + 3 blocs de paladium).";
        }
        IronGolem golem = find(player.level().getServer(), faction.golem);
        return golem == null ? "§7Le golem de " + faction.name + " est dans une zone non chargée."
                : "§6Golem de " + faction.name + " : niveau " + levelOf(golem) + ", "
                + (int) golem.getHealth() + " / " + (int) golem.getMaxHealth() + " PV.";
    }

    /** Achète une compétence de golem (chef / co-chef). */
    public static void skill(ServerPlayer player, String skill) {
        // The loaded golem is looked up before any permission check, so any member can view the
        // skill list while buying stays restricted to officers.
        Faction faction = PalaFactions.get().byMember(player.getUUID().toString());
        IronGolem golem = faction == null || faction.golem == null || faction.golem.isEmpty() ? null
                : find(player.level().getServer(), faction.golem);
        if (golem == null) {
            PalaPopup.send(player, "§cAucun golem chargé pour votre faction.");
            return;
        }
        // Free points are level minus the sum of bought ranks. A level 5 golem with combattant 2
        // and gourmand 1 has 2 points left.
        int used = 0;
        StringBuilder state = new StringBuilder();
        for (Map.Entry<String, Integer> e : SKILLS.entrySet()) {
            int rank = tagInt(golem, "pala_golem_skill_" + e.getKey());
            used += rank;
            state.append(e.getKey()).append(" ").append(rank).append("/").append(e.getValue()).append(", ");
        }
        int free = levelOf(golem) - used;
        // A null skill only lists ranks, free points and effects; a purchase needs a known skill
        // name and an officer.
        if (skill == null) {
            PalaPopup.send(player, "§6Compétences du golem (" + free + " point(s)) : §7" + state
                    + "combattant +10 % dégâts, berserker +10 % PV, acceleration +15 % vitesse, "
                    + "gourmand XP ×2, discret barre cachée, witherhunter attaque les withers, "
                    + "fermier pacifié + lingot / 7 min (exclut la voie guerrier)");
            return;
        }
        // Lower-casing makes the lookup match the lower-case keys of SKILLS.
        String key = skill.toLowerCase();
        Integer max = SKILLS.get(key);
        if (max == null || !PalaFactions.isOfficer(faction, player.getUUID().toString())) {
            PalaPopup.send(player, "§cCompétence inconnue, ou chef/co-chef requis.");
            return;
        }
        int rank = tagInt(golem, "pala_golem_skill_" + key);
        // Voies de spécialisation mutuellement exclusives : guerrier ou fermier.
        boolean warrior = tagInt(golem, "pala_golem_skill_combattant")
                + tagInt(golem, "pala_golem_skill_berserker")
                + tagInt(golem, "pala_golem_skill_acceleration") > 0;
        // Fermier is refused once any warrior rank exists, and warrior skills are refused once
        // fermier is bought. Because && binds before ||, each side of the || is one of these two
        // rules.
        if (key.equals("fermier") && warrior || List.of("combattant", "berserker", "acceleration").contains(key)
                && tagInt(golem, "pala_golem_skill_fermier") > 0) {
            PalaPopup.send(player, "§cVoies Guerrier et Fermier incompatibles.");
            return;
        }
        // Checked last, so the path conflict message takes precedence over the rank and point
        // limits.
        if (rank >= max || free <= 0) {
            PalaPopup.send(player, "§cCompétence au maximum ou pas de point libre.");
            return;
        }
        setTag(golem, "pala_golem_skill_" + key, rank + 1);
        // Keeps the health ratio across the stat change. A level 10 golem at 150 of 300 health
        // stays at half, 165 of 330, after one berserker rank.
        float ratio = golem.getHealth() / golem.getMaxHealth();
        applyStats(golem, faction.name);
        golem.setHealth(golem.getMaxHealth() * ratio);
        PalaPopup.send(player, "§6Golem : " + key + " rang " + (rank + 1) + ".");
    }

    /** Téléporte le golem à son point de retour (chef / co-chef). */
    public static void recall(ServerPlayer player) {
        // Needs a loaded golem and an officer caller. Unlike guard, recall also resolves the home
        // dimension before teleporting.
        Faction faction = PalaFactions.get().byMember(player.getUUID().toString());
        IronGolem golem = faction == null || faction.golem == null || faction.golem.isEmpty() ? null
                : find(player.level().getServer(), faction.golem);
        if (golem == null || !PalaFactions.isOfficer(faction, player.getUUID().toString())) {
            PalaPopup.send(player, "§cAucun golem à rappeler (chef ou co-chef requis).");
            return;
        }
        // golemHome splits into dimension namespace, path, x, y and z. The first two parts rebuild
        // the dimension key.
        String[] home = faction.golemHome == null ? new String[0] : faction.golemHome.split(":");
        if (home.length < 5) {
            PalaPopup.send(player, "§cLe golem n'a pas de point de retour enregistré.");
            return;
        }
        ServerLevel level = player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath(home[0], home[1])));
        // Returns without a message when the home dimension differs from the golem's current
        // level, since teleportTo moves the golem within its current level.
        if (level != golem.level()) {
            return; // dimension différente : pas de téléportation inter-monde inopinée
        }
        golem.teleportTo(Integer.parseInt(home[2]) + 0.5, Integer.parseInt(home[3]), Integer.parseInt(home[4]) + 0.5);
        PalaPopup.send(player, "§aLe golem est rentré.");
    }

    /** Pierre du gardien : au sol, golem payé avec 3 blocs de l'inventaire ; sur la structure du bloc gardien, golem fait de la structure. */
    public static class StoneItem extends Item {

        public StoneItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // Client-side use, or use by a non-player, reports SUCCESS without doing anything, so
            // the summon work happens on the server.
            if (context.getLevel().isClientSide() || !(context.getPlayer() instanceof ServerPlayer player)) {
                return InteractionResult.SUCCESS;
            }
            BlockPos clicked = context.getClickedPos();
            // On a guardian block, the block below must be paladium ore with paladium on both the
            // east and west sides, or on both the north and south sides. A layout with only east
            // and south fails.
            if (context.getLevel().getBlockState(clicked).is(PalaBlocks.GUARDIAN_BLOCK)) {
                BlockPos base = clicked.below();
                Level lvl = context.getLevel();
                Block corps = PalaBlocks.PALADIUM_ORE_BLOCK;
                boolean allongee = lvl.getBlockState(base.east()).is(corps)
                        && lvl.getBlockState(base.west()).is(corps);
                boolean adossee = lvl.getBlockState(base.north()).is(corps)
                        && lvl.getBlockState(base.south()).is(corps);
                if (!lvl.getBlockState(base).is(corps) || !(allongee || adossee)) {
                    PalaPopup.send(player, "§cStructure : bloc gardien sur un bloc de paladium, "
                            + "avec un bloc de paladium de chaque côté.");
                    return InteractionResult.FAIL;
                }
                // The structure is cleared only after a successful summon, and the east–west pair
                // is removed when both pairs are present. The golem spawns at the base position.
                if (summon(player, context.getItemInHand(), base, true)) {
                    BlockState air = Blocks.AIR.defaultBlockState();
                    lvl.setBlock(clicked, air, Block.UPDATE_ALL);
                    lvl.setBlock(base, air, Block.UPDATE_ALL);
                    lvl.setBlock(allongee ? base.east() : base.north(), air, Block.UPDATE_ALL);
                    lvl.setBlock(allongee ? base.west() : base.south(), air, Block.UPDATE_ALL);
                }
                return InteractionResult.SUCCESS;
            }
            // On any other block the golem spawns one block above the clicked block and is paid
            // for with three inventory blocks. The result is SUCCESS even when summon refuses.
            summon(player, context.getItemInHand(), context.getClickedPos().above(), false);
            return InteractionResult.SUCCESS;
        }
    }
}
