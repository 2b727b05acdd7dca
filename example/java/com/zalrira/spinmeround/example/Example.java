/*
 * Runs the mod outside a real launcher and prints what it does, step by step. loadMod finds the
 * mod's classes on the classpath, constructs each @Mod class, fills its proxy, calls preInit with
 * the config file, registers client subscribers and posts the item and model registry events. main
 * then prints the settings, checks the Compact Disc item, and builds one server world and one
 * client world with an AE2 crank and a Manual Mill. It drives clicks, crank turns and key presses
 * through the Forge event bus, stepping time with tick. tick prints a line only when the watched
 * client state differs from the previous tick's.
 */
package com.zalrira.spinmeround.example;

import com.zalrira.spinmeround.CompactDisc;
import com.zalrira.spinmeround.Config;
import com.zalrira.spinmeround.CrankRecords;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appeng.tile.grindstone.TileCrank;
import com.rwtema.extrautils2.tile.TilePowerHandCrank;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.input.Keyboard;

/**
 * Plays Forge's part (construct the mod, fill its proxy, preInit, subscribers, registry and model
 * events) and the game's part (an integrated server and its client in one JVM) around the mod,
 * and prints what the mod did. Arguments: [config file] [disc NBT].
 */
public final class Example {
    /**
     * A resource path with slashes. getResources uses it to find package roots, and modClasses
     * uses it to find where the package part of a file path starts.
     */
    private static final String MOD_PACKAGE = "com/zalrira/spinmeround";
    private static final Minecraft MC = Minecraft.func_71410_x();
    private static final MinecraftServer SERVER = MinecraftServer.INSTANCE;
    /**
     * CRANK and MILL are six blocks apart along x. Both players stand at 3,64,3, three blocks from
     * each on both x and z.
     */
    private static final BlockPos CRANK = new BlockPos(0, 64, 0);
    private static final BlockPos MILL = new BlockPos(6, 64, 0);
    /**
     * The source name returned when the background music starts. tick prints its volume each tick,
     * so any change the mod makes to music volume shows up.
     */
    private static String musicSource;
    /**
     * How many entries of the particle list have been printed. tick prints only entries from this
     * index on, so each one appears once.
     */
    private static int particlesSeen;
    /**
     * The previous tick's state string. It starts empty, so the first tick with any state prints.
     */
    private static String lastState = "";

