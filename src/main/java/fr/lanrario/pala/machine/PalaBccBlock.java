/*
 * Runs a faction's Base Claim Controller block: placement rules, a day-based elo reward, a shared
 * 54-slot storage, and destruction by holding right click. Faction state is read and written
 * through the faction store, and markDirty is called after each change. A BCC is located by a
 * position key string kept in the faction's bccPos; clearing bccPos to "" marks the BCC as gone.
 * Per-player sieges and the one-viewer-per-faction storage lock are kept in static maps in memory.
 * register must be called once to start the minute-by-minute reward check.
 */
package fr.lanrario.pala.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Base Claim Controller. Pose (2 semaines entre deux poses, 3x3 chunks de la
 * faction requis) : la faction gagne +elo tous les 24 h. Clic droit : stockage
 * (6 lignes, modifiable par tous les membres) ; items storagedrawers interdits.
 * 2 min de clic maintenu pour détruire : jusqu'à 100 elo sont transférés et
 * tous les items du BCC tombent au sol.
 */
public class PalaBccBlock extends Block {

	/**
	 * One day in milliseconds; all timestamps here come from System.currentTimeMillis.
	 */
	private static final long DAY = 86_400_000L;

	public PalaBccBlock(Properties properties) {
		super(properties);
	}

	/**
	 * Example key: "minecraft:overworld:10:64:-20". The dimension id holds its own colon, which is
	 * why the parser below reads five parts.
	 */
	private static String key(net.minecraft.world.level.Level level, BlockPos pos) {
		return level.dimension().identifier() + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
	}

