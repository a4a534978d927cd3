package fr.lanrario.pala.veil;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.events.PalaToolEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.equipment.Equippable;

/**
 * The Forge logic: combine a forgeable piece with an amulet or the totem and you get the
 * enchanted twin; a water bucket strips it again, and the smelt modifier engraves a God tool.
 *
 * <p>The enchantment is a marker in the piece's custom data and a lore line — nothing else.
 */
public final class ArmorForging {

  public static final String VEILED = "pala_veiled";
  public static final String GOD_TOTEM = "pala_god_totem";

  private static final String LORE_VEILED = "lore.pala.veiled";
  private static final String LORE_GOD_TOTEM = "lore.pala.god_totem";

  private ArmorForging() {}

  /**
   * A piece the Forge accepts: a single humanoid armor piece — the elytra only in the chest slot,
   * anything with an equipment model, or anything carrying an ARMOR attribute. The rest is
   * rejected.
   */
  public static boolean isForgeable(ItemStack stack) {
    // Stacks of two or more are refused, so the Forge output is always exactly one piece.
    if (stack.isEmpty() || stack.getCount() != 1) return false;
    Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
    if (equippable == null || equippable.slot().getType() != EquipmentSlot.Type.HUMANOID_ARMOR) return false;
    // The glider check comes before the model check, so an elytra-like item that equips outside
    // the chest is refused even when it has an equipment model.
    if (stack.has(DataComponents.GLIDER)) return equippable.slot() == EquipmentSlot.CHEST;
    if (equippable.assetId().isPresent()) return true;
    // Wearables without a model only count when they carry armor.
    var modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
    // Attributes are compared through their held values, so any holder pointing at the ARMOR
    // attribute qualifies.
    return modifiers.modifiers().stream()
        .anyMatch(entry -> entry.attribute().value() == Attributes.ARMOR.value());
  }

  /** Whether the given marker ("pala_veiled" or "pala_god_totem") is on. */
  public static boolean has(ItemStack stack, String marker) {
    // The tag is only read here; a missing marker reads as false.
    return !stack.isEmpty()
        && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
            .copyTag()
            .getBooleanOr(marker, false);
  }

  /** Any Forge binding on it. */
  public static boolean hasAnyEffect(ItemStack stack) {
    return has(stack, VEILED) || has(stack, GOD_TOTEM);
  }

  /** True for anything that can catalyze the Forge. */
  public static boolean isCatalyst(ItemStack stack) {
    return stack.is(PalaItems.ARMOR_VEIL_AMULET)
        || stack.is(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD)
        || stack.is(Items.WATER_BUCKET)
        || stack.is(PalaItems.GOD_PICKAXE_AUTO_SMELT);
  }

  /** Whether the stack is a God tool. */
  public static boolean isGodTool(ItemStack stack) {
    return !stack.isEmpty() && PalaToolEvents.isGodTool(stack.getItem());
  }

