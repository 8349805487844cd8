// Stand-in for Mojang's serialization library (not served here): it only builds a value from decoded input.
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<Object, ? extends A> decoder;

    public MapCodec(Function<Object, ? extends A> decoder) {
        this.decoder = decoder;
    }

    public A decode(Object input) {
        return this.decoder.apply(input);
    }
}
