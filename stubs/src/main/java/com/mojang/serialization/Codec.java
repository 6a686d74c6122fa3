// Part of the stand-in host (stubs/): a plain replacement for the game, written from the mod's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    static <A> Codec<A> simple(Enc<A> enc, Dec<A> dec) {
        return new Codec<>() {
            // Encoding ignores the prefix and returns the bare value, unlike DataFixerUpper's
            // primitive codecs, which merge the value into the prefix.
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(enc.encode(ops, input)); }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return dec.decode(ops, input).map(a -> Pair.of(a, input)); }
        };
    }
    interface Enc<A> { <T> T encode(DynamicOps<T> ops, A value); }
    interface Dec<A> { <T> DataResult<A> decode(DynamicOps<T> ops, T input); }

    Codec<Boolean> BOOL = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Boolean v) { return o.createBoolean(v); } }, new Dec<>() { public <T> DataResult<Boolean> decode(DynamicOps<T> o, T in) { return o.getBooleanValue(in); } });
    Codec<Byte> BYTE = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Byte v) { return o.createByte(v); } }, new Dec<>() { public <T> DataResult<Byte> decode(DynamicOps<T> o, T in) { return o.getNumberValue(in).map(Number::byteValue); } });
    Codec<Short> SHORT = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Short v) { return o.createShort(v); } }, new Dec<>() { public <T> DataResult<Short> decode(DynamicOps<T> o, T in) { return o.getNumberValue(in).map(Number::shortValue); } });
    Codec<Integer> INT = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Integer v) { return o.createInt(v); } }, new Dec<>() { public <T> DataResult<Integer> decode(DynamicOps<T> o, T in) { return o.getNumberValue(in).map(Number::intValue); } });
    Codec<Long> LONG = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Long v) { return o.createLong(v); } }, new Dec<>() { public <T> DataResult<Long> decode(DynamicOps<T> o, T in) { return o.getNumberValue(in).map(Number::longValue); } });
    Codec<Float> FLOAT = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Float v) { return o.createFloat(v); } }, new Dec<>() { public <T> DataResult<Float> decode(DynamicOps<T> o, T in) { return o.getNumberValue(in).map(Number::floatValue); } });
    Codec<Double> DOUBLE = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, Double v) { return o.createDouble(v); } }, new Dec<>() { public <T> DataResult<Double> decode(DynamicOps<T> o, T in) { return o.getNumberValue(in).map(Number::doubleValue); } });
    Codec<String> STRING = simple(new Enc<>() { public <T> T encode(DynamicOps<T> o, String v) { return o.createString(v); } }, new Dec<>() { public <T> DataResult<String> decode(DynamicOps<T> o, T in) { return o.getStringValue(in); } });

    static Codec<String> string(int min, int max) {
        return STRING.validate(s -> s.length() >= min && s.length() <= max ? DataResult.success(s) : DataResult.error(() -> "String \"" + s + "\" length not in [" + min + "-" + max + "]"));
    }
    static Codec<Integer> intRange(int min, int max) { return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]")); }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }
    static <A> Codec<List<A>> list(Codec<A> element) { return element.listOf(); }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            // Each key must encode to a string value, and the first failing entry ends encoding
            // with no partial map, unlike DataFixerUpper, which keeps any key type and collects
            // every entry's error.
            @Override public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    if (v.isError()) return v;
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
            // Decoding stops at the first bad entry with no partial map, while DataFixerUpper
            // skips bad entries and returns the good ones as a partial result.
            @Override public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : m.entrySet()) {
                        DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = valueCodec.parse(ops, e.getValue());
                        if (k.isError()) return DataResult.error(() -> k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Pair.of(out, input));
                });
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            // The first failing element ends encoding with no partial list, and the prefix is
            // ignored, unlike DataFixerUpper, which merges into the prefix and collects errors.
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                // Decoding stops at the first failing element with no partial list, unlike
                // DataFixerUpper, which keeps the decoded elements as a partial result.
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : stream.toList()) {
                        DataResult<A> r = self.parse(ops, t);
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) { return from.apply(input).<A>map(a -> a).flatMap(a -> self.encode(a, ops, prefix)); }
            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).<S>map(s -> s).map(s -> Pair.of(s, p.getSecond())));
            }
        };
    }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check::apply, check::apply); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) { return dispatch("type", type, codec); }
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return MapCodec.dispatch(typeKey, this, type, codec).codec();
    }
}
