// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
