// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {}

    public static <A> AttachmentType<A> create(Identifier id) { return AttachmentRegistry.<A>builder().buildAndRegister(id); }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> consumer) {
        Builder<A> b = builder();
        consumer.accept(b);
        return b.buildAndRegister(id);
    }

    public static <A> Builder<A> builder() { return new Builder<>(); }

    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;
        private boolean copyOnDeath;

        private Builder() {}

        /**
         * A null codec is stored without complaint and leaves the type non-persistent, whereas
         * Fabric's builder rejects a null codec with a NullPointerException.
         */
        public Builder<A> persistent(Codec<A> codec) { this.codec = codec; return this; }

        public Builder<A> initializer(Supplier<A> initializer) { this.initializer = initializer; return this; }

        public Builder<A> copyOnDeath() { this.copyOnDeath = true; return this; }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            AttachmentType<A> type = new Impl<>(id, codec, initializer, copyOnDeath);
            synchronized (AttachmentRegistry.class) {
                if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            }
            return type;
        }
    }

    private record Impl<A>(Identifier identifier, Codec<A> persistenceCodec, Supplier<A> initializer, boolean copyOnDeath) implements AttachmentType<A> {}
}
