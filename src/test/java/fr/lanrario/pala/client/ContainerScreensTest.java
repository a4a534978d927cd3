/*
 * Writes a server config with one crusher recipe and a players file that makes Alice a level 8
 * farmer. It then joins, gives her apples and coal, places a crusher, and drives the screens with
 * simulated mouse events, reading extracted frames. Menus are opened either by right-clicking a
 * placed block through useOn or by the server opening a menu provider. Each case checks that the
 * matching screen class appears and that bars, tooltips or titles are drawn at computed positions.
 * All tests share one client and every block placed so far.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.ironchest.client.IronChestScreen;
import fr.lanrario.pala.machine.PalaCrusherMenu;
import fr.lanrario.pala.machine.PalaGrinderMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les écrans des machines ouverts par le serveur : broyeur, grinder, forge du voile, coffres, enclumes Pala. */
class ContainerScreensTest {
    static Minecraft mc;
    // panneau du broyeur (176 x 184) centré sur l'écran 854 x 480 ; lingot de la jauge 0 en (40, 16)
    static final int LEFT = (854 - 176) / 2, TOP = (480 - 184) / 2, INGOT_X = LEFT + 45, INGOT_Y = TOP + 20;

    @BeforeAll
    static void start() throws Exception {
        // broyeur à une jauge : pomme + charbon -> lingot de fer, 8 pommes pour 4 lingots, 87,5 % de chance ; Alice fermière niveau 8
        Path config = Files.createDirectories(Files.createTempDirectory("pala-client").resolve("config"));
        Files.writeString(config.resolve("pala.json"), """
                {"crusherRecipes": [{"fruit": "minecraft:apple", "coal": "minecraft:coal", "result": "minecraft:iron_ingot",
                                     "fruits": 8, "max": 4, "chance": 0.875}],
                 "crusherFuels": ["minecraft:coal"], "crusherMeltTicks": 1, "crusherCrushTicksPerFruit": 600}""");
        // An offline player's UUID is derived from "OfflinePlayer:" plus the name, so Alice's jobs
        // entry can be keyed before she ever joins.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
        Files.writeString(config.resolve("pala-players.json"), "{\"" + alice + "\": {\"jobs\": {\"fermier\": {\"level\": 8}}}}");
        // config.getParent() is the temporary game directory that holds the config folder written
        // above.
        mc = TestClient.join(config.getParent(), "Alice");
        TestClient.say(mc, "/give @s minecraft:apple 6");
        TestClient.say(mc, "/give @s minecraft:coal 6");
        TestClient.say(mc, "/setblock 2 64 0 pala:paladium_crusher");
    }

    /** Un clic droit, en visant ce bloc. */
    private static void useOn(BlockPos pos) {
        // Setting hitResult aims at the block directly, without turning the camera; the press and
        // release each have a tick after them so the right button is processed like a real click.
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        mc.mouseHandler.onButton(new MouseButtonInfo(3, 0), 1);
        mc.tick();
        mc.mouseHandler.onButton(new MouseButtonInfo(3, 0), 0);
        mc.tick();
    }

    private static void click(int x, int y, MouseButtonInfo button) {
        // The pointer moves first so the press lands on (x, y); press and release happen with no
        // tick in between.
        mc.mouseHandler.onMove(x, y);
        mc.mouseHandler.onButton(button, 1);
        mc.mouseHandler.onButton(button, 0);
    }

    private static String tooltip(int x, int y) {
        StringBuilder out = new StringBuilder();
        // Every drawn text is joined with newlines, so multi-line tooltips can be matched as a
        // single string.
        mc.extractFrame(x, y).drawnText().forEach(t -> out.append(t.text()).append('\n'));
        return out.toString();
    }