    public static void main(String[] args) throws Exception {
        // With no arguments, a default config path and a disc NBT with a sound id and 120 BPM are
        // used.
        File configFile = new File(args.length > 0 ? args[0] : "run/config/spinmeround.cfg");
        String discNbt = args.length > 1 ? args[1] : "{Sound:\"examplemusic:crank_song\",BPM:120.0d}";

        System.out.println("== Job 1: Forge loads the mod");
        // Must run first. The printouts below read Config and CompactDisc.INSTANCE as loadMod's
        // preInit and registry events left them.
        loadMod(configFile);
        System.out.printf("== Job 2: settings from %s%n  record='%s' sound='%s' clearItem=%s volume=%.2f loop=%s fadeTicks=%d graceTicks=%d fadeBackgroundMusic=%s%n",
                configFile, Config.defaultRecordDefinition, Config.defaultSoundEventId, Config.clearItemId, Config.volumeMultiplier,
                Config.loopPlayback, Config.fadeTicks, Config.graceTicks, Config.fadeBackgroundMusic);

        System.out.println("== Job 3: Compact Disc");
        // Item.field_150901_e is the registry that loadMod's registry-event callback fills, so the
        // mod's disc should appear among the game's items here.
        System.out.println("  items: " + Item.field_150901_e.func_148742_b());
        System.out.println("  model: " + ModelLoader.getCustomModel(CompactDisc.INSTANCE, 0));
        ItemStack disc = new ItemStack(CompactDisc.INSTANCE);
        // JsonToNBT throws on malformed text, so a bad second argument ends main here.
        disc.func_77982_d(JsonToNBT.func_180713_a(discNbt));
        List<String> tooltip = new ArrayList<>();
        CompactDisc.INSTANCE.func_77624_a(disc, null, tooltip, ITooltipFlag.TooltipFlags.NORMAL);
        System.out.println("  " + disc.func_82833_r() + " " + discNbt + " tooltip: " + tooltip);

        // The server's world array is replaced so it holds only this world.
        WorldServer serverWorld = new WorldServer(SERVER, 0);
        SERVER.field_71305_c = new WorldServer[] {serverWorld};
        WorldClient clientWorld = new WorldClient(0);
        TileCrank crank = new TileCrank();
        TilePowerHandCrank mill = new TilePowerHandCrank();
        serverWorld.func_175690_a(CRANK, crank);
        serverWorld.func_175690_a(MILL, mill);
        // The client world gets its own tile instances at the same positions, so client-side
        // handlers also find a crank there, separate from the server's tiles.
        clientWorld.func_175690_a(CRANK, new TileCrank());
        clientWorld.func_175690_a(MILL, new TilePowerHandCrank());
        EntityPlayerMP serverPlayer = new EntityPlayerMP(serverWorld, "Player");
        EntityPlayerSP clientPlayer = new EntityPlayerSP(clientWorld, "Player");
        serverPlayer.func_70107_b(3, 64, 3);
        clientPlayer.func_70107_b(3, 64, 3);
        serverWorld.func_72838_d(serverPlayer);
        // Copies the server world's counter into the client world. tick prints this counter as the
        // tick number, so both sides start aligned.
        clientWorld.func_82738_a(serverWorld.func_82737_E());
        MC.field_71441_e = clientWorld;
        MC.field_71439_g = clientPlayer;
        // A MUSIC-category sound started before any crank plays, so tick can report its volume
        // throughout.
        musicSource = MC.func_147118_V().func_147682_a(music());
        // Messages handed to the network wrapper's trace hook arrive here. Only PlaybackSnapshot
        // is printed, with its packed position unpacked back to a BlockPos.
        SimpleNetworkWrapper.trace = message -> {
            if (message instanceof CrankRecords.PlaybackSnapshot) {
                CrankRecords.PlaybackSnapshot s = (CrankRecords.PlaybackSnapshot) message;
                System.out.printf("  snapshot %s: sound='%s' bpm=%.1f playhead=%d gain=%.2f turning=%s revision=%d%n",
                        BlockPos.func_177969_a(s.packedCrankPosition), s.soundEventId, s.bpm, s.playheadTicks,
                        s.fadeGain, s.turning, s.selectionRevision);
            }
        };
        // Three quiet ticks give a baseline line before any click.
        tick(3);

        System.out.println("== Job 4: give the cranks songs");
        // A valid disc first, then a disc whose sound id is rejected. ServerJobsTest expects the
        // rejected one to leave the stored song unchanged, with only a notice shown.
        click(serverPlayer, clientPlayer, CRANK, disc);
        ItemStack badDisc = new ItemStack(CompactDisc.INSTANCE);
        badDisc.func_77982_d(JsonToNBT.func_180713_a("{Sound:\"Not A Sound\"}"));
        click(serverPlayer, clientPlayer, CRANK, badDisc);
        // A vanilla record on the Manual Mill, looked up by its registry id.
        click(serverPlayer, clientPlayer, MILL, new ItemStack(Item.field_150901_e.func_82594_a(new ResourceLocation("record_cat"))));

        System.out.println("== Jobs 5-9: turn the AE2 crank for 60 ticks, then stop");
        for (int i = 0; i < 60; i++) {
            // One turn call per tick for 60 ticks. Once the loop ends, turning stops.
            crank.turn(3);
            tick(1);
        }
        System.out.println("== Job 10: Ctrl+M twice");
        for (int i = 0; i < 2; i++) {
            // Each press holds Control, sets M, posts the input event for subscribers, then
            // releases Control before the tick, so the modifier is only held during the post.
            KeyModifier.setHeld(KeyModifier.CONTROL, true);
            net.minecraft.client.settings.KeyBinding.func_74507_a(Keyboard.KEY_M);
            MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
            KeyModifier.setHeld(KeyModifier.CONTROL, false);
            tick(1);
        }
        // Forty idle ticks let the grace period and fade-out after the last turn appear in the
        // output.
        tick(40);
        System.out.println("== Job 5: turn the Manual Mill gently (spin 0.3) for 10 ticks");
        for (int i = 0; i < 10; i++) {
            // A spin below full. ServerJobsTest shows the mill's spin limiting the playback gain,
            // so this run should stay quieter than the crank.
            mill.turn(0.3F);
            tick(1);
        }
        tick(20);
        System.out.println("== Job 4: clear the crank with paper");
        // Paper is the default clearItem that Config writes, so this click clears the crank's
        // song.
        click(serverPlayer, clientPlayer, CRANK, new ItemStack(Item.field_150901_e.func_82594_a(new ResourceLocation("paper"))));
        System.out.println("== Leave the world");
        // With the client world and player gone, gameTick skips the HUD and tick prints nothing.
        // The final count shows how many client sources remain after the tick.
        MC.field_71441_e = null;
        MC.field_71439_g = null;
        tick(1);
        System.out.println("  sources left: " + playbacks().size());
    }

