// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * No lifecycle is tracked, and success and error differ only by whether a message is present.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) { this.value = value; this.message = message; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, message); }

    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return isError() ? Optional.of(new Error<>(message, Optional.ofNullable(value))) : Optional.empty(); }
    public Optional<R> resultOrPartial() { return Optional.ofNullable(value); }
    public Optional<R> resultOrPartial(Consumer<String> onError) { if (isError()) onError.accept(message.get()); return Optional.ofNullable(value); }
    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E { if (isError()) throw exception.apply(message.get()); return value; }
    public R getPartialOrThrow() { if (value == null) throw new IllegalStateException(message.get()); return value; }
    public R getPartialOrThrow(Function<String, ? extends RuntimeException> exception) { if (value == null) throw exception.apply(message.get()); return value; }

    /**
     * A success holding null passes through map and flatMap without calling the function, unlike
     * DataFixerUpper, which calls it with null.
     */
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return new DataResult<>(value == null ? null : f.apply(value), message); }
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (value == null) return new DataResult<>(null, message);
        DataResult<T> next = f.apply(value);
        if (message == null) return next;
        Supplier<String> m = next.message == null ? message : () -> message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, m);
    }
    public DataResult<R> mapError(UnaryOperator<String> f) { return isError() ? new DataResult<>(value, () -> f.apply(message.get())) : this; }

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() { return messageSupplier.get(); }
    }

    @Override public String toString() { return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']"; }
}
