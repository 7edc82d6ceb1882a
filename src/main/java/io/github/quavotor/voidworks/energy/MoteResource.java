package io.github.quavotor.voidworks.energy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.neoforged.neoforge.transfer.resource.Resource;

/**
 * One mote of a grade, as the transfer API moves it. Motes of one grade are all alike, so the
 * resource is its grade alone; {@link #EMPTY} has no grade.
 */
public record MoteResource(int grade) implements Resource {
    /** No mote. Its grade is 0, which is no grade, so no slot ever accepts it. */
    public static final MoteResource EMPTY = new MoteResource(0);

    /** Saved as the bare grade. */
    public static final Codec<MoteResource> CODEC = Codec.INT.comapFlatMap(
            grade -> {
                try {
                    return DataResult.success(of(grade));
                } catch (IllegalArgumentException notAGrade) {
                    return DataResult.error(notAGrade::getMessage);
                }
            },
            MoteResource::grade);

    public static MoteResource of(int grade) {
        return new MoteResource(VoidEnergy.requireGrade(grade));
    }

    @Override
    public boolean isEmpty() {
        return grade == EMPTY.grade;
    }
}
