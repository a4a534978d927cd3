package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.ironchest.IronChestType;
import fr.lanrario.pala.ironchest.PalaIronChests;
import fr.lanrario.pala.ironchest.client.IronChestScreen;
import fr.lanrario.pala.machine.PalaCrusherMenu;
import fr.lanrario.pala.machine.PalaGrinderMenu;
import fr.lanrario.pala.veil.VeilForgeMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.MultiPlayerGameMode.ButtonClick;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les écrans des machines ouverts par le serveur : broyeur, grinder, forge du voile, coffres, enclumes Pala. */
class ContainerScreensTest {
    static Minecraft mc;
    // panneau du broyeur (176 x 184) centré sur l'écran 854 x 480 ; lingot de la jauge 0 en (40, 16)
    static final int INGOT_X = (854 - 176) / 2 + 45, INGOT_Y = (480 - 184) / 2 + 20;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    /** Broyeur à une jauge : pomme + charbon -> lingot de fer, 8 pommes pour 4 lingots, 87,5 % de chance. */
    private static PalaCrusherMenu crusher() {
        PalaCrusherMenu.Info info = new PalaCrusherMenu.Info(List.of("minecraft:apple", "minecraft:coal", "minecraft:iron_ingot"),
                List.of(8, 4, 875, 0, 0, 0, 0, 0, 0, 0, 0, 0, 64));
        MenuScreens.create(PalaCrusherMenu.TYPE, mc, 3, Component.literal("Broyeur"), info);
        return (PalaCrusherMenu) mc.player.containerMenu;
    }

    private static String tooltip(int x, int y) {
        StringBuilder out = new StringBuilder();
        mc.extractFrame(x, y).drawnText().forEach(t -> out.append(t.text()).append('\n'));
        return out.toString();
    }

    @Test
    void crusherGaugeTooltipsAndClickOnTheIngotStartsTheCrush() {
        PalaCrusherMenu menu = crusher();
        String empty = tooltip(INGOT_X, INGOT_Y);
        assertTrue(empty.contains("Il faut 2 x item.minecraft.apple"), empty);
        menu.setData(0, 6); // 6 pommes fondues sur 8
        String ready = tooltip(INGOT_X, INGOT_Y);
        assertTrue(ready.contains("Jauge : 75 % (6 / 8 item.minecraft.apple)\nJusqu'à 4 item.minecraft.iron_ingot\nChance : 87.5 %\nClic pour broyer : 3 x item.minecraft.iron_ingot"), ready);
        mc.mouseHandler.onMove(INGOT_X, INGOT_Y);
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1); // clic gauche : rien
        mc.mouseHandler.onButton(new MouseButtonInfo(3, 0), 1); // clic droit
        assertEquals(List.of(new ButtonClick(3, 0)), mc.gameMode.buttonClicks);
    }

    @Test
    void crusherShowsTheCrushProgressOrIdle() {
        PalaCrusherMenu menu = crusher();
        int barX = (854 - 176) / 2 + 130, barY = (480 - 184) / 2 + 45;
        assertTrue(tooltip(barX, barY).contains("En attente"));
        menu.setData(10, 1); // jauge 0 en cours
        menu.setData(11, 5);
        menu.setData(12, 10);
        assertTrue(tooltip(barX, barY).contains("Broyage : 50 %"));
    }

    @Test
    void grinderForgeAndIronChestMenusOpenTheirScreens() {
        MenuScreens.create(PalaGrinderMenu.TYPE, mc, 4, Component.literal("Grinder"), BlockPos.ZERO);
        PalaGrinderMenu grinder = assertInstanceOf(PalaGrinderMenu.class, mc.player.containerMenu);
        assertInstanceOf(PalaGrinderScreen.class, mc.gui.screen());
        grinder.setData(0, 50); // paladium à moitié : 35 px sur 70
        grinder.setData(1, 100);
        List<Fill> bars = mc.extractFrame(0, 0).drawnFills().stream().filter(f -> f.color() == 0xFFE05A00).toList();
        assertEquals(35, bars.get(0).y2() - bars.get(0).y1());
        assertEquals(26, bars.get(2).x2() - bars.get(2).x1());
        MenuScreens.create(VeilForgeMenu.TYPE, mc, 5, Component.literal("Forge"), BlockPos.ZERO);
        assertInstanceOf(VeilForgeScreen.class, mc.gui.screen());
        MenuScreens.create(PalaIronChests.MENU, mc, 6, Component.literal("Coffre en or"), IronChestType.GOLD.ordinal());
        assertInstanceOf(IronChestScreen.class, mc.gui.screen());
        // panneau du coffre en or : 184 x 256, titre à (8, 6)
        assertTrue(Main.frameText(mc).contains("Coffre en or"));
        assertEquals((480 - 256) / 2 + 6, mc.extractFrame(0, 0).drawnText().stream().filter(t -> t.text().equals("Coffre en or")).findFirst().orElseThrow().y());
    }

    @Test
    void tooExpensiveIsHiddenOnPalaAnvils() {
        AnvilMenu anvil = new AnvilMenu(7, mc.player.getInventory());
        mc.gui.setScreen(new AnvilScreen(anvil, mc.player.getInventory(), Component.literal("Enclume")));
        anvil.setData(0, 40); // coût de 40 niveaux
        assertTrue(Main.frameText(mc).contains("container.repair.expensive"));
        BlockPos pos = new BlockPos(3, 64, 3);
        mc.level.setBlock(pos, PalaBlocks.PALADIUM_ANVIL.defaultBlockState(), 3);
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        assertFalse(Main.frameText(mc).contains("container.repair.expensive"));
        mc.hitResult = null;
    }
}
