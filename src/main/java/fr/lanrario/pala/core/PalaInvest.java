/*
 * Lets a faction officer lock part of the faction bank into a timed investment and later pays it
 * back with a gain. invest() checks rank, duration and a nearby faction safe inside the faction's
 * own claim, caps the amount by counting liquid gold around that safe, then moves the money out of
 * the bank. The faction fields investAmount, investRate, investUntil and investSafe carry the
 * state, and investAmount > 0 means an investment is running. safeLost() and the minute tick
 * handler from register() both compare the stored "dimension:x:y:z" safe key: a missing safe
 * clears the investment, and a matured one is credited back to the bank.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Investissements des factions : une faction place une somme de sa banque, plafonnée selon l'or
 * liquide autour de son coffre-fort. À l'échéance la somme revient avec un gain ; si le coffre est
 * détruit, l'investissement est perdu. */
public final class PalaInvest {
    private PalaInvest() {}

    /** Premier coffre-fort de faction trouvé autour du joueur. */
    private static BlockPos safeNear(ServerPlayer p) {
        for (BlockPos q : BlockPos.betweenClosed(
                p.blockPosition().offset(-5, -3, -5), p.blockPosition().offset(5, 3, 5))) {
            if (p.level().getBlockState(q).is(fr.lanrario.pala.PalaBlocks.FACTION_SAFE)) return q.immutable();
        }
        return null;
    }

    /** Un seul investissement à la fois. */
    public static void invest(ServerPlayer p, double amount, int days) {
        PalaFactions.Faction f = PalaFactions.get().byMember(p.getUUID().toString());
        if (f == null || !PalaFactions.isOfficer(f, p.getUUID().toString())) {
            PalaPopup.send(p, "§cChef ou co-chef d'une faction requis."); return;
        }
        if (days != 1 && days != 3 && days != 7) {
            PalaPopup.send(p, "§cDurée : 1, 3 ou 7 jours."); return;
        }
        BlockPos s = safeNear(p);
        ServerLevel lv = p.level();
        // The safe must stand in a claim owned by this same faction, compared by identity, so a
        // safe in another faction's land is rejected.
        if (s == null || PalaFactions.get().byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(lv, s)) != f) {
            PalaPopup.send(p, "§cTenez-vous près d'un coffre-fort de faction posé dans votre claim."); return;
        }
        // Only one investment at a time: it blocks while investAmount is positive, and every way
        // the investment ends sets investAmount back to 0.
        if (f.investAmount > 0) { PalaPopup.send(p, "§cUn investissement est déjà en cours."); return; }
        // plafond : 400 000 $ par bloc d'or liquide à 3 blocs ou moins autour du coffre
        int liquid = 0;
        for (BlockPos q : BlockPos.betweenClosed(s.offset(-3, -3, -3), s.offset(3, 3, 3))) {
            if (lv.getBlockState(q).is(fr.lanrario.pala.PalaBlocks.LIQUID_GOLD)) liquid++;
        }
        // Each block in the 7×7×7 cube around the safe adds 400,000 to the cap, e.g. 3 blocks
        // allow up to 1,200,000; with no gold the cap is 0, so every amount is refused.
        double cap = liquid * 400000.0;
        if (amount > cap || amount <= 0) {
            PalaPopup.send(p, "§cPlafond : " + (long) cap + " $ (" + liquid + " bloc(s) d'or liquide)."); return;
        }
        if (f.bank < amount) { PalaPopup.send(p, "§cBanque insuffisante."); return; }
        f.bank -= amount;
        f.investAmount = amount;
        f.investRate = days == 1 ? 0.02 : days == 3 ? 0.07 : 0.20;
        // Deadline in wall-clock milliseconds, so it keeps running while the server is stopped; 3
        // days gives 259,200,000 ms.
        f.investUntil = System.currentTimeMillis() + days * 24L * 60 * 60 * 1000;
        // The dimension identifier prints as namespace:path, so the key splits into five parts,
        // which the tick handler relies on.
        f.investSafe = lv.dimension().identifier() + ":" + s.getX() + ":" + s.getY() + ":" + s.getZ();
        PalaFactions.get().markDirty();
        PalaPopup.send(p, String.format("§6%.0f $ investis pour %d jour(s) à %.0f %%.", amount, days, f.investRate * 100));
    }

    /** Coffre perdu → investissement perdu. */
    public static void safeLost(ServerLevel lv, BlockPos pos) {
        // Builds the same key format as invest(), so only the faction whose stored safe is at
        // exactly this position loses its investment.
        String k = lv.dimension().identifier() + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
        for (String n : PalaFactions.get().names()) {
            PalaFactions.Faction f = PalaFactions.get().byName(n);
            if (f != null && f.investAmount > 0 && k.equals(f.investSafe)) {
                f.investAmount = 0;
                PalaFactions.get().markDirty();
                lv.getServer().getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.literal(
                        "§c[Investissement] Le coffre-fort de " + f.name + " a été détruit : investissement perdu !"), false);
            }
        }
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At 20 ticks per second, 1200 ticks is one check a minute, so a payout can come up to
            // about a minute after the deadline.
            if (server.getTickCount() % 1200 != 0) return; // ~1 fois par minute
            long now = System.currentTimeMillis();
            for (String n : PalaFactions.get().names()) {
                PalaFactions.Faction f = PalaFactions.get().byName(n);
                if (f == null || !(f.investAmount > 0) || now < f.investUntil) continue;
                // vérifier le coffre avant de verser (monde absent ou non chargé : on verse quand même)
                String[] p = f.investSafe.split(":");
                if (p.length >= 5) {
                    ServerLevel lv = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                            Identifier.fromNamespaceAndPath(p[0], p[1])));
                    BlockPos pos = new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
                    if (lv != null && lv.isLoaded(pos) && !lv.getBlockState(pos).is(PalaBlocks.FACTION_SAFE)) {
                        f.investAmount = 0; // coffre détruit entre-temps
                        PalaFactions.get().markDirty();
                        continue;
                    }
                }
                // Principal plus rate, rounded down: 100,000 for 7 days at 0.20 returns 120,000 to
                // the bank.
                double gain = Math.floor(f.investAmount * (1 + f.investRate));
                f.bank += gain;
                f.investAmount = 0;
                PalaFactions.get().markDirty();
                server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.literal(
                        String.format("§6[Investissement] %s récupère %.0f $.", f.name, gain)), false);
            }
        });
    }
}
