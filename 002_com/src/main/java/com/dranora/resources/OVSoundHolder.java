/*
 * Supplies a sound clip; the URL loader implementation may return null.
 */
package com.dranora.resources;

import javax.sound.sampled.Clip;

public interface OVSoundHolder {
	Clip getClip();
}
