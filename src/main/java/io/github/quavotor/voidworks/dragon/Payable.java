package io.github.quavotor.voidworks.dragon;

/** What a hatch holds and how much of it is payable. */
public record Payable(long holds, long payable) {}
