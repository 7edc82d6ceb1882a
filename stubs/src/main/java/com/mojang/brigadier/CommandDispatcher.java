// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: a tree of literal nodes that runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command's tree under the root, merged with any command of the same name, and returns its node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        var node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Follows the input's space-separated words down the tree, each through a child of that name whose
     * requirement the source meets, and runs the command of the node the last word reaches.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (var word : input.split(" ", -1)) {
            var child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException(node == root
                        ? "Unknown command: " + input
                        : "Incorrect argument for command: " + word + " in " + input);
            }
            node = child;
        }
        var command = node.getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source));
    }
}