    @Test
    void crusherFilledFromTheInventoryCrushesOnARightClickOnTheIngot() throws Exception {
        useOn(new BlockPos(2, 64, 0));
        assertInstanceOf(PalaCrusherScreen.class, mc.gui.screen());
        PalaCrusherMenu menu = assertInstanceOf(PalaCrusherMenu.class, mc.player.containerMenu); // celui du serveur
        // The recipe's 8 apples for at most 4 ingots gives 2 apples per ingot, which is what the
        // empty gauge asks for.
        assertTrue(tooltip(INGOT_X, INGOT_Y).contains("Il faut 2 x item.minecraft.apple"));
        // Maj + clic sur les cases 0 et 1 de la barre (en (8, 160) et (26, 160)) : pommes et charbon dans la machine
        click(LEFT + 10, TOP + 162, new MouseButtonInfo(1, 1));
        click(LEFT + 28, TOP + 162, new MouseButtonInfo(1, 1));
        // Polls at most 100 times with 20 ms waits, about 2 seconds, because the server fills the
        // gauge on its own ticks; it stops as soon as gauge 0 holds 6 melted apples.
        for (int i = 0; i < 100 && menu.melted(0) < 6; i++) Thread.sleep(20); // une pomme fondue par tick du serveur
        String ready = tooltip(INGOT_X, INGOT_Y);
        // Worked: 6 of 8 apples is 75 %, 6 apples at 2 per ingot gives 3 ingots, and the 0.875
        // chance is shown as 87.5 %.
        assertTrue(ready.contains("Jauge : 75 % (6 / 8 item.minecraft.apple)\nJusqu'à 4 item.minecraft.iron_ingot\nChance : 87.5 %\nClic pour broyer : 3 x item.minecraft.iron_ingot"), ready);
        int barX = LEFT + 130, barY = TOP + 45;
        assertTrue(tooltip(barX, barY).contains("En attente"));
        click(INGOT_X, INGOT_Y, new MouseButtonInfo(1, 0)); // clic gauche : rien
        // -1 means no gauge is being crushed; a right click on the ingot selects gauge 0.
        assertEquals(-1, menu.crushingGauge());
        click(INGOT_X, INGOT_Y, new MouseButtonInfo(3, 0)); // clic droit
        assertEquals(0, menu.crushingGauge());
        assertTrue(tooltip(barX, barY).matches("(?s).*Broyage : \\d+ %.*"));
        TestClient.press(mc, 8); // E ferme l'écran, et le menu du serveur
        assertSame(mc.player.inventoryMenu, mc.player.containerMenu);
    }

    /** Le serveur ouvre ce menu au joueur. */
    private static void open(MenuProvider menu) {
        TestClient.fromServer(mc, p -> p.openMenu(menu));
    }

    @Test
    void grinderForgeAndIronChestMenusOpenTheirScreens() {
        // The grinder menu is built from its menu type at BlockPos.ZERO, with no grinder block
        // placed, so this only checks that the synced menu opens the right screen.
        open(new SimpleMenuProvider((id, inventory, player) -> PalaGrinderMenu.TYPE.create(id, inventory, BlockPos.ZERO), Component.literal("Grinder")));
        PalaGrinderMenu grinder = assertInstanceOf(PalaGrinderMenu.class, mc.player.containerMenu);
        assertInstanceOf(PalaGrinderScreen.class, mc.gui.screen());
        grinder.setData(0, 50); // paladium à moitié : 35 px sur 70
        grinder.setData(1, 100);
        // Only fills in the grinder's bar colour are kept; the first one is the paladium bar,
        // whose height follows data slot 0.
        List<Fill> bars = mc.extractFrame(0, 0).drawnFills().stream().filter(f -> f.color() == 0xFFE05A00).toList();
        assertEquals(35, bars.get(0).y2() - bars.get(0).y1());
        assertEquals(26, bars.get(2).x2() - bars.get(2).x1());
        mc.gui.screen().onClose();
        TestClient.say(mc, "/setblock 4 64 0 pala:veil_forge");
        useOn(new BlockPos(4, 64, 0));
        assertInstanceOf(VeilForgeScreen.class, mc.gui.screen());
        mc.gui.screen().onClose();
        TestClient.say(mc, "/setblock 6 64 0 pala:gold_chest");
        useOn(new BlockPos(6, 64, 0));
        assertInstanceOf(IronChestScreen.class, mc.gui.screen());
        // panneau du coffre en or : 184 x 256, titre à (8, 6)
        assertTrue(mc.extractFrame(0, 0).drawnText().stream().anyMatch(t -> t.x() == (854 - 184) / 2 + 8 && t.y() == (480 - 256) / 2 + 6), Main.frameText(mc));
        mc.gui.screen().onClose();
    }

    @Test
    void tooExpensiveIsHiddenOnPalaAnvils() {
        // The anvil menu is built on the client with container id 7, with no server involved, so
        // only the screen's own drawing is checked.
        AnvilMenu anvil = new AnvilMenu(7, mc.player.getInventory());
        mc.gui.setScreen(new AnvilScreen(anvil, mc.player.getInventory(), Component.literal("Enclume")));
        anvil.setData(0, 40); // coût de 40 niveaux
        assertTrue(Main.frameText(mc).contains("container.repair.expensive"));
        BlockPos pos = new BlockPos(3, 64, 3);
        mc.level.setBlock(pos, PalaBlocks.PALADIUM_ANVIL.defaultBlockState(), 3);
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The only change from the earlier frame is aiming at a paladium anvil, so the hidden text
        // follows the block under hitResult; it is reset to null afterwards so later tests aim at
        // nothing.
        assertFalse(Main.frameText(mc).contains("container.repair.expensive"));
        mc.hitResult = null;
        mc.gui.setScreen(null);
    }
}