	@Override
	public void setPlacedBy(net.minecraft.world.level.Level level, BlockPos pos,
			net.minecraft.world.level.block.state.BlockState state,
			net.minecraft.world.entity.LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		// Only a server-side placement by a player is checked and recorded; any other placement
		// leaves the block with no owner.
		if (!(level instanceof net.minecraft.server.level.ServerLevel sl)
				|| !(placer instanceof net.minecraft.server.level.ServerPlayer sp))
			return;
		fr.lanrario.pala.core.PalaFactions facs = fr.lanrario.pala.core.PalaFactions.get();
		fr.lanrario.pala.core.PalaFactions.Faction f = facs.byMember(sp.getUUID().toString());
		String error = null;
		// The checks run in order and the first failure sets error: officer status, an existing
		// BCC, the 14-day cooldown, then claims.
		if (f == null || !fr.lanrario.pala.core.PalaFactions.isOfficer(f, sp.getUUID().toString()))
			error = "chef ou co-chef d'une faction requis";
		else if (f.bccPos != null && !f.bccPos.isEmpty())
			error = "votre faction a déjà un BCC";
		else if (System.currentTimeMillis() - f.bccLastPlaced < 14 * DAY)
			error = "14 jours entre deux poses de BCC";
		else
			for (int dx = -1; error == null && dx <= 1; dx++)
				for (int dz = -1; dz <= 1; dz++) {
					// Offsets of 16 blocks reach the centre chunk and its eight neighbours.
					// byClaim must return this same Faction instance, because the test compares
					// references.
					fr.lanrario.pala.core.PalaFactions.Faction claim = facs.byClaim(
							fr.lanrario.pala.events.PalaFactionProtect.key(sl, pos.offset(dx * 16, 0, dz * 16)));
					if (claim != f) {
						error = "il faut un carré de 3x3 chunks claimés autour du BCC";
						break;
					}
				}
		// aucun autre BCC à moins de 1 500 blocs dans la même dimension
		for (String n : facs.names()) {
			fr.lanrario.pala.core.PalaFactions.Faction o = facs.byName(n);
			if (error != null || o == null || o.bccPos == null || o.bccPos.isEmpty())
				continue;
			// Example: "minecraft:overworld:10:64:-20" splits into five parts; p[0] and p[1]
			// rebuild the dimension, and BCCs in other dimensions are skipped.
			String[] p = o.bccPos.split(":");
			if (p.length < 5 || !(p[0] + ":" + p[1]).equals(sl.dimension().identifier().toString()))
				continue;
			BlockPos other = new BlockPos(Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
			// Compares squared distance, 1500² = 2,250,000, so no square root is needed.
			if (other.distSqr(pos) < 1500D * 1500D)
				error = "un autre BCC est à moins de 1 500 blocs";
		}
		if (error != null) {
			// A rejected placement just removes the block and tells the player why.
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			fr.lanrario.pala.network.PalaPopup.send(sp, "§cBCC détruit : " + error + ".");
			return;
		}
		// The first reward is due one day after placement, and the day counter restarts at 0.
		f.bccPos = key(level, pos);
		f.bccLastPlaced = System.currentTimeMillis();
		f.bccNextReward = f.bccLastPlaced + DAY;
		f.bccDays = 0;
		facs.markDirty();
		fr.lanrario.pala.network.PalaPopup.send(sp, "§6Base Claim Controller posé : +elo toutes les 24 h.");
	}

	/**
	 * In-progress sieges keyed by player UUID, held in memory only.
	 */
	private static final java.util.Map<java.util.UUID, Siege> SIEGES = new java.util.HashMap<>();

	/**
	 * start stays fixed for the whole siege, while last is moved forward on each click.
	 */
	private record Siege(BlockPos pos, long start, long last) {}

	@Override
	protected net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.block.state.BlockState state,
			net.minecraft.world.level.Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player,
			net.minecraft.world.phys.BlockHitResult hit) {
		if (!(level instanceof net.minecraft.server.level.ServerLevel sl)
				|| !(player instanceof net.minecraft.server.level.ServerPlayer sp))
			return net.minecraft.world.InteractionResult.SUCCESS;
		fr.lanrario.pala.core.PalaFactions facs = fr.lanrario.pala.core.PalaFactions.get();
		// retrouver la faction possédant ce BCC
		fr.lanrario.pala.core.PalaFactions.Faction owner = null;
		// The owner is the faction whose bccPos equals this block's key; a BCC with no matching
		// faction has owner null.
		for (String n : facs.names()) {
			fr.lanrario.pala.core.PalaFactions.Faction o = facs.byName(n);
			if (o != null && key(level, pos).equals(o.bccPos))
				owner = o;
		}
		// Owner members open the storage. Every other player, including one with no faction, goes
		// into the siege path.
		if (owner != null && owner.members.contains(sp.getUUID().toString())) {
			if (sp.isShiftKeyDown()) {
				// shift + clic : statut du BCC, sans ouvrir le stockage
				fr.lanrario.pala.network.PalaPopup.send(sp, "§6BCC de " + owner.name + " : jour " + owner.bccDays
						+ ", prochain gain dans "
						+ Math.max(0, (owner.bccNextReward - System.currentTimeMillis()) / 3_600_000L) + " h.");
				return net.minecraft.world.InteractionResult.SUCCESS;
			}
			openStorage(sp, owner);
			return net.minecraft.world.InteractionResult.SUCCESS;
		}
		long now = System.currentTimeMillis();
		Siege s = SIEGES.get(sp.getUUID());
		// A siege restarts when there is none, when it was on another block, or when more than
		// 1500 ms passed since the last click.
		if (s == null || !s.pos().equals(pos) || now - s.last() > 1500) {
			s = new Siege(pos.immutable(), now, now);
			fr.lanrario.pala.network.PalaPopup.send(sp, "§cDestruction du BCC : maintenez le clic droit 2 min sans interruption.");
		}
		s = new Siege(s.pos(), s.start(), now);
		SIEGES.put(sp.getUUID(), s);
		// Seconds held; 120 is the required 2 minutes.
		long done = (now - s.start()) / 1000;
		if (done >= 120) {
			SIEGES.remove(sp.getUUID());
			level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
			fr.lanrario.pala.core.PalaFactions.Faction attacker = facs.byMember(sp.getUUID().toString());
			int lost = 0;
			if (owner != null) {
				// Closing the open menu first runs removed, which saves the live box, so the items
				// dropped below are the ones in it. The list is emptied once they are dropped.
				ServerPlayer viewer = VIEWERS.get(owner.name);
				if (viewer != null) viewer.closeContainer();
				owner.bccPos = "";
				// At most 100 elo moves. Example: an owner with 40 elo loses 40. An attacker with
				// no faction gains nothing, so that elo is simply removed.
				lost = Math.min(100, owner.elo);
				owner.elo -= lost;
				// dépop tous les items du BCC
				if (owner.bccItems != null) {
					// Entries that fail to parse are skipped; every entry that parses is dropped
					// at the BCC position.
					for (String json : owner.bccItems)
						if (json != null && !json.isEmpty())
							net.minecraft.world.item.ItemStack.CODEC.parse(
									sp.registryAccess().createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE),
									com.google.gson.JsonParser.parseString(json))
									.result().ifPresent(st -> net.minecraft.world.level.block.Block.popResource(level, pos, st));
					owner.bccItems = new java.util.ArrayList<>();
				}
			}
			if (attacker != null)
				attacker.elo += lost;
			facs.markDirty();
			sl.getServer().getPlayerList().broadcastSystemMessage(
					net.minecraft.network.chat.Component.literal("§c[BCC] " + sp.getName().getString()
							+ " a détruit le BCC" + (owner != null ? " de " + owner.name : "") + " !"), false);
		} else if (done % 15 == 0)
			fr.lanrario.pala.network.PalaPopup.send(sp, "§cDestruction du BCC : " + done + " / 120 s.");
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	/** Un seul joueur à la fois par faction sur le stockage du BCC */
	private static final java.util.Set<String> OPEN = new java.util.HashSet<>();
	/**
	 * Maps a faction name to the player who has its storage open. It is used to spot a stale lock
	 * and to close the menu when the BCC is destroyed.
	 */
	private static final java.util.Map<String, net.minecraft.server.level.ServerPlayer> VIEWERS = new java.util.HashMap<>();

