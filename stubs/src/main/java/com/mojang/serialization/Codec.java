// Stand-in for Mojang's serialization library (not served here): a type only, since nothing in the mod encodes.
package com.mojang.serialization;

public interface Codec<A> {
}