  /**
   * The recipe: piece + catalyst, one piece. Output: the piece cloned as a single item with its
   * effect (custom data + lore line). Rejects:
   *
   * <ul>
   *   <li>non-forgeable pieces (horse armor…) and stacks of 2;
   *   <li>repeating an effect already on the piece;
   *   <li>everything but the catalysts — a vanilla totem…
   * </ul>
   *
   * <p>The smelt modifier only engraves an unengraved God tool; the water bucket strips a binding.
   *
   * @return the enchanted piece, or EMPTY if the recipe does not apply.
   */
  public static ItemStack combine(ItemStack piece, ItemStack catalyst) {
    if (piece.isEmpty() || catalyst.isEmpty()) return ItemStack.EMPTY;
    // The smelt modifier and the God tools belong to each other, not to a binding: anything else
    // in this slot is a mix-up, and the box stays quiet.
    if (catalyst.is(PalaItems.GOD_PICKAXE_AUTO_SMELT) || isGodTool(piece)) {
      // An engraving value of 0 or below, or none at all, means unengraved; engraving sets it to
      // 1, so a second engraving is refused.
      if (isGodTool(piece) && catalyst.is(PalaItems.GOD_PICKAXE_AUTO_SMELT)
          && piece.getCount() == 1
          && piece.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                  .copyTag()
                  .getIntOr("pala_mod_smelt", 0)
              <= 0) {
        ItemStack out = piece.copyWithCount(1);
        CustomData.update(DataComponents.CUSTOM_DATA, out, tag -> tag.putInt("pala_mod_smelt", 1));
        // Runs only after the engraving has been written into the custom data.
        PalaToolEvents.refreshGodLore(out);
        return out;
      }
      return ItemStack.EMPTY;
    }
    // Stripping down: the water bucket removes the binding — never layers it.
    if (catalyst.is(Items.WATER_BUCKET)) {
      // A bucket on a bare piece or on a stack of two gives nothing; one strip removes both
      // bindings at once.
      return hasAnyEffect(piece) && piece.getCount() == 1 ? strip(piece) : ItemStack.EMPTY;
    }
    String marker = catalyst.is(PalaItems.ARMOR_VEIL_AMULET) ? VEILED
        : catalyst.is(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD) ? GOD_TOTEM
        : null;
    // A vanilla totem gets no marker and is refused. The two markers are separate, so a veiled
    // piece can still take the totem and carry both lines.
    if (marker == null || !isForgeable(piece) || has(piece, marker)) return ItemStack.EMPTY;
    return forge(piece, marker);
  }

  /** The binding applied: a single clone of the piece marked (custom data + lore line). */
  public static ItemStack forge(ItemStack piece, String marker) {
    // The input stack is left untouched; the result is always a separate single item.
    ItemStack out = piece.copyWithCount(1);
    CustomData.update(DataComponents.CUSTOM_DATA, out, tag -> tag.putBoolean(marker, true));
    ItemLore lore = out.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
    // The Forge line is appended after any lore already present.
    out.set(DataComponents.LORE, lore.withLineAdded(loreLine(marker)));
    return out;
  }

  /** The binding removed: both markers off, the Forge lines out of the lore. */
  public static ItemStack strip(ItemStack piece) {
    ItemStack out = piece.copyWithCount(1);
    CustomData.update(DataComponents.CUSTOM_DATA, out, tag -> {
      tag.remove(VEILED);
      tag.remove(GOD_TOTEM);
    });
    ItemLore lore = out.get(DataComponents.LORE);
    if (lore != null) {
      List<Component> kept = new ArrayList<>();
      for (Component line : lore.lines()) {
        // Lines are matched by translation key, so other lore survives, and any line using one of
        // the Forge keys goes.
        if (!isForgeLore(line)) kept.add(line);
      }
      // An emptied lore is removed rather than stored as an empty list.
      if (kept.isEmpty()) out.remove(DataComponents.LORE);
      else out.set(DataComponents.LORE, new ItemLore(kept));
    }
    return out;
  }

  /** Whether a veiled piece worn in a humanoid armor slot is hidden. */
  public static boolean isHidden(EquipmentSlot slot, ItemStack stack) {
    // A veiled piece held in hand or worn outside the armor slots is not hidden.
    return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && has(stack, VEILED);
  }

  /** The Forge's lore line for a marker: a translation key in its own hue, not italic. */
  private static Component loreLine(String marker) {
    // Any marker other than VEILED gets the God totem line.
    return VEILED.equals(marker)
        ? Component.translatable(LORE_VEILED)
            .withStyle(style -> style.withColor(ChatFormatting.GRAY).withItalic(false))
        : Component.translatable(LORE_GOD_TOTEM)
            .withStyle(style -> style.withColor(ChatFormatting.GOLD).withItalic(false));
  }

  /** The line the Forge wrote — recognized by its key, however the instance renders it. */
  private static boolean isForgeLore(Component line) {
    return line.getContents() instanceof TranslatableContents c
        && (LORE_VEILED.equals(c.getKey()) || LORE_GOD_TOTEM.equals(c.getKey()));
  }
}