	private static void openStorage(net.minecraft.server.level.ServerPlayer player,
			fr.lanrario.pala.core.PalaFactions.Faction f) {
		// add returns false when the faction's lock is already held.
		if (!OPEN.add(f.name)) {
			net.minecraft.server.level.ServerPlayer viewer = VIEWERS.get(f.name);
			if (viewer == null || viewer.hasDisconnected()) {
				OPEN.remove(f.name); // verrou orphelin
				fr.lanrario.pala.network.PalaPopup.send(player, "§7Stockage libéré, réessayez.");
				return;
			}
			fr.lanrario.pala.network.PalaPopup.send(player, "§cUn autre membre utilise déjà le stockage du BCC.");
			return;
		}
		net.minecraft.core.RegistryAccess registries = player.registryAccess();
		// 54 slots to match the 9x6 chest menu.
		net.minecraft.world.SimpleContainer box = new net.minecraft.world.SimpleContainer(54);
		if (f.bccItems != null)
			for (int i = 0; i < Math.min(54, f.bccItems.size()); i++) {
				String json = f.bccItems.get(i);
				if (json == null || json.isEmpty())
					continue;
				int slot = i;
				net.minecraft.world.item.ItemStack.CODEC.parse(registries.createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE),
						com.google.gson.JsonParser.parseString(json))
						.result().ifPresent(st -> box.setItem(slot, st));
			}
		// The viewer is recorded before the menu opens, so the stale-lock check and the siege
		// close can find them.
		VIEWERS.put(f.name, player);
		player.openMenu(new net.minecraft.world.SimpleMenuProvider(
				(id, inv, p) -> {
					// stockage du BCC : 54 slots, sans items storagedrawers
					net.minecraft.world.inventory.ChestMenu menu = new net.minecraft.world.inventory.ChestMenu(
							net.minecraft.world.inventory.MenuType.GENERIC_9x6, id, inv, box, 6) {
						@Override
						public void removed(net.minecraft.world.entity.player.Player who) {
							// Releases the lock and the viewer entry whether or not anything is
							// saved afterwards.
							super.removed(who);
							OPEN.remove(f.name);
							VIEWERS.remove(f.name);
							// BCC détruit entre-temps : rien n'est sauvegardé
							if (f.bccPos == null || f.bccPos.isEmpty())
								return;
							// Writes all 54 slots with "" for empty ones, so list index and slot
							// number stay aligned for the next load. Items are written with
							// PalaMarket.encode and read back with ItemStack.CODEC, so the two
							// formats must match.
							java.util.List<String> out = new java.util.ArrayList<>();
							for (int i = 0; i < box.getContainerSize(); i++)
								out.add(box.getItem(i).isEmpty() ? "" : fr.lanrario.pala.core.PalaMarket.encode(box.getItem(i), registries));
							f.bccItems = out;
							fr.lanrario.pala.core.PalaFactions.get().markDirty();
							OPEN.remove(f.name);
						}
					};
					// The first 54 menu slots belong to the box; the player inventory slots after
					// them are left unguarded.
					for (int i = 0; i < 54; i++) {
						net.minecraft.world.inventory.Slot old = menu.slots.get(i);
						net.minecraft.world.inventory.Slot guarded = new net.minecraft.world.inventory.Slot(
								old.container, old.index, old.x, old.y) {
							@Override
							public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
								// Rejects any item whose registry namespace is storagedrawers; all
								// other items may be placed.
								return !net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())
										.getNamespace().equals("storagedrawers");
							}
						};
						// Copies the menu position that addSlot gave the replaced slot.
						guarded.index = old.index;
						menu.slots.set(i, guarded);
					}
					return menu;
				},
				net.minecraft.network.chat.Component.literal("Base Claim Controller")));
	}

	/** Toutes les 24 h : +elo à la faction (jour n : +n, plafonné à 50) */
	public static void register() {
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (server.getTickCount() % 1200 != 0) // 1x/min
				return;
			fr.lanrario.pala.core.PalaFactions facs = fr.lanrario.pala.core.PalaFactions.get();
			long now = System.currentTimeMillis();
			for (String n : facs.names()) {
				fr.lanrario.pala.core.PalaFactions.Faction f = facs.byName(n);
				// Skips factions with no BCC and factions whose next reward is not yet due.
				if (f == null || f.bccPos == null || f.bccPos.isEmpty() || now < f.bccNextReward)
					continue;
				f.bccDays++;
				f.elo += Math.min(f.bccDays, 50); // paliers : 1e jour +1 ... 50e jour (et après) +50
				// Advances from the previous due time rather than from now, so the schedule does
				// not drift. If several days are overdue, one day is credited per minute until it
				// catches up. Example: day 3 gives +3, and day 60 gives +50.
				f.bccNextReward += DAY;
				facs.markDirty();
			}
		});
	}
}
