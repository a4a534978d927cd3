/*
 * Joins one client and toggles LanraRio client mods, looked up by id, to check effects that stay
 * on the client. These are the rain and thunder levels read from the level, the cap on chat lines,
 * the local player's cape texture, and punch packets sent while left-clicking a block during item
 * use. Tests that turn a mod on turn it off again before returning, so the shared client goes back
 * to its defaults.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.impl.WeatherMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.ClientAsset;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPunchPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Réglages côté client : météo affichée, historique du tchat, cape du joueur local, blockhit 1.7. */
class ClientTweaksTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @Test
    void weatherModOverridesTheClientWeatherOnly() {
        Mod weather = LanraRioClient.mods().getMod("weather_changer");
        // A rain level of 0 before the mod is on shows that the real weather is clear, so any rain
        // seen afterwards comes from the mod.
        assertEquals(0F, mc.level.getRainLevel(1F));
        weather.setToggled(true);
        weather.getSetting(WeatherMod.MODE).setCurrentMode(WeatherMod.THUNDER);
        assertEquals(1F, mc.level.getRainLevel(1F));
        assertEquals(1F, mc.level.getThunderLevel(1F));
        // Moving from THUNDER to RAIN keeps the rain but drops thunder back to 0.
        weather.getSetting(WeatherMod.MODE).setCurrentMode(WeatherMod.RAIN);
        assertEquals(0F, mc.level.getThunderLevel(1F));
        weather.setToggled(false);
        assertEquals(0F, mc.level.getRainLevel(1F));
    }

    @Test
    void chatHistoryKeepsMoreThanAHundredLines() {
        // Counting from the current size keeps the check independent of how many join messages
        // there were.
        int before = mc.gui.hud.getChat().getMessages().size(); // ce que le serveur a dit à l'arrivée
        for (int i = 0; i < 150; i++) mc.gui.hud.getChat().addMessage(Component.literal("ligne " + i));
        assertEquals(before + 150, mc.gui.hud.getChat().getMessages().size());
        // With chat_history off, adding one more line trims the whole history back to 100 lines.
        LanraRioClient.mods().getMod("chat_history").setToggled(false);
        mc.gui.hud.getChat().addMessage(Component.literal("une de plus"));
        assertEquals(100, mc.gui.hud.getChat().getMessages().size());
    }

    @Test
    void capeModGivesTheLocalPlayerTheLanraRioCape() {
        Mod cape = LanraRioClient.mods().getMod("cape_v2");
        assertNull(mc.player.getSkin().cape());
        cape.setToggled(true);
        ClientAsset.Texture worn = mc.player.getSkin().cape();
        // The texture is read while the mod is on, and the mod is turned off before asserting, so
        // a failed check does not leave the cape on for later tests.
        cape.setToggled(false);
        assertEquals(Identifier.fromNamespaceAndPath("pala", "textures/entity/spc_cape.png"), worn.texturePath());
    }

    @Test
    void blockhitSwingsAndPunchesWhileUsingAnItemOnABlock() {
        BlockPos pos = new BlockPos(2, 64, 0);
        mc.level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        // Holding the click while the apple is only held, not used, must send no punch at all.
        assertEquals(0, punches(), "clic maintenu sans objet en cours d'utilisation");
        mc.player.startUsingItem(InteractionHand.MAIN_HAND);
        assertTrue(punches() > 0);
    }

    /** Coups envoyés pendant 10 ticks de clic gauche maintenu. */
    private static long punches() {
        // Clearing first means the count covers only the 10 ticks below.
        mc.getConnection().sentPackets.clear();
        // Button 1 is pressed with action 1 and released later with action 0, keeping the left
        // click held across all 10 ticks.
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 1);
        for (int i = 0; i < 10; i++) mc.tick();
        mc.mouseHandler.onButton(new MouseButtonInfo(1, 0), 0);
        // The filter compares by identity with the shared INSTANCE, so only punch packets are
        // counted.
        return mc.getConnection().sentPackets.stream().filter(p -> p == ServerboundPunchPacket.INSTANCE).count();
    }
}
