/*
 * Picks a weighted random event when a player breaks a Paladium or Endium lucky block on the
 * server, runs that event's effect, and tracks which events each player has discovered. The static
 * block fills one shared list once, in a fixed order; each event's chance is 1/index divided by
 * the sum of 1/index over the pool. `register` hooks the block-break callback, which calls
 * `trigger`: it draws an event, shows a popup, runs the action, then lets `stats` record the
 * discovery and pay out tier rewards from persistent player data. The private factories build the
 * reusable action lambdas, and `simulate` repeats the same draw to compare observed and expected
 * frequencies.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Lucky Blocks : événements pondérés (poids 1/indice) pour Paladium et Endium. */
public final class PalaLucky {

    /**
     * Effect callback, given the breaking player, the server level and the position of the broken
     * lucky block.
     */
    @FunctionalInterface
    private interface Action {
        void run(ServerPlayer p, ServerLevel level, BlockPos pos);
    }

    /**
     * `index` is an inverse weight: index 10 is drawn twice as often as 20 and fifteen times as
     * often as 150. The name is also the key in the per-player discovery set and in simulate's
     * counts, so two events sharing a name would count as one.
     */
    private record Event(String name, int index, boolean positive, Action action) {
    }

    /**
     * Filled only by the static initializer, in registration order; that order is the order the
     * draw walks, and its size is the denominator of the discovery tiers.
     */
    private static final List<Event> EVENTS = new ArrayList<>();

