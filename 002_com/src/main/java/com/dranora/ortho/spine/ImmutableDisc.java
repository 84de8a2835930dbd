package com.dranora.ortho.spine;

/**
 * A read-only interface for an intervertebral disc.
 */
public interface ImmutableDisc {
}
