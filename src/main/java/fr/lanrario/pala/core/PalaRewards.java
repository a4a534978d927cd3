/*
 * Pays the reward for reaching a job level. grant handles levels 2 to 20: it adds money to the
 * player's PalaStorage entry, hands out paladium and trixium, adds extras for some job and level
 * pairs, marks the storage dirty and sends a popup. Levels above 20 go to grantSymbolic instead.
 * Items are delivered through give, which splits counts into stacks and drops what the inventory
 * can't hold. giveEnchanted does the same for a single enchanted item.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Palier rewards: +500$/lvl (10500$ au 20), paladium & trixium etc.
 * Levels 2..20 get the classic reward; above 20, only a symbolic reward
 * (money and a little paladium) is paid.
 */
public final class PalaRewards {

	/** Highest level carrying a classic palier reward. */
	public static final int MECHANICS_END = 20;

	private PalaRewards() {
	}

	public static void grant(ServerPlayer player, String job, int level) {
		// Levels 0 and 1 pay nothing and touch no storage.
		if (level < 2) return;
		if (level > MECHANICS_END) {
			// The level is passed as both from and to, so exactly one symbolic level is paid.
			grantSymbolic(player, job, level, level);
			return;
		}
		PalaStorage store = PalaStorage.get();
		// Money: +500/level, 10500 at level 20.
		double money = level == MECHANICS_END ? 10500.0 : 500.0 * level;
		// Paladium and trixium share this count: level 7 gives 35 of each. Level 20 breaks the
		// pattern with 105, just as its money is 10500 rather than 10000.
		int shards = level == MECHANICS_END ? 105 : 5 * level;

		// Money is credited straight on the stored data; markDirty further down records the change
		// only after all items are given.
		store.data(player.getUUID()).money += money;
		PalaRewards.give(player, PalaItems.PALADIUM_INGOT, shards);
		PalaRewards.give(player, PalaItems.TRIXIUM_GEM, shards);

		// These checks are independent of the switch below, so one level can pay both: fermier
		// level 7 gets the fikutsi seeds here and the titane hoe there.
		if ((job.equals("mineur") || job.equals("fermier")) && level == 3) PalaRewards.give(player, PalaItems.FINDIUM_GEM, 2);
		// && binds tighter than ||, so this reads as mineur or fermier at level 5, or chasseur at
		// level 8.
		if ((job.equals("mineur") || job.equals("fermier")) && level == 5 || job.equals("chasseur") && level == 8) PalaRewards.give(player, PalaItems.AMETHYST_INGOT, 16);
		if (job.equals("fermier") && level == 7) PalaRewards.give(player, PalaItems.FIKUTSI_SEEDS, 64);
		if (job.equals("fermier") && level == 9) PalaRewards.give(player, PalaItems.COMPRESSED_AMETHYST, 1);
		if (job.equals("fermier") && level == 13) PalaRewards.give(player, PalaItems.OKAMI_SEEDS, 64);
		if (job.equals("fermier") && level == 17) PalaRewards.give(player, PalaItems.KIWANO_SEEDS, 64);
		if (level == MECHANICS_END) PalaRewards.give(player, PalaItems.ENDIUM_NUGGET, 1);

		// Job-specific rewards.
		switch (job + ":" + level) {
			case "mineur:6" -> PalaRewards.giveEnchanted(player, PalaItems.PALADIUM_PICKAXE, Enchantments.EFFICIENCY, 3);
			case "mineur:9" -> PalaRewards.give(player, PalaItems.SPEED_MODIFIER, 1);
			case "mineur:11" -> PalaRewards.giveEnchanted(player, PalaItems.PALADIUM_CHESTPLATE, Enchantments.PROTECTION, 3);
			case "mineur:13" -> PalaRewards.give(player, Items.OBSIDIAN, 16);
			case "mineur:16" -> PalaRewards.give(player, Items.WITHER_SKELETON_SKULL, 1);
			case "mineur:19" -> PalaRewards.give(player, PalaBlocks.WITHER_RECEPTACLE.asItem(), 1);
			case "fermier:6" -> PalaRewards.give(player, PalaItems.FURNACE_UPGRADE, 2);
			case "fermier:7" -> PalaRewards.give(player, PalaItems.TITANE_HOE, 1);
			case "fermier:11" -> { // bottes de vitesse + sauts
				PalaRewards.give(player, PalaItems.TRAVEL_BOOTS, 1);
				PalaRewards.give(player, PalaItems.TRAVEL_LEGGINGS, 1);
				PalaRewards.give(player, PalaItems.JUMP_CHESTPLATE, 1);
				PalaRewards.give(player, PalaItems.SLIMY_HELMET, 1);
			}
			case "fermier:16" -> PalaRewards.give(player, PalaBlocks.PALADIUM_CHEST.asItem(), 1);
			case "fermier:19" -> PalaRewards.give(player, PalaItems.PALADIUM_GREEN_INGOT, 5);
			case "chasseur:3" -> PalaRewards.give(player, PalaItems.TITANE_INGOT, 5);
			case "chasseur:5" -> PalaRewards.give(player, PalaItems.DIAMOND_STRING, 5);
			case "chasseur:6" -> PalaRewards.giveEnchanted(player, PalaItems.PALADIUM_SWORD, Enchantments.SHARPNESS, 3);
			case "chasseur:10" -> PalaRewards.give(player, PalaItems.EMPTY_BOW_MODIFIER, 2);
			case "chasseur:12" -> PalaRewards.give(player, Items.BLAZE_ROD, 16);
			case "chasseur:19" -> {
				PalaRewards.give(player, Items.SKELETON_SKULL, 1);
				// The enchantment is looked up by the id pala:overwhelmed. If the registry lacks
				// it, giveEnchanted still hands over the chestplate, unenchanted.
				PalaRewards.giveEnchanted(player, PalaItems.PALADIUM_CHESTPLATE,
						ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("pala", "overwhelmed")), 1);
			}
			case "alchimiste:3" -> PalaRewards.give(player, Items.BLAZE_ROD, 5);
			// One case serves both levels: 5 potions at level 5 and 16 at level 10.
			case "alchimiste:5", "alchimiste:10" -> PalaRewards.give(player, PalaItems.LIGHTNING_POTION, level == 5 ? 5 : 16);
			case "alchimiste:8" -> PalaRewards.give(player, Items.NETHER_QUARTZ_ORE, 64);
			case "alchimiste:15" -> PalaRewards.give(player, PalaItems.EXTRAPOLATED_BUCKET, 2);
			case "alchimiste:19" -> PalaRewards.give(player, Items.WITHER_SKELETON_SKULL, 1);
			default -> {
			}
		}
		// Level 19 gives a job candy to every job, on top of any job-specific reward.
		if (level == 19) PalaRewards.give(player, PalaItems.JOB_CANDY, 1);
		store.markDirty();
		// The popup lists only the shards and the money; job extras are summed up as "extras".
		PalaPopup.send(player, "\u00a76[Recompense] \u00a77Niveau " + level + " " + job + " : \u00a7e" + shards
				+ " paladium, " + shards + " trixium, " + String.format("%.0f", money) + " $ \u00a77(+ extras \u00e9ventuels).");
	}

	/**
	 * Symbolic end-game reward for levels {@code from..to} (only those above 20 count).
	 * Decreasing money (5000/(n-19), at least 1) and decreasing paladium (50/(n-19)),
	 * paid in a single grant.
	 */
	public static void grantSymbolic(ServerPlayer player, String job, int from, int to) {
		// The loop starts at level 21 whatever from is, and k = n - 19 makes rewards shrink. Level
		// 21 gives 5000/2 = 2500 money and 50/2 = 25 ingots; level 22 gives 1666 and 16. Integer
		// division drops ingots to 0 from level 70 on. Money never drops below 1 per level.
		double money = 0;
		long ingots = 0;
		for (long n = Math.max(from, MECHANICS_END + 1); n <= to; n++) {
			long k = n - 19;
			money += Math.max(1, 5000 / k);
			ingots += 50 / k;
		}
		// A range with no level above 20 pays nothing and sends no popup.
		if (money <= 0) return;
		PalaStorage store = PalaStorage.get();
		store.data(player.getUUID()).money += money;
		// The item count is capped at 64 * 36 = 2304 before the int cast, but the popup still
		// shows the uncapped total.
		if (ingots > 0) PalaRewards.give(player, PalaItems.PALADIUM_INGOT, (int) Math.min(ingots, 64L * 36));
		store.markDirty();
		String label = from == to ? "Niveau " + to : "Niveaux " + from + "-" + to;
		PalaPopup.send(player, "\u00a76[Recompense] \u00a77" + label + " " + job + " (symbolique) : \u00a7e"
				+ String.format("%.0f", money) + " $" + (ingots > 0 ? ", " + ingots + " paladium" : "") + "\u00a77.");
	}

	private static void giveEnchanted(ServerPlayer player, net.minecraft.world.item.Item item,
			ResourceKey<Enchantment> key, int lvl) {
		// If the registry lacks the enchantment, the stack stays unenchanted.
		ItemStack st = new ItemStack(item);
		player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(key)
				.ifPresent(e -> st.enchant(e, lvl));
		// An item the inventory refuses is dropped half a block above the player's position, with
		// no pickup delay.
		if (!player.getInventory().add(st)) {
			player.level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(
					player.level(), player.getX(), player.getY() + 0.5, player.getZ(), st));
		}
	}

	private static void give(ServerPlayer player, net.minecraft.world.item.Item item, int count) {
		int remaining = count;
		while (remaining > 0) {
			// Counts are split by the item's default max stack size: 105 paladium with a size of
			// 64 gives a stack of 64, then one of 41. A count of 0 or less gives nothing.
			int stack = Math.min(remaining, item.getDefaultMaxStackSize());
			ItemStack st = new ItemStack(item, stack);
			// add may take only part of the stack and shrink st, so whatever st still holds is
			// dropped as an entity.
			player.getInventory().add(st);
			if (!st.isEmpty()) {
				ServerLevel level = player.level();
				BlockPos p = player.blockPosition();
				net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(
						level, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5, st);
				// The 10-tick pickup delay stops the drop from being collected in the same
				// instant.
				e.setPickUpDelay(10);
				level.addFreshEntity(e);
			}
			remaining -= stack;
		}
	}
}
