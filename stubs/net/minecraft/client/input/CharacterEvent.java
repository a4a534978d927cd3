// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public boolean isAllowedChatCharacter() { return codepoint != 167 && codepoint >= 32 && codepoint != 127; }

    public String codepointAsString() { return Character.toString(codepoint); }
}
