/*
 * Checks loot boxes on a shared server: each use must spend one box and add exactly the prize
 * count announced in chat. The open helper does the shared work, reading the amount from the
 * message with a regex and comparing it with the items gained. The tier test runs each of three
 * box items on its own player. The creative test shows that creative mode leaves the box unspent.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Loot boxes: one box spent for one weighted prize put in the inventory, told in a popup. */
class LootBoxTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /** Opens one box of the stack and returns how many items the inventory gained besides boxes. */
    static int open(ServerPlayer p, ItemStack boxes) {
        Play.use(p, boxes);
        // Takes the first number after "Tu gagnes" from the chat read. For example, "Tu gagnes 12
        // × …" gives 12, which must equal the gained count.
        Matcher m = Pattern.compile("Tu gagnes (\\d+) × ").matcher(TestServer.said(p));
        assertTrue(m.find());
        Item box = boxes.getItem();
        int gained = 0;
        // Counts every stack that is not a box across the 36 main slots, so the player must hold
        // nothing but boxes before the use.
        for (int i = 0; i < 36; i++) if (!p.getInventory().getItem(i).is(box)) gained += p.getInventory().getItem(i).getCount();
        assertEquals(Integer.parseInt(m.group(1)), gained);
        return gained;
    }

    @Test
    void eachTierSpendsOneBoxForAPrize() {
        for (Item tier : new Item[] {PalaItems.LOOT_BOX, PalaItems.ENDIUM_LOOT_BOX, PalaItems.LEGENDARY_LOOT_BOX}) {
            // Builds each player's name from the tier item's hash code.
            ServerPlayer p = TestServer.join(server, "Opener" + tier.hashCode());
            ItemStack boxes = new ItemStack(tier, 3);
            assertTrue(open(p, boxes) > 0);
            // Three boxes in and two left means exactly one box is spent per use.
            assertEquals(2, boxes.getCount());
        }
    }

    @Test
    void aCreativePlayerKeepsTheBox() {
        ServerPlayer p = TestServer.join(server, "Creative");
        p.setGameMode(GameType.CREATIVE);
        ItemStack boxes = new ItemStack(PalaItems.LOOT_BOX, 1);
        open(p, boxes);
        assertEquals(1, boxes.getCount());
    }
}
