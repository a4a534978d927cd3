// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.brigadier.context;

public record ParsedArgument<S, T>(int start, int end, T result) {
}
