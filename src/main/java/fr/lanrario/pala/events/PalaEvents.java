/*
 * Single entry point that registers every listener of the mod, plus two inline ones: one keeps
 * experience across death for three ranks, and one records each login. Most calls delegate to a
 * register method in another class. The order matters where several of them hook the same Fabric
 * event, because Fabric calls the listeners of one event in registration order.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.core.PalaAvm;
import fr.lanrario.pala.core.PalaCombat;
import fr.lanrario.pala.core.PalaCorruption;
import fr.lanrario.pala.core.PalaDungeon;
import fr.lanrario.pala.core.PalaEggHunt;
import fr.lanrario.pala.core.PalaGodVillager;
import fr.lanrario.pala.core.PalaGolem;
import fr.lanrario.pala.core.PalaInvest;
import fr.lanrario.pala.core.PalaJobBoss;
import fr.lanrario.pala.core.PalaKoth;
import fr.lanrario.pala.core.PalaLag;
import fr.lanrario.pala.core.PalaLucky;
import fr.lanrario.pala.core.PalaMounts;
import fr.lanrario.pala.core.PalaPass;
import fr.lanrario.pala.core.PalaPets;
import fr.lanrario.pala.core.PalaRitual;
import fr.lanrario.pala.core.PalaSkills;
import fr.lanrario.pala.core.PalaSpells;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.core.PalaTech;
import fr.lanrario.pala.core.PalaTotemEvent;
import fr.lanrario.pala.core.PalaVillage;
import fr.lanrario.pala.core.PalaWarzone;
import fr.lanrario.pala.core.PalaWorldBoss;
import fr.lanrario.pala.item.AmuletItem;
import fr.lanrario.pala.item.DollarsStoneItem;
import fr.lanrario.pala.item.EndiumUpgradeItem;
import fr.lanrario.pala.item.FurnacerStoneItem;
import fr.lanrario.pala.item.GodElytraItem;
import fr.lanrario.pala.item.GodTotemItem;
import fr.lanrario.pala.item.HunterAmuletItem;
import fr.lanrario.pala.item.ImbueItem;
import fr.lanrario.pala.item.MiniGolemItem;
import fr.lanrario.pala.item.PalaEndiumDurability;
import fr.lanrario.pala.item.PalaPillageItems;
import fr.lanrario.pala.item.PalaSpawnerCapture;
import fr.lanrario.pala.item.PalaWitherRiding;
import fr.lanrario.pala.item.UnclaimFinderItem;
import fr.lanrario.pala.item.VoidstoneMinageItem;
import fr.lanrario.pala.machine.PalaBccBlock;
import fr.lanrario.pala.machine.PalaHomeRemoverBlock;
import fr.lanrario.pala.machine.PalaThroneBlock;
import fr.lanrario.pala.machine.PalaWitherReceptacleBlock;
import fr.lanrario.pala.machine.SafeChestBlock;
import fr.lanrario.pala.secret.CamouflagePaste;
import fr.lanrario.pala.secret.SwitchProbe;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public final class PalaEvents {
    private PalaEvents() {}

    public static void registerAll() {
        PalaAfk.register();
        PalaSwordBlocking.register();
        EndiumUpgradeItem.register();
        // PalaFactionProtect is registered before PalaCauldronEvents, so its UseBlockCallback runs
        // first; its FAIL in protected territory ends the click before the cauldron listener sees
        // it.
        PalaFactionProtect.register();
        SafeChestBlock.register();
        PalaArmorEvents.register();
        PalaEndiumDurability.register();
        PalaRingEvents.register();
        PalaElevatorEvents.register();
        PalaSmeltEvents.register();
        PalaCauldronEvents.register();
        PalaLucky.register();
        PalaKoth.register();
        PalaPass.register();
        PalaSkills.register();
        PalaJobBoss.register();
        PalaTotemEvent.register();
        PalaDungeon.register();
        PalaPets.register();
        PalaMounts.register();
        PalaCorruption.register();
        PalaGolem.register();
        HunterAmuletItem.register();
        AmuletItem.register();
        GodTotemItem.register();
        PalaThroneBlock.register();
        PalaGodVillager.register();
        PalaPillageItems.register();
        PalaRitual.register();
        PalaSpawnerCapture.register();
        PalaCombat.register();
        PalaWarzone.register();
        PalaWorldBoss.register();
        ImbueItem.register();
        PalaChatColors.register();
        PalaLag.register();
        PalaEggHunt.register();
        PalaBccBlock.register();
        PalaAvm.register();
        PalaTech.register();
        PalaWarzoneVanilla.register();
        // Rangs élevés : pas de perte d'XP à la mort
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // The old and new player objects share one UUID, so the stored rank is the same for
            // both.
            String r = PalaStorage.get().data(oldPlayer.getUUID()).rank;
            // alive is false only when the copy follows a death, so only respawns restore the
            // three XP fields, and only for these three ranks.
            if (!alive && ("heros".equals(r) || "legende".equals(r) || "divinite".equals(r))) {
                newPlayer.experienceLevel = oldPlayer.experienceLevel;
                newPlayer.totalExperience = oldPlayer.totalExperience;
                newPlayer.experienceProgress = oldPlayer.experienceProgress;
            }
        });
        PalaSpells.register();
        PalaHomeRemoverBlock.register();
        PalaInvest.register();
        PalaVillage.register();
        MiniGolemItem.register();
        PalaWitherReceptacleBlock.register();
        PalaWitherRiding.register();
        UnclaimFinderItem.register();
        VoidstoneMinageItem.register();
        FurnacerStoneItem.register();
        GodElytraItem.register();
        DollarsStoneItem.register();
        PalaItemUseEvents.register();
        CamouflagePaste.register();
        SwitchProbe.register();
        PalaToolEvents.register();
        PalaJobEvents.register();

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // historique des 10 dernières connexions + nom du joueur
            var hist = PalaStorage.get().data(handler.player.getUUID());
            // A record with no login list gets a new empty one before the first entry is added.
            if (hist.logins == null) {
                hist.logins = new ArrayList<>();
            }
            // Entries are inserted at index 0, so the list is newest first, stamped with the
            // server's local clock.
            hist.logins.add(0, LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            // When 10 entries are already stored, the new one pushes the oldest off the tail,
            // keeping at most 10.
            while (hist.logins.size() > 10) {
                hist.logins.remove(hist.logins.size() - 1);
            }
            PalaStorage.get().markDirty();
            PalaStorage s = PalaStorage.get();
            // The current scoreboard name overwrites the stored one on each join, so the latest
            // name is kept.
            s.data(handler.player.getUUID()).name = handler.player.getScoreboardName();
            s.markDirty();
        });
    }
}
