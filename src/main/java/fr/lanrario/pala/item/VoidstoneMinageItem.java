/*
 * Stores mining blocks inside an item, one counter per block type, capped at MAX_PER_BLOCK, all
 * kept in the stack's custom data tag. A server tick hook calls absorb once a second for each
 * online player. absorb finds the player's first enabled voidstone, deletes junk items and moves
 * cobblestone and the STORED blocks from the inventory into the counters. Right click toggles
 * ENABLED; shift right click pays out up to 64 of each counter. Every change goes through data
 * (read a copy), edits, then save, which writes the tag back and rebuilds the glint and lore shown
 * on the stack.
 */
package fr.lanrario.pala.item;

import net.minecraft.world.item.Item;

/**
 * Voidstone de minage : tant qu'elle est active dans l'inventaire, elle aspire
 * chaque seconde le cobblestone et les blocs de minage (jusqu'à 1 000 000 par
 * bloc) et supprime les déchets.
 * Clic droit : active / désactive l'aspiration.
 * Shift + clic droit : récupère jusqu'à 64 de chaque bloc stocké.
 */
public class VoidstoneMinageItem extends Item {

	/**
	 * Key of the cobblestone counter, an int at the top level of the custom data tag.
	 */
	private static final String COBBLE = "pala_cobble";
	/**
	 * Key of a nested compound that holds one int per STORED block, keyed by registry id such as
	 * "minecraft:tuff".
	 */
	private static final String BLOCKS = "pala_blocks";
	/**
	 * Key of the on/off flag; when it is absent the stone counts as enabled.
	 */
	private static final String ENABLED = "pala_enabled";
	/**
	 * Cap for each counter; absorb only takes what still fits under it.
	 */
	private static final int MAX_PER_BLOCK = 1_000_000;

	/** Blocs de minage stockés par type (le cobble a son propre compteur) */
	private static final java.util.List<net.minecraft.world.item.Item> STORED = java.util.List.of(
			net.minecraft.world.item.Items.COBBLED_DEEPSLATE, net.minecraft.world.item.Items.DIORITE, net.minecraft.world.item.Items.TUFF,
			net.minecraft.world.item.Items.ANDESITE, net.minecraft.world.item.Items.GRANITE, net.minecraft.world.item.Items.CALCITE,
			net.minecraft.world.item.Items.GRAVEL);
	/** Déchets supprimés quand la voidstone est active */
	private static final java.util.Set<net.minecraft.world.item.Item> JUNK = java.util.Set.of(
			net.minecraft.world.item.Items.DIRT, net.minecraft.world.item.Items.MOSSY_COBBLESTONE);

	public VoidstoneMinageItem(Properties properties) {
		super(properties);
	}

