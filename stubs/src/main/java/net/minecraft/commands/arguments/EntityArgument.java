// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player argument: a player name, @s (the source) or @p (the nearest player to the source). */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        if (s.isEmpty() || (s.startsWith("@") && !s.equals("@s") && !s.equals("@p"))) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, start, "Invalid name or UUID");
        }
        return s;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String s = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        ServerPlayer found = null;
        if (s.equals("@s")) {
            found = source.getEntity() instanceof ServerPlayer p ? p : null;
        } else if (s.equals("@p")) {
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
                // Without a source entity the first player listed wins; the game measures from the
                // source position.
                double d = source.getEntity() == null ? 0 : p.distanceToSqr(source.getEntity());
                if (d < best) {
                    best = d;
                    found = p;
                }
            }
        } else {
            found = source.getServer().getPlayerList().getPlayerByName(s);
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
