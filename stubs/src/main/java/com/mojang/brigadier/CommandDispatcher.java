// Part of the host stand-in (Minecraft/NeoForge/GeckoLib are not served here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;

/** The command tree: registers literals and parses and runs command lines against it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (without the leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source, input);
        Command<S> command = parseNodes(root, reader, context);
        // Brigadier's execute also follows redirects and forks and reports results to a result
        // consumer; this stub only runs the command it reaches.
        return command.run(context);
    }

    private Command<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(context.getSource())) continue;
            int start = reader.getCursor();
            try {
                child.parse(reader, context);
                if (!reader.canRead()) {
                    if (child.getCommand() != null) return child.getCommand();
                    throw CommandSyntaxException.at(reader, reader.getCursor(), "Unknown or incomplete command, see below for error");
                }
                // Brigadier throws an expected-separator error when the character after a parsed
                // node is not a space; this stub skips that character whatever it is.
                reader.skip();
                return parseNodes(child, reader, context);
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                if (error == null || e.getCursor() > error.getCursor()) error = e;
            }
        }
        if (error != null) throw error;
        throw CommandSyntaxException.at(reader, reader.getCursor(),
                node == root ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command");
    }

    /** The literal that matches the next word if there is one, else the argument children. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) {
            if (!(c instanceof LiteralCommandNode)) arguments.add(c);
        }
        return arguments;
    }
}