	/**
	 * Must be registered once at startup. The handler runs at the end of every server tick but
	 * returns early except on every 20th tick.
	 */
	public static void register() {
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (server.getTickCount() % 20 != 0)
				return; // 1x/sec
			for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers())
				absorb(player);
		});
	}

	/** Quantité de cobble stockée dans la voidstone */
	public static int cobble(net.minecraft.world.item.ItemStack stone) {
		// Reads a copy of the tag, so a stone with no custom data, or no counter yet, gives 0.
		return stone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
				net.minecraft.world.item.component.CustomData.EMPTY).copyTag().getIntOr(COBBLE, 0);
	}

	/** Retire un bloc de cobble du stockage */
	public static boolean takeCobble(net.minecraft.world.item.ItemStack stone) {
		// True only when at least one cobblestone was stored; an empty stone is left untouched.
		return removeCobble(stone, 1) == 1;
	}

	/** Retire jusqu'à n blocs de cobble du stockage, renvoie le nombre retiré */
	public static int removeCobble(net.minecraft.world.item.ItemStack stone, int n) {
		// Removes min(have, n) blocks. Example: have 3, n 5 gives take 3 and a stored count of 0.
		// With n 0 nothing is saved and 0 is returned.
		net.minecraft.nbt.CompoundTag tag = data(stone);
		int have = tag.getIntOr(COBBLE, 0);
		int take = Math.min(have, n);
		if (take > 0) {
			tag.putInt(COBBLE, have - take);
			save(stone, tag);
		}
		return take;
	}

	/** La voidstone aspire-t-elle actuellement ? (défaut : oui) */
	public static boolean enabled(net.minecraft.world.item.ItemStack stone) {
		// A fresh stone with no ENABLED key reports true.
		return data(stone).getBooleanOr(ENABLED, true);
	}

	@Override
	public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
		// All state changes happen on the server; the client side just passes.
		if (level.isClientSide() || !(player instanceof net.minecraft.server.level.ServerPlayer sp))
			return net.minecraft.world.InteractionResult.PASS;
		net.minecraft.world.item.ItemStack stone = sp.getItemInHand(hand);
		// tag is a copy, so nothing reaches the stack until save is called.
		net.minecraft.nbt.CompoundTag tag = data(stone);
		if (!sp.isShiftKeyDown()) {
			// clic droit simple : active / désactive l'aspiration
			boolean on = !tag.getBooleanOr(ENABLED, true);
			tag.putBoolean(ENABLED, on);
			save(stone, tag);
			fr.lanrario.pala.network.PalaPopup.send(sp, on
					? "§aVoidstone activée : elle aspire les blocs de minage."
					: "§cVoidstone désactivée : elle n'aspire plus rien.");
			return net.minecraft.world.InteractionResult.SUCCESS;
		}
		// shift + clic droit : récupère jusqu'à 64 de chaque bloc stocké
		net.minecraft.nbt.CompoundTag blocks = tag.getCompoundOrEmpty(BLOCKS);
		int given = 0;
		int cobble = tag.getIntOr(COBBLE, 0);
		if (cobble > 0) {
			// Example: 150 stored gives 64 now and leaves 86, which takes two more clicks to
			// empty.
			int give = Math.min(64, cobble);
			tag.putInt(COBBLE, cobble - give);
			sp.getInventory().placeItemBackInInventory(new net.minecraft.world.item.ItemStack(
					net.minecraft.world.item.Items.COBBLESTONE, give), net.minecraft.util.Prediction.SERVER_ONLY);
			given += give;
		}
		for (net.minecraft.world.item.Item b : STORED) {
			String id = key(b);
			int n = blocks.getIntOr(id, 0);
			if (n > 0) {
				int give = Math.min(64, n);
				blocks.putInt(id, n - give);
				sp.getInventory().placeItemBackInInventory(new net.minecraft.world.item.ItemStack(b, give),
						net.minecraft.util.Prediction.SERVER_ONLY);
				given += give;
			}
		}
		tag.put(BLOCKS, blocks);
		save(stone, tag);
		// given adds every type paid out. Example: 64 cobblestone plus 20 tuff reports 84; zero
		// means every counter was empty.
		fr.lanrario.pala.network.PalaPopup.send(sp, given > 0 ? "§aVoidstone : " + given + " blocs récupérés." : "§7Voidstone vide.");
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	/**
	 * Registry id string used as the key for each block's counter inside BLOCKS.
	 */
	private static String key(net.minecraft.world.item.Item item) {
		return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString();
	}

	/**
	 * Returns a copy of the custom data tag, or an empty tag when the stack has none. Callers must
	 * pass their edits to save.
	 */
	private static net.minecraft.nbt.CompoundTag data(net.minecraft.world.item.ItemStack stone) {
		return stone.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
				net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
	}

	/**
	 * Writes the tag back and rebuilds the glint and the full lore from it each time, so the
	 * tooltip always matches the stored counts.
	 */
	private static void save(net.minecraft.world.item.ItemStack stone, net.minecraft.nbt.CompoundTag tag) {
		stone.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
				net.minecraft.world.item.component.CustomData.of(tag));
		boolean on = tag.getBooleanOr(ENABLED, true);
		stone.set(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, on);
		net.minecraft.nbt.CompoundTag blocks = tag.getCompoundOrEmpty(BLOCKS);
		java.util.List<net.minecraft.network.chat.Component> lore = new java.util.ArrayList<>();
		lore.add(net.minecraft.network.chat.Component.literal(on ? "§aActivée" : "§cDésactivée"));
		lore.add(net.minecraft.network.chat.Component.literal("§7Cobble : " + tag.getIntOr(COBBLE, 0)));
		// Lists only types with a count above zero, in STORED order.
		for (net.minecraft.world.item.Item b : STORED) {
			int n = blocks.getIntOr(key(b), 0);
			if (n > 0)
				lore.add(net.minecraft.network.chat.Component.literal("§7")
						.append(net.minecraft.network.chat.Component.translatable(b.getDescriptionId())).append(" : " + n));
		}
		lore.add(net.minecraft.network.chat.Component.literal("§8Clic droit : activer / désactiver"));
		lore.add(net.minecraft.network.chat.Component.literal("§8Shift + clic droit : récupérer"));
		stone.set(net.minecraft.core.component.DataComponents.LORE,
				new net.minecraft.world.item.component.ItemLore(lore));
	}

	private static void absorb(net.minecraft.server.level.ServerPlayer player) {
		net.minecraft.world.entity.player.Inventory inv = player.getInventory();
		net.minecraft.world.item.ItemStack stone = net.minecraft.world.item.ItemStack.EMPTY;
		// Takes the first enabled voidstone in slot order. Disabled stones are skipped, and only
		// that one stone is filled.
		for (int i = 0; i < inv.getContainerSize() && stone.isEmpty(); i++)
			if (inv.getItem(i).getItem() instanceof VoidstoneMinageItem && enabled(inv.getItem(i)))
				stone = inv.getItem(i);
		if (stone.isEmpty())
			return;
		net.minecraft.nbt.CompoundTag tag = data(stone);
		net.minecraft.nbt.CompoundTag blocks = tag.getCompoundOrEmpty(BLOCKS);
		boolean changed = false;
		for (int i = 0; i < inv.getContainerSize(); i++) {
			net.minecraft.world.item.ItemStack st = inv.getItem(i);
			if (st.isEmpty())
				continue;
			// Junk is deleted outright. This does not set changed, because the stone's data is not
			// affected.
			if (JUNK.contains(st.getItem())) {
				inv.setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
				continue;
			}
			if (st.is(net.minecraft.world.item.Items.COBBLESTONE)) {
				int have = tag.getIntOr(COBBLE, 0);
				// Example: have 999,990 and a stack of 64 gives take 10, and 54 stay in the slot.
				// At the cap take is 0 and the stack is left alone.
				int take = Math.min(st.getCount(), MAX_PER_BLOCK - have);
				if (take > 0) {
					st.shrink(take);
					tag.putInt(COBBLE, have + take);
					changed = true;
				}
				continue;
			}
			// Items outside JUNK, cobblestone and STORED are never touched.
			if (STORED.contains(st.getItem())) {
				String id = key(st.getItem());
				int have = blocks.getIntOr(id, 0);
				int take = Math.min(st.getCount(), MAX_PER_BLOCK - have);
				if (take > 0) {
					st.shrink(take);
					blocks.putInt(id, have + take);
					changed = true;
				}
			}
		}
		// Saves only when a counter moved, so an idle stone is not rewritten every second.
		if (changed) {
			tag.put(BLOCKS, blocks);
			save(stone, tag);
		}
	}
}
