// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
    Identifier identifier();

    /** Codec used to save the value, or null when the attachment is not persistent. */
    Codec<A> persistenceCodec();

    /** Creates the default value, or null without an initializer. */
    Supplier<A> initializer();

    boolean copyOnDeath();
}
