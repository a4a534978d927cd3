/*
 * Client-side setup for the mod, run once through onInitializeClient. It binds keys to chat
 * commands or request payloads, and turns server payloads (shop, combat rules, jobs) into screens
 * or client state. It also registers menu screens, a block-entity renderer, tooltips and fluid
 * models, and adds a client-tick movement tweak for a helmet. Most key handlers run on
 * END_CLIENT_TICK, use up every queued press, and act only when a player exists and no screen is
 * open. Network receivers move onto the client thread with execute before they touch screens or
 * the level.
 */
package fr.lanrario.pala;

import com.mojang.blaze3d.platform.InputConstants;

import fr.lanrario.pala.client.PalaCarryClient;
import fr.lanrario.pala.client.PalaCoupleClient;
import fr.lanrario.pala.client.PalaCrusherScreen;
import fr.lanrario.pala.client.PalaGenderClient;
import fr.lanrario.pala.client.PalaGrinderScreen;
import fr.lanrario.pala.client.PalaHud;
import fr.lanrario.pala.client.PalaJobsScreen;
import fr.lanrario.pala.client.PalaLeashClient;
import fr.lanrario.pala.client.PalaShopScreen;
import fr.lanrario.pala.client.PalaWardrobeClient;
import fr.lanrario.pala.client.SecretBlockModel;
import fr.lanrario.pala.client.TrueVisionClient;
import fr.lanrario.pala.client.VeilForgeScreen;
import fr.lanrario.pala.client.sp.LanraRioClient;
import fr.lanrario.pala.client.sp.LanraRioClientHooks;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;
import fr.lanrario.pala.core.PalaOldCombat;
import fr.lanrario.pala.ironchest.PalaIronChests;
import fr.lanrario.pala.ironchest.client.IronChestRenderer;
import fr.lanrario.pala.ironchest.client.IronChestScreen;
import fr.lanrario.pala.ironchest.client.MenuScreenRegistration;
import fr.lanrario.pala.machine.PalaCrusherMenu;
import fr.lanrario.pala.machine.PalaGrinderMenu;
import fr.lanrario.pala.machine.PalaGrinderUpgrades;
import fr.lanrario.pala.network.ClientHelloPayload;
import fr.lanrario.pala.network.CombatRulesPayload;
import fr.lanrario.pala.network.JobsDataPayload;
import fr.lanrario.pala.network.JobsRequestPayload;
import fr.lanrario.pala.network.ShopDataPayload;
import fr.lanrario.pala.network.ShopOpenPayload;
import fr.lanrario.pala.veil.VeilForgeMenu;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class PalaClient implements ClientModInitializer {

    /** An unbaked fluid model using the given still/flowing block textures, with no tint. */
    private static FluidModel.Unbaked fluidModel(String still, String flowing) {
        Material s = new Material(
                Identifier.fromNamespaceAndPath("pala", "block/" + still));
        Material f = new Material(
                Identifier.fromNamespaceAndPath("pala", "block/" + flowing));
        return new FluidModel.Unbaked(s, f, s, state -> 0xFFFFFFFF);
    }

    @Override
    public void onInitializeClient() {
        PalaHud.register();
        LanraRioClient.init();
        // This is a different class from the imported LanraRioClient. The full name picks the
        // spc one, and both need init.
        fr.lanrario.pala.client.spc.LanraRioClient.init();
        // Hands the hooks a constructor reference, so the mod menu screen is built on demand by
        // whoever calls the factory, not here.
        LanraRioClientHooks.setModMenuFactory(ModMenuScreen::new);

        // Mount menu: the control just runs the /monture command.
        KeyMapping mountKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pala.mount_menu", 14, KeyMapping.Category.GAMEPLAY));
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            // consumeClick is drained in a loop so every queued press is handled in this tick.
            // Presses that arrive while a screen is open are consumed and dropped, not delayed
            // until the screen closes.
            while (mountKey.consumeClick()) {
                if (c.player != null && c.gui.screen() == null) {
                    c.player.connection.sendCommand("monture");
                }
            }
        });

        // Admin shop.
        KeyMapping shopKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pala.admin_shop", 18, KeyMapping.Category.GAMEPLAY));
        // Stored in a static field so PalaShopScreen can read this same mapping.
        PalaShopScreen.key = shopKey;
        // Unbind the vanilla "Show Friends" key once the options are loaded if it
        // shares the shop key.
        ClientLifecycleEvents.CLIENT_STARTED.register(c -> {
            KeyMapping friends = c.options.keyFriends;
            // This runs after the options are loaded, so it compares the user's actual bindings.
            // If the shop key is unbound, nothing changes. resetMapping rebuilds the
            // key-to-mapping lookup so the friends mapping stops claiming the key, and save writes
            // the change to the options file.
            if (!shopKey.isUnbound() && friends.same(shopKey)) {
                friends.setKey(InputConstants.UNKNOWN);
                KeyMapping.resetMapping();
                c.options.save();
            }
        });
        // Each key press asks the server for the shop contents; the matching
        // payload reply opens the screen (or refreshes it in place).
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            while (shopKey.consumeClick()) {
                // canSend is false when the server has not registered ShopOpenPayload. On such
                // servers the press does nothing instead of sending an unknown payload.
                if (c.player != null && c.gui.screen() == null
                        && ClientPlayNetworking.canSend(ShopOpenPayload.TYPE)) {
                    ClientPlayNetworking.send(new ShopOpenPayload(false));
                }
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(ShopDataPayload.TYPE, (payload, ctx) -> {
            // The receiver runs off the render thread, so screen work is queued with execute. An
            // open shop screen is updated in place whatever payload.open() says. When no shop
            // screen is open, a payload with open() false is ignored.
            ctx.client().execute(() -> {
                Screen current = ctx.client().gui.screen();
                if (current instanceof PalaShopScreen) {
                    ((PalaShopScreen) current).update(payload);
                } else if (payload.open()) {
                    ctx.client().gui.setScreen(new PalaShopScreen(payload));
                }
            });
        });

        // Quick home keys: they just run /sethome - and /home -.
        KeyMapping setQuickHome = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pala.quick_sethome", 74, KeyMapping.Category.GAMEPLAY));
        KeyMapping goQuickHome = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pala.quick_home", 11, KeyMapping.Category.GAMEPLAY));
        // Both quick-home keys share one listener, but each has its own drain loop, so presses of
        // one key never consume presses of the other.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            while (setQuickHome.consumeClick()) {
                if (c.player != null && c.gui.screen() == null) {
                    c.player.connection.sendCommand("sethome -");
                }
            }
            while (goQuickHome.consumeClick()) {
                if (c.player != null && c.gui.screen()  == null) {
                    c.player.connection.sendCommand("home -");
                }
            }
        });

        // Pairs each menu type with its screen constructor, so opening that menu on the client
        // builds the matching screen.
        MenuScreenRegistration.register(PalaGrinderMenu.TYPE, PalaGrinderScreen::new);
        MenuScreenRegistration.register(VeilForgeMenu.TYPE, VeilForgeScreen::new);

        // Grinder upgrade information in item tooltips.
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) ->
                PalaGrinderUpgrades.appendTooltip(stack, lines));

        MenuScreenRegistration.register(PalaCrusherMenu.TYPE, PalaCrusherScreen::new);

        SecretBlockModel.register();
        TrueVisionClient.register();

        // Slimy Helmet: with a solid block directly above the head, holding jump climbs
        // at a fixed speed; otherwise falling is slowed (×0.6).
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Acts only on the local player's motion, once per client tick, and only while the
            // Slimy Helmet is in the head slot.
            Player p = client.player;
            if (p == null || client.level == null) return;
            if (!p.getItemBySlot(EquipmentSlot.HEAD).is(PalaItems.SLIMY_HELMET)) return;
            // The probe point is 0.1 above the top of the bounding box. For example, a standing
            // player at y 64.0 with height 1.8 probes y 65.9, which is block y 65. A block with an
            // empty collision shape there cancels the effect.
            var overhead = BlockPos.containing(p.getX(),
                    p.getY() + p.getBbHeight() + 0.1, p.getZ());
            if (client.level.getBlockState(overhead)
                    .getCollisionShape(client.level, overhead).isEmpty()) return;
            Vec3 v = p.getDeltaMovement();
            if (client.options.keyJump.isDown()) {
                p.setDeltaMovement(v.x, 0.1, v.z); // climbs at 0.1 block/tick
            } else if (v.y < 0) {
                // The factor scales the current vertical speed each tick instead of setting a
                // fixed rate, so it keeps applying on every falling tick; for example, -0.5
                // becomes -0.3.
                p.setDeltaMovement(v.x, v.y * 0.6, v.z); // gentle fall
            }
        });

        // Iron Chest screen and block-entity renderer.
        MenuScreenRegistration.register(PalaIronChests.MENU, IronChestScreen::new);
        BlockEntityRendererRegistry.register(PalaBlockEntities.IRON_CHEST, IronChestRenderer::new);

        // Custom fluids: client models from their own still/flowing textures; the
        // blocks are not rendered as transparent.
        FluidRenderingRegistry.register(PalaFluids.ANGELIC_WATER,
                PalaFluids.ANGELIC_WATER_FLOWING,
                fluidModel("angelicwater_still", "angelicwater_flowing"));
        FluidRenderingRegistry.register(PalaFluids.FAKE_WATER,
                PalaFluids.FAKE_WATER_FLOWING,
                fluidModel("sulfuricwater_still", "sulfuricwater_flowing"));
        FluidRenderingRegistry.setBlockTransparency(PalaFluids.ANGELIC_WATER_BLOCK, false);
        FluidRenderingRegistry.setBlockTransparency(PalaFluids.FAKE_WATER_BLOCK, false);

        // On join, tell the server our mod version, if it understands the hello payload.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // When canSend is false the hello is skipped, so a server lacking the payload receives
            // nothing. The version comes from the pala mod metadata and falls back to "?" if that
            // container is not found.
            if (ClientPlayNetworking.canSend(ClientHelloPayload.TYPE)) {
                String version = FabricLoader.getInstance()
                        .getModContainer("pala")
                        .map(ModContainer::getMetadata)
                        .map(m -> m.getVersion().getFriendlyString())
                        .orElse("?");
                ClientPlayNetworking.send(new ClientHelloPayload(version));
            }
        });
        // Server combat rules: apply them, then refresh every player's dimensions.
        ClientPlayNetworking.registerGlobalReceiver(CombatRulesPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> {
                    // The rules are applied before the refresh, so refreshDimensions recomputes
                    // each loaded player's size with the new PalaOldCombat state. If no level is
                    // loaded yet, only fromServer runs.
                    PalaOldCombat.fromServer(payload);
                    if (ctx.client().level != null) {
                        for (Player p : ctx.client().level.players()) {
                            p.refreshDimensions();
                        }
                    }
                }));

        PalaGenderClient.register();
        PalaCoupleClient.register();
        PalaCarryClient.register();
        PalaLeashClient.register();
        PalaWardrobeClient.register();

        // Jobs data from the server opens the jobs screen.
        ClientPlayNetworking.registerGlobalReceiver(JobsDataPayload.TYPE, (payload, ctx) ->
                ctx.client().execute(() ->
                        ctx.client().gui.setScreen(new PalaJobsScreen(payload.payload()))));

        // Jobs button to the left of the inventory panel: asks the server for the jobs data.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // AFTER_INIT fires on every screen init, resizes included, so the button is added
            // again at each layout. Only inventory screens get it.
            if (!(screen instanceof InventoryScreen)) return;
            // 176×166 is the vanilla inventory panel size, so left and top give its centred
            // corner. On a 400×250 screen, left is 112 and top is 42, which puts the 20×20 button
            // at x 88, y 48, 4 pixels left of the panel.
            int left = (screen.width - 176) / 2;
            int top = (screen.height - 166) / 2;
            // A click only sends the request. The screen opens later, when the JobsDataPayload
            // reply reaches the receiver registered above.
            Button jobsBtn = Button.builder(Component.literal("§6M"),
                            b -> ClientPlayNetworking.send(JobsRequestPayload.INSTANCE))
                    .bounds(left - 24, top + 6, 20, 20)
                    .tooltip(Tooltip.create(Component.literal("§6Métiers §7— progression")))
                    .build();
            Screens.getWidgets(screen).add(jobsBtn);
        });
    }
}
