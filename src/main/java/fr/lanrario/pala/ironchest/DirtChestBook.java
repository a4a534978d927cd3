/*
 * Builds and recognises the guide book tied to the dirt chest. create returns a written book with
 * five translatable pages and a true boolean under MARK in its custom data. is checks for a
 * written book carrying that marker, which lets IronChestBlockEntity accept the book in a dirt
 * chest and clear it before the chest's contents are dropped.
 */
package fr.lanrario.pala.ironchest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DirtChestBook {
  private static final String MARK = "pala_dirt_chest_book";

  private DirtChestBook() { }

  public static ItemStack create() {
    List<Filterable<Component>> pages = new ArrayList<>();
    for (int i = 1; i <= 5; i++) {
      pages.add(Filterable.passThrough(Component.translatable("book.pala.dirt_chest.page" + i)));
    }
    ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
    book.set(DataComponents.WRITTEN_BOOK_CONTENT,
        new WrittenBookContent(Filterable.passThrough("How to use your DirtChest 9000!"), "Chestwright", 0, pages, true));
    book.set(DataComponents.ITEM_NAME, Component.translatable("book.pala.dirt_chest.title"));
    CompoundTag tag = new CompoundTag();
    tag.putBoolean(MARK, true);
    book.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    return book;
  }

  /**
   * A stack without custom data falls back to CustomData.EMPTY, so getBooleanOr yields false
   * instead of failing.
   */
  public static boolean is(ItemStack stack) {
    return stack.is(Items.WRITTEN_BOOK)
        && stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(MARK, false);
  }
}
