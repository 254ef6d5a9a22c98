/*
 * Builds a client resource pack on disk from the audio files placed in the config music folder,
 * offers it to the game's pack list, and then switches it on after client setup. onAddPackFinders
 * acts only for client resources: it calls generatePack to rebuild the copied audio, sounds.json
 * and pack.mcmeta under PACK_DIR, then adds a repository source whose pack reads straight from
 * that directory. onClientSetup later looks the pack up by PACK_ID and appends it to the selected
 * ids. If registration failed or never ran, the lookup finds nothing and only an error is logged.
 */
package com.renribex.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 将 {@code config/renribex/music/} 中的所有 .ogg / .oga 文件动态打包为一个内置资源包，
 * 并注册到 Minecraft 的资源包列表中。玩家只需将自命名的 ogg 音频放入该文件夹即可，
 * 无需手动编写 sounds.json。
 *
 * <h3>安装方式（玩家）：</h3>
 * <ol>
 *   <li>在游戏目录下找到 <code>config/renribex/music/</code> 文件夹。</li>
 *   <li>将自己的音乐文件（.ogg 格式）放入该文件夹。</li>
 *   <li>启动游戏。</li>
 * </ol>
 *
 * <h3>技术流程：</h3>
 * <ul>
 *   <li>在 {@link AddPackFindersEvent} 中，扫描音乐文件夹并生成资源包（type=CLIENT_RESOURCES）。</li>
 *   <li>资源包内容：assets/renribex/sounds/music/&lt;文件名&gt;.ogg 复制件 +
 *       assets/renribex/sounds.json（列出所有音乐条目）。</li>
 *   <li>在 {@link FMLClientSetupEvent} 中，通过 {@link PackRepository#setSelected} 将该资源包加入到已选列表。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "renribex", value = Dist.CLIENT)
public class CinematicMusicPacks {

    private static final Logger LOGGER = LogManager.getLogger(CinematicMusicPacks.class);

    /** 音乐文件夹路径。 */
    public static final Path MUSIC_DIR =
            FMLPaths.CONFIGDIR.get()
                    .resolve("renribex")
                    .resolve("music");

    /** 资源包内部根目录（位于文件夹内部的 __resourcepack 子目录）。 */
    private static final Path PACK_DIR = MUSIC_DIR.resolve("__resourcepack");

    /** 资源包 ID。 */
    private static final String PACK_ID = "renribex_cinematic_music";

    // ---- add pack (register) ----

    /**
     * 在扫描资源包时动态注册自定义音乐资源包。
     *
     * <p>将 config/renribex/music/ 中的所有 OGG 文件复制到资源包的 sounds/music/ 目录，
     * 并生成包含所有音乐条目的 sounds.json。然后将该包添加到可用资源包列表中。
     * 勾选由 {@link #onClientSetup} 处理。</p>
     *
     * @param event AddPackFindersEvent 事件
     */
    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event is posted once per pack type, so this check stops the pack from also being
        // built and offered as a server data pack.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;

        try {
            generatePack();
        } catch (Exception e) {
            LOGGER.error("[CinematicMusicPacks] 生成自定义音乐资源包失败", e);
            // Returning here adds no repository source, so onClientSetup will not find PACK_ID and
            // will log that it cannot enable the pack.
            return;
        }

        // 注册动态包（通过 Pack.ResourcesSupplier 指向 PACK_DIR）
        event.addRepositorySource(packAcceptor -> {
            try {
                Pack pack = Pack.readMetaAndCreate(
                        new PackLocationInfo(
                                PACK_ID,
                                Component.literal("Orc Invasion Cinematic Music"),
                                PackSource.DEFAULT,
                                Optional.empty()
                        ),
                        new Pack.ResourcesSupplier() {
                            @Override
                            public PackResources openPrimary(PackLocationInfo location) {
                                // Both suppliers read the same live directory, so the files
                                // generatePack wrote are what the game loads.
                                return new PathPackResources(location, PACK_DIR);
                            }

                            @Override
                            public PackResources openFull(PackLocationInfo location,
                                                          Pack.Metadata metadata) {
                                // The metadata argument is not used; the full view is the same
                                // directory as the primary one.
                                return new PathPackResources(location, PACK_DIR);
                            }
                        },
                        PackType.CLIENT_RESOURCES,
                        new PackSelectionConfig(
                                true,                   // required —— 始终可用
                                Pack.Position.BOTTOM,   // 默认位置：底部
                                false                   // fixedPosition = false
                        )
                );

                // A null result means no Pack was built from PACK_DIR, and nothing is handed to
                // the acceptor in that case.
                if (pack != null) {
                    packAcceptor.accept(pack);
                    LOGGER.info("[CinematicMusicPacks] 自定义音乐资源包已加入可用列表 (id={})", PACK_ID);
                } else {
                    LOGGER.error("[CinematicMusicPacks] 资源包注册失败：pack.mcmeta 可能格式不兼容或 {} 目录缺失", PACK_DIR);
                }
            } catch (Exception e) {
                LOGGER.error("[CinematicMusicPacks] 注册自定义音乐资源包失败", e);
            }
        });
    }

    // ---- client setup (auto-select) ----

    /**
     * 客户端初始化后，若自定义音乐资源包尚未被选中，则将其加入已选列表。
     *
     * @param event FMLClientSetupEvent
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after parallel setup, where the pack
        // repository and Minecraft instance can be used.
        event.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;

            PackRepository repo = mc.getResourcePackRepository();

            Pack pack = repo.getPack(PACK_ID);
            if (pack == null) {
                LOGGER.error("[CinematicMusicPacks] 找不到自定义音乐资源包({})，无法自动启用", PACK_ID);
                return;
            }

            if (repo.getSelectedIds().contains(PACK_ID)) {
                // 已经勾选，不需要再操作
                LOGGER.info("[CinematicMusicPacks] 自定义音乐资源包已处于启用状态");
                return;
            }

            // The ids are copied into a new list because setSelected replaces the whole selection,
            // so every pack already enabled must be passed back along with this one.
            List<String> ids = new ArrayList<>(repo.getSelectedIds());
            if (!ids.contains(PACK_ID)) {
                // Appending puts this pack last in the selection order.
                ids.add(PACK_ID);
            }
            repo.setSelected(ids);
            LOGGER.info("[CinematicMusicPacks] 已自动启用自定义音乐资源包({})", PACK_ID);
        });
    }

    // ---- pack generation ----

    /**
     * 生成资源包：复制所有 ogg 文件并创建 sounds.json。
     */
    private static void generatePack() throws IOException {
        // 1) 确保 music 文件夹存在
        if (!Files.exists(MUSIC_DIR)) {
            // createDirectories also creates the missing parents, such as the renribex folder
            // under config.
            Files.createDirectories(MUSIC_DIR);
        }

        // 2) 准备 sounds/music/ 目录
        Path soundDir = PACK_DIR.resolve("assets").resolve("renribex").resolve("sounds").resolve("music");
        Path jsonPath = PACK_DIR.resolve("assets").resolve("renribex").resolve("sounds.json");

        // 3) 清理旧产物
        if (Files.exists(soundDir)) {
            // Only direct children of soundDir are removed, so tracks deleted from the music
            // folder do not survive from a previous launch. A file that fails to delete is ignored
            // and stays in the pack.
            try (Stream<Path> s = Files.list(soundDir)) {
                s.forEach(p -> { try { Files.deleteIfExists(p); } catch (IOException ignored) {} });
            }
        }
        // This also creates assets/renribex, which must exist before sounds.json is written below.
        Files.createDirectories(soundDir);

        // 4) 扫描并复制 ogg 文件
        List<String> entries = new ArrayList<>();
        List<String> found = new ArrayList<>();

        if (Files.exists(MUSIC_DIR)) {
            // Files.list is not recursive, so the __resourcepack folder inside MUSIC_DIR is never
            // scanned as a source.
            try (Stream<Path> s = Files.list(MUSIC_DIR)) {
                s.filter(p -> {
                    String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                    // The name is lowercased with Locale.ROOT, so Theme.OGG and theme.Oga both
                    // match regardless of the system locale.
                    return n.endsWith(".ogg") || n.endsWith(".oga");
                }).forEach(p -> {
                    String fileName = p.getFileName().toString();
                    String base = CinematicMusic.sanitize(fileName); // 与 CinematicMusic 共用 sanitize 规则

                    // A file whose sanitized name is empty is skipped and is not counted in found.
                    if (base.isEmpty()) return;

                    // A .oga source is saved under a .ogg name, because the sound entry below
                    // always points at base.ogg.
                    Path dest = soundDir.resolve(base + ".ogg");
                    // For a base of battle_theme the entry defines the event
                    // renribex:music_battle_theme, played from sounds/music/battle_theme.ogg.
                    // Stream true reads the file while it plays instead of loading it whole.
                    try {
                        // If two source files sanitize to the same base, the later copy replaces
                        // the earlier file, and entries receives a second line with the same key.
                        Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                        // found records only files that copied successfully, and it is used only
                        // for the summary log.
                        found.add(fileName);

                        // 生成 sounds.json 条目（使用清洗后的 base 作为键名）
                        entries.add("  \"music_" + base + "\": { \"sounds\": [ { \"name\": \"renribex:music/" + base + "\", \"stream\": true } ] }");
                    } catch (IOException e) {
                        // A failed copy adds no sounds.json entry, so no event ever points at a
                        // missing file.
                        LOGGER.warn("[CinematicMusicPacks] 拷贝音乐文件失败: {}", fileName, e);
                    }
                });
            }
        }

        // 5) 写 sounds.json
        StringBuilder json = new StringBuilder();
        // With no entries, the output is "{", a blank line and "}", which is an empty JSON object,
        // so the pack still loads.
        json.append("{\n");
        json.append(String.join(",\n", entries));
        json.append("\n}\n");
        Files.writeString(jsonPath, json.toString(), StandardCharsets.UTF_8);

        // 6) 确保 pack.mcmeta 存在
        Path mcmeta = PACK_DIR.resolve("pack.mcmeta");
        // An existing pack.mcmeta is left untouched, so edits to it persist across launches.
        if (!Files.exists(mcmeta)) {
            String meta = "{\n  \"pack\": {\n    \"pack_format\": 15,\n    \"description\": \"Green Tide Custom Cinematic Music\"\n  }\n}\n";
            Files.writeString(mcmeta, meta, StandardCharsets.UTF_8);
        }

        // The count reflects successful copies, not the number of matching files in the folder.
        if (!found.isEmpty()) {
            LOGGER.info("[CinematicMusicPacks] 已注册 {} 个自定义音乐文件: {}", found.size(), found);
        } else {
            LOGGER.info("[CinematicMusicPacks] 音乐文件夹为空（{}），未注册任何自定义音乐。", MUSIC_DIR);
        }
    }
}
