package io.github.quavotor.voidworks.dragon;

import io.github.quavotor.voidworks.VoidworksBlocks;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The kinds of dragon egg there are, each with the line ({@link #line()}) it belongs to.
 */
public enum EggKind implements StringRepresentable {
    /** The vanilla dragon egg, of the mote line. */
    DRAGON_EGG("dragon_egg", Line.MOTE),
    /** The egg the mote line lays. */
    DRAINED("drained", Line.MOTE),
    /** The egg the matter line lays. */
    MATTER("matter", Line.MATTER);

    /**
     * The serialized name; changing it changes the stored and sent form of the kind.
     */
    private final String name;
    private final Line line;

    EggKind(String name, Line line) {
        this.name = name;
        this.line = line;
    }

    /**
     * @return the block of this kind of egg
     */
    public Block block() {
        return switch (this) {
            case DRAGON_EGG -> Blocks.DRAGON_EGG;
            case DRAINED -> VoidworksBlocks.DRAINED_DRAGON_EGG.get();
            case MATTER -> VoidworksBlocks.MATTER_DRAGON_EGG.get();
        };
    }

    /**
     * @return the line this egg belongs to
     */
    public Line line() {
        return line;
    }

    /**
     * @param line the line that lays
     * @return the egg that line lays
     */
    public static EggKind laidBy(Line line) {
        // DRAGON_EGG is never laid; both lines lay a kind of their own.
        return switch (line) {
            case MOTE -> DRAINED;
            case MATTER -> MATTER;
        };
    }

    /**
     * @param state what is there
     * @return the kind of egg the state is, if any
     */
    public static Optional<EggKind> of(BlockState state) {
        // The first kind in declaration order whose block matches wins; a state that is no egg
        // gives empty.
        return java.util.Arrays.stream(values())
                .filter(kind -> state.is(kind.block()))
                .findFirst();
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