    static {
        // ===== Positifs =====
        add("Bodyguard", 10, true, (p, l, pos) -> {
            // Each golem is flagged as player-created, the flag vanilla sets on golems that
            // players build.
            for (int i = 0; i < 2; i++) {
                Entity golem = spawnNear(EntityTypes.IRON_GOLEM, l, pos);
                // `spawnNear` can return null; the pattern test skips it.
                if (golem instanceof IronGolem ig) {
                    ig.setPlayerCreated(true);
                }
            }
        });
        add("Ouaiche t'es relou", 10, true, give(Items.COOKIE, 32));
        add("Pala-Pillone", 10, true, give(PalaItems.PALADIUM_INGOT, 8));
        add("Arc en armure", 20, true, gives(Items.BOW, 1, Items.ARROW, 64));
        add("Colorful Lamp", 20, true, gives(Items.SEA_LANTERN, 16, Items.GLOWSTONE, 16));
        add("Fish and chips ?", 20, true, gives(Items.COOKED_COD, 16, Items.BAKED_POTATO, 16));
        add("Hunter Plant", 20, true, gives(PalaItems.FIKUTSI_SEEDS, 8, PalaItems.OKAMI_SEEDS, 8));
        add("Là-Haut", 20, true, launch(1.6, true));
        add("Picasso", 20, true, (p, l, pos) -> {
            // One stack of 4 for every dye colour.
            for (DyeColor c : DyeColor.values()) {
                giveNow(p, (Item) Items.DYE.pick(c), 4);
            }
        });
        add("T'as un problème nan ?", 20, true, give(PalaItems.PALADIUM_SWORD, 1));
        add("Puits", 30, true, give(Items.WATER_BUCKET, 2));
        add("Ruée vers les minerais", 30, true,
                gives(Items.IRON_INGOT, 16, Items.GOLD_INGOT, 8, Items.DIAMOND, 4));
        add("Tir aux pigeons", 30, true, gives(Items.BOW, 1, Items.ARROW, 32));
        add("Vers l'infini et l'au delà", 30, true, give(Items.FIREWORK_ROCKET, 16));
        add("Sur la Lune", 40, true, effects(
                MobEffects.JUMP_BOOST, 1200, 3, MobEffects.SLOW_FALLING, 1200, 0));
        // Builds the rabbit action and runs it immediately, so the event can be combined with the
        // jump effect.
        add("Bunny Life", 50, true, (p, l, pos) -> {
            mobs(EntityTypes.RABBIT, 5).run(p, l, pos);
            p.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 2400, 1));
        });
        add("Jimmy Hendyx", 50, true, gives(
                Items.JUKEBOX, 1, Items.MUSIC_DISC_CAT, 1, Items.MUSIC_DISC_BLOCKS, 1));
        add("Mineral Shower", 50, true,
                gives(PalaItems.AMETHYST_INGOT, 8, PalaItems.TITANE_INGOT, 6, PalaItems.PALADIUM_INGOT, 3));
        add("Nez en trompette", 50, true, give(Items.GOLDEN_CARROT, 16));
        add("Quelle dinguerie", 50, true, give(PalaItems.LEGENDARY_STONE_RANDOM, 1));
        add("SuperMan", 50, true, effects(
                MobEffects.STRENGTH, 2400, 1, MobEffects.SPEED, 2400, 1, MobEffects.RESISTANCE, 2400, 0));
        add("TNT Mignonne", 50, true, give(Items.TNT, 8));
        add("Tout feu tout flamme", 50, true, (p, l, pos) -> {
            p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0));
            giveNow(p, Items.FLINT_AND_STEEL, 1);
        });
        add("Walk in Music", 50, true, gives(
                Items.MUSIC_DISC_STAL, 1, Items.MUSIC_DISC_MALL, 1, Items.MUSIC_DISC_CHIRP, 1));
        add("MEGABOOM", 70, true, give(PalaItems.BIG_DYNAMITE, 4));
        // Kills every mob implementing Enemy inside the player's bounding box grown by 16 blocks
        // in each direction.
        add("Boom les mobs", 100, true, (p, l, pos) -> {
            for (Mob mob : l.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(16),
                    e -> e instanceof Enemy)) {
                mob.kill(l);
            }
        });
        add("Consolation", 100, true, money(500));
        add("Cow Player", 100, true, (p, l, pos) -> {
            mobs(EntityTypes.COW, 4).run(p, l, pos);
            giveNow(p, Items.LEATHER, 16);
        });
        add("Fantôme", 100, true, effects(MobEffects.INVISIBILITY, 3600, 0));
        add("J'ai glissé chef", 100, true, give(Items.PACKED_ICE, 16));
        add("Nether activé !", 100, true, gives(Items.OBSIDIAN, 10, Items.FLINT_AND_STEEL, 1));
        // Places a spawner in its default state at the broken block's position.
        add("Spawner", 100, true, (p, l, pos) -> l.setBlockAndUpdate(pos, Blocks.SPAWNER.defaultBlockState()));
        add("Tête de wither", 100, true, give(Items.WITHER_SKELETON_SKULL, 1));
        add("20 000 lieus", 150, true, (p, l, pos) -> {
            giveNow(p, Items.TURTLE_HELMET, 1);
            p.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 12000, 0));
        });
        add("Analyste", 150, true, give(Items.EXPERIENCE_BOTTLE, 32));
        add("Envole-moi", 150, true, effects(MobEffects.LEVITATION, 100, 1, MobEffects.SLOW_FALLING, 600, 0));
        add("Expala-osion", 150, true, give(PalaBlocks.PALADIUM_ORE_BLOCK.asItem(), 4));
        add("Fake TNT", 150, true, give(Items.TNT, 4));
        add("Hook hook jab", 150, true, give(PalaItems.GRAPPIN, 1));
        add("Lasso", 150, true, gives(Items.LEAD, 4, Items.SADDLE, 1));
        add("Potion magique", 150, true, give(Items.GOLDEN_APPLE, 3));

        // ===== Négatifs =====
        add("BOOM", 20, false, boom(2.5F, 1));
        add("Enfermé", 20, false, cage(Blocks.GLASS.defaultBlockState(), true));
        add("Geyser", 20, false, launch(1.0, false));
        add("Inversion", 20, false, effects(MobEffects.NAUSEA, 600, 0, MobEffects.SLOWNESS, 600, 1));
        add("Mission commando", 20, false, (p, l, pos) -> {
            for (int i = 0; i < 4; i++) {
                Entity z = spawnNear(EntityTypes.ZOMBIE, l, pos);
                if (z instanceof Mob m) {
                    m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                            new ItemStack(Items.IRON_HELMET));
                }
            }
        });
        // Target column is within ±12 blocks on x and z (the upper bound of nextInt is exclusive).
        // The heightmap gives the top surface there, and the +0.5 offsets centre the player on
        // that block.
        add("Spam TP", 20, false, (p, l, pos) -> {
            ThreadLocalRandom r = ThreadLocalRandom.current();
            BlockPos to = l.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    pos.offset(r.nextInt(-12, 13), 0, r.nextInt(-12, 13)));
            p.teleportTo(to.getX() + 0.5, to.getY(), to.getZ() + 0.5);
        });
        add("StarFish", 20, false, mobs(EntityTypes.SILVERFISH, 4));
        add("Tour de slime", 20, false, mobs(EntityTypes.SLIME, 3));
        add("Boom", 30, false, boom(3.0F, 1));
        add("C'est un traquenard !", 30, false, mobs(EntityTypes.SKELETON, 4));
        // The player only mounts if the spawn returned an entity.
        add("Piggy rodéo", 30, false, (p, l, pos) -> {
            Entity pig = spawnNear(EntityTypes.PIG, l, pos);
            if (pig != null) {
                p.startRiding(pig);
            }
        });
        add("Pssssssss", 30, false, mobs(EntityTypes.CREEPER, 2));
        add("0 + 0 = La tête à Toto", 40, false, effects(
                MobEffects.BLINDNESS, 400, 0, MobEffects.NAUSEA, 400, 0));
        add("Allumer le feu", 40, false, (p, l, pos) -> p.igniteForSeconds(8));
        add("Instant break up", 40, false, (p, l, pos) -> p.drop(true));
        add("Zombie Hero", 40, false, (p, l, pos) -> {
            Entity z = spawnNear(EntityTypes.ZOMBIE, l, pos);
            if (z instanceof Mob m) {
                m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                        new ItemStack(Items.DIAMOND_SWORD));
                m.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                        new ItemStack(Items.DIAMOND_CHESTPLATE));
            }
        });
        add("Batman nerveux", 50, false, (p, l, pos) -> {
            mobs(EntityTypes.BAT, 8).run(p, l, pos);
            p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
        });
        add("Le monde à l'envers", 50, false, effects(MobEffects.LEVITATION, 60, 2));
        // A real bolt on the player's own position; compare the visual-only bolt offset by 2 on x
        // and z below.
        add("Ne pas casser", 50, false, (p, l, pos) -> lightning(l, p.position(), false));
        add("Ghast dans l'âme", 60, false, mobs(EntityTypes.GHAST, 1));
        add("ArachnoTrap", 80, false, (p, l, pos) -> {
            cage(Blocks.COBWEB.defaultBlockState(), false).run(p, l, pos);
            mobs(EntityTypes.CAVE_SPIDER, 3).run(p, l, pos);
        });
        add("ObsiTrap", 80, false, cage(Blocks.OBSIDIAN.defaultBlockState(), false));
        add("On voit pas le fond du bol", 80, false, effects(MobEffects.DARKNESS, 600, 0));
        add("Badaboum", 100, false, boom(2.0F, 3));
        add("C'est pas passé loin", 100, false, (p, l, pos) ->
                lightning(l, p.position().add(2.0, 0.0, 2.0), true));
        add("High attitude", 100, false, (p, l, pos) ->
                p.teleportTo(p.getX(), p.getY() + 15.0, p.getZ()));
        // Health is set to 2.0 (one heart) directly, without damage.
        add("One Shot", 100, false, (p, l, pos) -> p.setHealth(2.0F));
        add("Titanesque", 100, false, mobs(EntityTypes.RAVAGER, 1));
        add("Whiter énervé", 100, false, mobs(EntityTypes.WITHER_SKELETON, 3));
        add("Wither rigolo", 100, true, give(PalaItems.FUNNY_WITHER_GEM, 1));
    }

    private PalaLucky() {
    }

    public static void register() {
        // Runs after the block is gone. Client-side or non-server-player breaks are ignored.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, be) -> {
            if (!(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) {
                return;
            }
            // Only these two block types trigger; the Endium flag decides the pool.
            boolean endium = state.is(PalaBlocks.LUCKY_BLOCK_ENDIUM);
            if (endium || state.is(PalaBlocks.LUCKY_BLOCK_PALADIUM)) {
                trigger(sp, sl, pos, endium);
            }
        });
    }

    /** Tirage de test : vérifie que la courbe suit les poids 1/i. */
    public static String simulate(int draws) {
        // Same weights as trigger, but always over the full list, so the figures match the
        // Paladium pool and not the Endium one.
        double total = 0;
        for (Event e : EVENTS) {
            total += 1.0 / e.index();
        }
        Map<String, Integer> counts = new HashMap<>();
        ThreadLocalRandom r = ThreadLocalRandom.current();
        for (int n = 0; n < draws; n++) {
            // x is uniform in [0, total). Subtracting weights in list order stops on the event
            // whose cumulative slice holds x. With indices 10, 20, 20 the total is 0.2; x = 0.12
            // gives 0.02, then −0.03, so the second event wins. If rounding leaves x just above
            // zero, that draw is counted for no event.
            double x = r.nextDouble(total);
            for (Event e : EVENTS) {
                x -= 1.0 / e.index();
                if (x <= 0) {
                    counts.merge(e.name(), 1, Integer::sum);
                    break;
                }
            }
        }
        // Largest absolute gap between observed and expected share, reported in percentage points
        // together with the event causing it. With draws of zero every ratio is 0/0.0, so the
        // percentages print as NaN.
        double maxErr = 0;
        String worst = "";
        int positive = 0;
        for (Event e : EVENTS) {
            double expected = (1.0 / e.index()) / total;
            double actual = counts.getOrDefault(e.name(), 0) / (double) draws;
            if (e.positive()) {
                positive += counts.getOrDefault(e.name(), 0);
            }
            if (Math.abs(actual - expected) > maxErr) {
                maxErr = Math.abs(actual - expected);
                worst = e.name();
            }
        }
        return String.format("Lucky : %d événements, %d tirages, %.1f %% positifs, écart max %.2f pts (%s)",
                EVENTS.size(), draws, 100.0 * positive / draws, 100.0 * maxErr, worst);
    }

    public static void trigger(ServerPlayer p, ServerLevel level, BlockPos pos, boolean endium) {
        // The pool is rebuilt on each call. Endium blocks drop every negative event, so total
        // covers positive weights only.
        List<Event> pool = new ArrayList<>();
        double total = 0;
        for (Event e : EVENTS) {
            if (endium && !e.positive()) {
                continue;
            }
            pool.add(e);
            total += 1.0 / e.index();
        }
        double x = ThreadLocalRandom.current().nextDouble(total);
        // Fallback to the last entry in case floating-point rounding leaves x slightly positive
        // after the walk.
        Event chosen = pool.get(pool.size() - 1);
        for (Event e : pool) {
            x -= 1.0 / e.index();
            if (x <= 0) {
                chosen = e;
                break;
            }
        }
        // The section-sign colour code shows positive events in green and negative ones in red.
        PalaPopup.send(p, (chosen.positive() ? "§a" : "§c") + "Lucky : " + chosen.name());
        chosen.action().run(p, level, pos);
        // Recorded after the action runs; an exception thrown by the action skips the discovery.
        stats(p, chosen.name());
    }

    /** Lucky Stats : un palier par quart des événements découverts, récompensé à chaque passage. */
    private static void stats(ServerPlayer p, String name) {
        // Player data is keyed by UUID. The seen set is created lazily because it can be null in
        // stored data.
        PalaStorage.PlayerData d = PalaStorage.get().data(p.getUUID());
        if (d.luckySeen == null) {
            d.luckySeen = new HashSet<>();
        }
        // `add` returns false for an event already seen. Returning early means no tier check and
        // no save.
        if (!d.luckySeen.add(name)) {
            return;
        }
        // Integer division into quarters. With the 70 registered events: 18 seen gives 72/70 = 1,
        // 35 gives 2, and tier 4 needs all 70.
        int tier = d.luckySeen.size() * 4 / EVENTS.size();
        // The loop pays every tier between the stored tier and the new one; luckyTier is
        // persisted, so a tier is never paid twice. Rewards are 10, 20 and 30 Paladium lucky
        // blocks for tiers 1–3 and 40 at tier 4. Tier 1 adds a random legendary stone and tier 4
        // adds 5 Endium lucky blocks.
        while (d.luckyTier < tier) {
            d.luckyTier++;
            Item lb = PalaBlocks.LUCKY_BLOCK_PALADIUM.asItem();
            giveNow(p, lb, d.luckyTier == 4 ? 40 : 10 * d.luckyTier);
            if (d.luckyTier == 1) {
                giveNow(p, PalaItems.LEGENDARY_STONE_RANDOM, 1);
            }
            if (d.luckyTier == 4) {
                giveNow(p, PalaBlocks.LUCKY_BLOCK_ENDIUM.asItem(), 5);
            }
            PalaPopup.send(p, "§6Lucky Stats : palier " + 25 * d.luckyTier + " % atteint !");
        }
        PalaStorage.get().markDirty();
    }

    /** Résumé des Lucky Stats du joueur. */
    public static String statsSummary(ServerPlayer p) {
        // A player with no stored set counts as 0 seen. The percentage is truncated, so 35 of 70
        // reads 50 %, and 69 of 70 reads 98 %.
        PalaStorage.PlayerData d = PalaStorage.get().data(p.getUUID());
        int seen = d.luckySeen == null ? 0 : d.luckySeen.size();
        return "§6[Lucky Stats] §7" + seen + " / " + EVENTS.size() + " événements ("
                + seen * 100 / EVENTS.size() + " %), palier " + 25 * d.luckyTier + " %.";
    }

    // ================= helpers de construction =================

    private static Action give(Item item, int count) {
        return (p, l, pos) -> giveNow(p, item, count);
    }

    /**
     * Arguments must alternate Item and Integer. A wrong type throws ClassCastException, and an
     * odd length throws ArrayIndexOutOfBoundsException, both only when the action runs.
     */
    private static Action gives(Object... pairs) {
        return (p, l, pos) -> {
            for (int i = 0; i < pairs.length; i += 2) {
                giveNow(p, (Item) pairs[i], (Integer) pairs[i + 1]);
            }
        };
    }

    /**
     * Splits the count into stacks no larger than the item's default max size. Two water buckets
     * (max 1) become two separate single stacks, and 32 cookies become one stack. A count of zero
     * or less gives nothing.
     */
    private static void giveNow(ServerPlayer p, Item item, int count) {
        int left = count;
        while (left > 0) {
            int take = Math.min(left, item.getDefaultMaxStackSize());
            p.getInventory().placeItemBackInInventory(new ItemStack(item, take), Prediction.SERVER_ONLY);
            left -= take;
        }
    }

    /**
     * Arguments come in triples: effect holder, duration in ticks (20 per second, so 1200 is one
     * minute) and amplifier, where 0 is level I.
     */
    private static Action effects(Object... triples) {
        return (p, l, pos) -> {
            for (int i = 0; i < triples.length; i += 3) {
                Holder<MobEffect> eff = (Holder<MobEffect>) triples[i];
                p.addEffect(new MobEffectInstance(eff, (Integer) triples[i + 1], (Integer) triples[i + 2]));
            }
        };
    }

    private static Action mobs(EntityType<?> type, int count) {
        return (p, l, pos) -> {
            for (int i = 0; i < count; i++) {
                spawnNear(type, l, pos);
            }
        };
    }

    /**
     * Picks a spot within ±2 blocks on x and z at the same height. If that spot is not air, it
     * falls back to the broken block's position, which is air once the block is broken. Can return
     * null when spawning fails.
     */
    private static Entity spawnNear(EntityType<?> type, ServerLevel l, BlockPos pos) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        BlockPos at = pos.offset(r.nextInt(-2, 3), 0, r.nextInt(-2, 3));
        if (!l.getBlockState(at).isAir()) {
            at = pos;
        }
        return type.spawn(l, at, EntitySpawnReason.EVENT);
    }

    /**
     * Each explosion is centred within ±2 blocks of the broken block, with no source entity.
     * ExplosionInteraction.NONE means the blast breaks no blocks.
     */
    private static Action boom(float power, int count) {
        return (p, l, pos) -> {
            ThreadLocalRandom r = ThreadLocalRandom.current();
            for (int i = 0; i < count; i++) {
                l.explode(null, pos.getX() + 0.5 + r.nextInt(-2, 3), pos.getY() + 0.5,
                        pos.getZ() + 0.5 + r.nextInt(-2, 3), power,
                        Level.ExplosionInteraction.NONE);
            }
        };
    }

    /**
     * Only the vertical velocity is replaced; horizontal motion is kept.
     */
    private static Action launch(double velocity, boolean softLanding) {
        return (p, l, pos) -> {
            Vec3 v = p.getDeltaMovement();
            p.setDeltaMovement(v.x, velocity, v.z);
            // Player movement is driven by the client, so the new velocity has to be sent in a
            // motion packet or the launch would not show.
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(p));
            // Slow falling for 300 ticks (15 s) so the player does not take the fall.
            if (softLanding) {
                p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0));
            }
        };
    }

    /**
     * `create` can return null, in which case nothing is spawned. A visual-only bolt deals no
     * damage and starts no fire.
     */
    private static void lightning(ServerLevel l, Vec3 at, boolean visualOnly) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(l, EntitySpawnReason.EVENT);
        if (bolt != null) {
            bolt.setPos(at);
            bolt.setVisualOnly(visualOnly);
            l.addFreshEntity(bolt);
        }
    }

    /** Emprisonnement : joueur entouré de blocs autour de lui ; toit au-dessus si demandé. */
    private static Action cage(BlockState block, boolean roof) {
        // Rings are built around the block at the player's feet, not the broken block. Layers 0
        // and 1 fill the eight cells around the player and leave the centre free; the roof layer
        // at y = 2 is a full 3×3. That makes at most 16 blocks, or 25 with a roof.
        return (p, l, pos) -> {
            BlockPos feet = p.blockPosition();
            for (int y = 0; y <= (roof ? 2 : 1); y++) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (y < 2 && dx == 0 && dz == 0) {
                            continue; // emplacement du joueur
                        }
                        BlockPos t = feet.offset(dx, y, dz);
                        // Only air is replaced, and only where the faction check lets this player
                        // act, so a cage can have gaps.
                        if (l.getBlockState(t).isAir() && PalaFactionProtect.canAct(p, l, t)) {
                            l.setBlockAndUpdate(t, block);
                        }
                    }
                }
            }
        };
    }

    /**
     * Adds the amount to the stored balance and marks storage dirty so the change is saved.
     */
    private static Action money(double amount) {
        return (p, l, pos) -> {
            PalaStorage s = PalaStorage.get();
            s.data(p.getUUID()).money += amount;
            s.markDirty();
        };
    }

    /**
     * Appends in call order; this order is the draw order and fixes the fallback event.
     */
    private static void add(String name, int index, boolean positive, Action action) {
        EVENTS.add(new Event(name, index, positive, action));
    }
}
