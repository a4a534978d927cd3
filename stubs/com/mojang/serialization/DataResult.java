// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }

    /**
     * Keeps no partial result, so resultOrPartial gives empty on any error, where DFU can return a
     * partial value given with the error.
     */
    public static <R> DataResult<R> error(java.util.function.Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public record Error<R>(String message) {}

    public Optional<R> result() { return error == null ? Optional.ofNullable(result) : Optional.empty(); }

    public Optional<Error<R>> error() { return error == null ? Optional.empty() : Optional.of(new Error<>(error)); }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return result;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error);
        return result;
    }

    public Optional<R> resultOrPartial() { return result(); }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return result();
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(result)) : new DataResult<>(null, error);
    }
}