    /**
     * Forge's part: the game's items, then each @Mod class constructed, its proxy filled and its
     * preInit called, the client's @Mod.EventBusSubscriber classes registered, and the item and
     * model registry events posted.
     */
    public static void loadMod(File configFile) throws Exception {
        // Fills the game's own items before the registry event below adds the mod's items to the
        // same registry. The later lookups of record_cat and paper depend on these.
        Item.func_150900_l();
        List<Class<?>> modClasses = modClasses();
        for (Class<?> type : modClasses) {
            // Every @Mod class is loaded before any subscriber is registered, so proxies and
            // preInit are done before events reach the mod.
            if (type.isAnnotationPresent(Mod.class)) load(type, configFile);
        }
        for (Class<?> type : modClasses) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers whose sides include CLIENT are registered, since this run plays the
            // client and its integrated server.
            if (subscriber != null && java.util.Arrays.asList(subscriber.value()).contains(Side.CLIENT)) {
                MinecraftForge.EVENT_BUS.register(type);
                System.out.println("subscribed " + type.getSimpleName());
            }
        }
        // The registrar callback puts each registered item into Item.field_150901_e under its
        // registry name. It is posted after registration so the subscribers receive it.
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(Item.class,
                item -> Item.field_150901_e.func_82595_a(item.getRegistryName(), item)));
        // Posted after the item event, so model assignments can refer to items already registered.
        MinecraftForge.EVENT_BUS.post(new ModelRegistryEvent());
    }

    /** One game tick: the server's, then the client's, with its HUD drawn. */
    public static void gameTick() {
        SERVER.func_71217_p();
        MC.func_71407_l();
        // The HUD is drawn only when a client player exists. Clearing drawn first leaves just this
        // tick's text, which TestGame.drawn relies on.
        if (MC.field_71439_g != null) {
            MC.field_71466_p.drawn.clear();
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(0.0F, new ScaledResolution(MC), RenderGameOverlayEvent.ElementType.ALL));
        }
    }

    /** Forge's part for one @Mod class: construct it, fill its @SidedProxy, call its preInit. */
    private static void load(Class<?> modClass, File configFile) throws Exception {
        Mod mod = modClass.getAnnotation(Mod.class);
        // Needs a no-argument constructor, or reflection throws and loading stops.
        Object instance = modClass.getDeclaredConstructor().newInstance();
        // getFields sees only public fields. set(null, …) works only on static ones, and the
        // clientSide class is always chosen because this run plays the client.
        for (Field field : modClass.getFields()) {
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) field.set(null, Class.forName(proxy.clientSide()).getDeclaredConstructor().newInstance());
        }
        // Only public @Mod.EventHandler methods whose first parameter is FMLPreInitializationEvent
        // are called. No other lifecycle event is posted.
        for (Method method : modClass.getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class)
                    && method.getParameterTypes()[0] == FMLPreInitializationEvent.class) {
                method.invoke(instance, new FMLPreInitializationEvent(mod.modid(), configFile));
            }
        }
        System.out.println("loaded " + mod.name() + " " + mod.version() + " (" + mod.modid() + ")");
    }

    /** The mod's classes, as Forge finds them in the folders or jars on the classpath. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // Every classpath root that contains the package folder. Each root URL is turned into a
        // File to walk.
        for (URL root : java.util.Collections.list(Example.class.getClassLoader().getResources(MOD_PACKAGE))) {
            files.add(new File(root.toURI()));
        }
        // Depth-first walk using the list as a stack: take the last entry, push its children.
        while (!files.isEmpty()) {
            File file = files.remove(files.size() - 1);
            File[] children = file.listFiles();
            // listFiles returns null for plain files, so only folders add children.
            if (children != null) java.util.Collections.addAll(files, children);
            String path = file.getPath().replace(File.separatorChar, '/');
            // The example package is skipped, so this class is never treated as a mod class.
            if (path.endsWith(".class") && !path.contains("/example/")) {
                // Example: ".../com/zalrira/spinmeround/CrankRecords.class" becomes
                // "com.zalrira.spinmeround.CrankRecords"; the 6 dropped characters are ".class".
                // Nested classes keep their "$" name, which Class.forName accepts.
                String name = path.substring(path.indexOf(MOD_PACKAGE), path.length() - 6).replace('/', '.');
                // initialize=false, so static initializers do not run during the scan; they run
                // when loadMod first uses the class.
                classes.add(Class.forName(name, false, Example.class.getClassLoader()));
            }
        }
        return classes;
    }

    /**
     * The server player clicks first, then the client player, each posting its own event. Two
     * ticks follow, then the server tile's stored record and BPM are printed.
     */
    private static void click(EntityPlayerMP serverPlayer, EntityPlayerSP clientPlayer, BlockPos pos, ItemStack held) throws Exception {
        for (EntityPlayer player : new EntityPlayer[] {serverPlayer, clientPlayer}) {
            PlayerInteractEvent.RightClickBlock event = rightClick(player, pos, held);
            // field_72995_K decides the "client"/"server" label because it differs between the two
            // worlds built in main.
            System.out.printf("  %s right-clicks %s with %s%s: canceled=%s result=%s%n", player.field_70170_p.field_72995_K ? "client" : "server",
                    pos, held.func_82833_r(), held.func_77978_p() == null ? "" : held.func_77978_p(), event.isCanceled(), event.getCancellationResult());
        }
        tick(2);
        TileEntity tile = serverPlayer.field_70170_p.func_175625_s(pos);
        System.out.printf("  crank data: record='%s' bpm=%.1f%n", tile.getTileData().func_74779_i(CrankRecords.RECORD_KEY),
                tile.getTileData().func_74769_h(CrankRecords.BPM_KEY));
    }

    /** The player holds the item and right-clicks the block's top face, as the game posts it. */
    public static PlayerInteractEvent.RightClickBlock rightClick(EntityPlayer player, BlockPos pos, ItemStack held) {
        // Replaces the main-hand item, so the posted event sees exactly the given stack. Callers
        // read the cancel flag and cancellation result afterwards.
        player.setHeldItemMainhand(held);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, pos, EnumFacing.UP);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Game ticks; prints what changed. */
    private static void tick(int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            gameTick();
            // After leaving the world there is no client state to read, so only the game tick
            // runs.
            if (MC.field_71439_g == null) continue;
            // A line for each tick where a source, the music, a particle or a notice changed.
            StringBuilder state = new StringBuilder();
            String played = "";
            for (Object playback : playbacks().values()) {
                // Reads the private sourceName and seekOffsetMillis (an AtomicLong) of each client
                // playback by reflection, through field.
                String source = (String) field(playback.getClass(), "sourceName").get(playback);
                state.append(String.format(" [source %s from %d ms: playing=%s volume=%.2f]", source,
                        ((java.util.concurrent.atomic.AtomicLong) field(playback.getClass(), "seekOffsetMillis").get(playback)).get(),
                        soundSystem().playing(source), soundSystem().getVolume(source)));
                // Played milliseconds are kept out of state, so time advancing alone never causes
                // a line. They are printed only alongside a real change.
                played += String.format(" %s played %.0f ms", source, soundSystem().millisecondsPlayed(source));
            }
            state.append(String.format(" music volume=%.2f", soundSystem().getVolume(musicSource)));
            List<?> particles = MC.field_71452_i.particles;
            // Appends only particles added since the last tick, advancing particlesSeen.
            for (; particlesSeen < particles.size(); particlesSeen++) state.append(" + ").append(particles.get(particlesSeen));
            for (String text : MC.field_71466_p.drawn) state.append(" notice ").append(text);
            // A line prints only when the state differs from the previous tick. lastState is
            // updated either way.
            if (!state.toString().equals(lastState)) {
                System.out.println("  tick " + MC.field_71441_e.func_82737_E() + ":" + state + played);
            }
            lastState = state.toString();
        }
    }

    private static ISound music() {
        // A fixed menu-music sound in the MUSIC category at volume 1.0.
        return new ISound() {
            @Override public ResourceLocation func_147650_b() { return new ResourceLocation("examplemusic:menu_music"); }
            @Override public SoundCategory func_184365_d() { return SoundCategory.MUSIC; }
            @Override public float func_147653_e() { return 1.0F; }
        };
    }

    public static paulscode.sound.SoundSystem soundSystem() throws Exception {
        // Reaches the sound system through two private fields by name: field_147694_f on the sound
        // handler, then field_148620_e on the object it holds.
        Object manager = field(MC.func_147118_V().getClass(), "field_147694_f").get(MC.func_147118_V());
        return (paulscode.sound.SoundSystem) field(manager.getClass(), "field_148620_e").get(manager);
    }

    /** The client's sources by crank position, as the client proxy's CrankPlayback holds them. */
    public static Map<?, ?> playbacks() throws Exception {
        // Goes from the proxy's private playback field to its playbacksByCrank map. The map is
        // returned live, not copied.
        Object crankPlayback = field(com.zalrira.spinmeround.SpinMeRound.proxy.getClass(), "playback").get(com.zalrira.spinmeround.SpinMeRound.proxy);
        return (Map<?, ?>) field(crankPlayback.getClass(), "playbacksByCrank").get(crankPlayback);
    }

    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the given class, so a field declared in a superclass
        // throws NoSuchFieldException. setAccessible allows reading private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
